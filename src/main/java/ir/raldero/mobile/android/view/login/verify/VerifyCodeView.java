/*
 * Defines what the verify-code presenter can ask of its screen: progress, toasts, wrong-code and
 * resend feedback, clearing the input and reporting success.
 */
package ir.raldero.mobile.android.view.login.verify;

import app.ui.base.BaseView;
import app.identity.presenter.VerifyCodePresenter;

public interface VerifyCodeView extends BaseView<VerifyCodePresenter> {
    void showRequestFailed();
    void showProgress(boolean show);

    void showMessage(String message);

    boolean isPaused();

    void clearCode();

    void showWrongCode();

    void startResendTimer();

    void showResendSuccess();

    void onVerified();
}
