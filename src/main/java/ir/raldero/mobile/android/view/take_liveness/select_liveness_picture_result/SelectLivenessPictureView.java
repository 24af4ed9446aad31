/*
 * Operations the picture selection screen offers, typed to LivenessPicturePresenter through
 * BaseView. Each int step is a 1-based slot number, which the activity maps to list index step -
 * 1.
 */
package ir.raldero.mobile.android.view.take_liveness.select_liveness_picture_result;

import app.ui.base.BaseView;
import app.identity.presenter.LivenessPicturePresenter;

public interface SelectLivenessPictureView
        extends BaseView<LivenessPicturePresenter> {

    void updateStep(int step);

    void startPoseDetection();

    void showToast(String message);

    void showLoading(String message);

    void hideLoading();

    void showPicture(int step, byte[] bytes);

    void showRetake(int step);

    void showThumbnail(int step);

    void showFaceImage(byte[] imageAsBytes);

    void hideThumbnail(int step);

    boolean isPictureTaken();

    void clearPicture(int step);
}
