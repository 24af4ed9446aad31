/*
 * Submits a phone number for registration through UserService and reports back to the phone-entry
 * view. Each result callback checks view.isPaused() and skips its view updates while the view is
 * paused. On error or failure, onStartSmsRetriever is called before that check, so it runs even
 * while the view is paused.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.login.phone.PhoneView;

public class RegisterPresenter {

    private final PhoneView view;
    private final UserService userService;

    public RegisterPresenter(PhoneView view) {
        this.view = view;
        this.userService = new UserService(view);
    }

    public void register(final String phone) {
        userService.registerUser(phone, new ServiceCallback<String>() {

            @Override
            public void onSuccessful(String data) {
                // A paused view gets neither the hidden spinner nor the submitted-phone notice;
                // the phone forwarded is the one passed to register.
                if (view.isPaused()) return;
                hideLoading();
                view.notifyPhoneSubmitted(phone);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus status) {
                view.onStartSmsRetriever();
                if (view.isPaused()) return;
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType type) {
                view.onStartSmsRetriever();
                if (view.isPaused()) return;
                view.showToast(type.getMessage());
            }

            @Override
            public void onStart() {
                view.showLoading(true);
            }

            @Override
            public void onFinish() {
                view.showLoading(false);
            }
        });
    }

    public void hideLoading() {
        view.showLoading(false);
    }

    /**
     * Holds no logic; there is nothing to release.
     */
    public void detach() {
    }
}
