/*
 * Contract between the splash screen and SplashPresenter: navigation, the update prompt, the
 * background, and a hook to wait for the intro animation.
 */
package ir.raldero.mobile.android.view.splash;

import app.ui.base.BaseView;
import app.identity.presenter.SplashPresenter;

public interface SplashView extends BaseView<SplashPresenter> {

    void showUpdateDialog(String link, String newVersion);

    void openLoginScreen();

    void openHomeScreen();

    void showMessage(String message);

    void closeScreen();

    void registerListener(SplashView.Callback listener);

    void loadBackground();

    /**
     * Run once the splash intro is done, or at once if it already is.
     */
    interface Callback {
        void onFinished();
    }

    enum ViewStage {
        loading, register, verify,
    }
}
