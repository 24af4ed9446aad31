/*
 * Operations the video capture screen offers, typed to LivenessVideoPresenter through BaseView:
 * loading and error dialogs with callbacks, the face tutorial, camera release and restart, and the
 * result screen. The activity's inherited finish satisfies finish.
 */
package ir.raldero.mobile.android.view.take_liveness.take_video;

import app.ui.base.BaseView;
import app.identity.presenter.LivenessVideoPresenter;

import java.util.List;

public interface TakeLivenessView
extends BaseView<LivenessVideoPresenter> {


    void showLinkError(String message, Runnable cancel, Runnable ok);

    void openResultScreen(List<String> images);

    void showLoading(boolean show);

    void setLoadingWithMessage(boolean show, String message);

    void showFaceHelpDialog();

    void releaseCamera();

    void showErrorDialog(String message, Runnable onDismiss);

    void finish();

    void restartDetection();

    void hideIndicators();
}
