/*
 * The contract RegisterPresenter drives: loading state, toasts, the pause check, SMS-retriever
 * start and phone submission.
 */
package ir.raldero.mobile.android.view.login.phone;

import app.identity.presenter.RegisterPresenter;
import app.ui.base.BaseView;

public interface PhoneView extends BaseView<RegisterPresenter> {

    void showLoading(boolean show);

    void showToast(String message);

    boolean isPaused();

    void onStartSmsRetriever();

    void notifyPhoneSubmitted(String phone);
}
