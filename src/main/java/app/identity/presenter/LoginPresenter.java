/*
 * Routes the login screen by passing a phone number on to the verify step. When UserService
 * reports a logged-in user, checkLoggedIn navigates home and finishes the login view; otherwise it
 * does nothing.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.login.LoginView;

public class LoginPresenter {

    private final LoginView view;
    private final UserService userService;

    public LoginPresenter(LoginView view) {
        this.view = view;
        this.userService = new UserService(view);
    }

    public void showVerifyScreen(String phone) {
        view.showVerifyFragment(phone);
    }

    public void checkLoggedIn() {
        if (userService.isLoggedIn()) {
            view.navigateHome();
            view.finish();
        }
    }

}
