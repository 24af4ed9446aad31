/*
 * Sends a user's GDPR profile update through UserService and reports the outcome to the view.
 * Success finishes the view, a UserValidationException goes to the view as a validation error, and
 * server errors and other failures show toasts. The loading indicator is shown in onStart and
 * hidden in onFinish, and detach holds no logic.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.gdpr.GdprView;

public class GdprPresenter {

    private final GdprView view;
    private final UserService userService;

    public GdprPresenter(GdprView view) {
        this.view = view;
        this.userService = new UserService(view);
    }

    public void updateGdpr(User user) {

        userService.updateProfileGdpr(user, new ServiceCallback<Void>() {

            @Override
            public void onSuccessful(Void data) {
                view.finishWithSuccess();
            }

            @Override
            public void onError(Response<String> response, ResponseStatus status) {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType type) {
                // A validation failure is passed whole to showValidationError rather than being
                // reduced to the error type's message.
                if (throwable instanceof UserValidationException) {
                    view.showValidationError((UserValidationException) throwable);
                } else {
                    view.showToast(type.getMessage());
                }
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

    public void detach() {
    }

}
