/*
 * The screen contract LoginPresenter drives: show code verification for a phone, go home, or
 * close.
 */
package ir.raldero.mobile.android.view.login;

import app.identity.presenter.LoginPresenter;
import app.ui.base.BaseView;

public interface LoginView extends BaseView<LoginPresenter> {

    void showVerifyFragment(String phone);

    void navigateHome();

    void finish();
}
