/*
 * Methods the BeepPlayer-typed presenter can call on the pose detection screen.
 */
package ir.raldero.mobile.android.view.take_liveness.pose_detection;

import app.ui.base.BaseView;
import app.identity.presenter.BeepPlayer;

public interface PoseDetectionView extends BaseView<BeepPlayer> {
    void showDetectionHelp();
    void restartCamera();
}
