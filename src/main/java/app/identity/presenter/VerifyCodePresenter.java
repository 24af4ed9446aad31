/*
 * Checks a verification code for a phone number and requests a new code. login ignores calls while
 * a check is running, using requestFinished, which onStart clears and onFinish sets again. On
 * success it calls notifyVerified and updates the phone model through DeviceInfoService. It also
 * sets the current user id as the Crashlytics user. Most result handlers stop once the view
 * reports it is paused, so nothing further is shown there.
 */
package app.identity.presenter;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.dto.VerifyUserDto;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.model.service.device_info.DeviceInfoService;
import ir.raldero.mobile.android.view.login.verify.VerifyCodeView;

public class VerifyCodePresenter {

    private final VerifyCodeView view;
    private final UserService userService;
    private final DeviceInfoService deviceInfoService;

    /**
     * Starts true, so the first login goes through. It is false only between onStart and onFinish
     * of a verification.
     */
    private boolean requestFinished = true;

    public VerifyCodePresenter(VerifyCodeView view) {
        deviceInfoService = new DeviceInfoService();
        this.view = view;
        userService = UserService.getInstance(view);
    }

    public void login(String code, final String phoneNumber) {
        // A call made while a verification is running returns without sending anything.
        if (!requestFinished)
            return;

        userService.verifyUser(code, phoneNumber, new ServiceCallback<VerifyUserDto>() {

            @Override
            public void onStart() {
                view.showProgress(true);
                requestFinished = false;
            }

            @Override
            public void onFinish() {
                requestFinished = true;
            }

            @Override
            public void onSuccessful(VerifyUserDto result) {
                if (view.isPaused())
                    return;

                // The access and refresh tokens come from the OAuth body of the result, and the
                // user from the result itself.
                notifyVerified(result.getOauthInformation().getBody().getAccessToken(), result.getOauthInformation().getBody().getRefreshToken(), result.getUser());
                deviceInfoService.updateUserPhoneModel();
                // Runs after notifyVerified, passing the user id as a string.
                FirebaseCrashlytics.getInstance().setUserId(String.valueOf(userService.getUserId()));
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                view.showProgress(false);
                // A NOT_FOUND status is treated as a wrong code and shown even while the view is
                // paused. Other errors show the server message only when the view is not paused.
                if (ResponseStatus.NOT_FOUND.equals(error))
                    view.showWrongCode();
                else {
                    if (view.isPaused())
                        return;

                    view.showMessage(response.getMessage());
                }
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType errorType) {
                // The progress indicator is hidden before the pause check, so a paused view still
                // loses it.
                view.showProgress(false);
                if (view.isPaused())
                    return;

                view.showMessage(errorType.getMessage());
            }

        });
    }

    public void register(String phoneNumber) {
        // On success the view confirms the resend, restarts the resend timer and clears the
        // entered code. Both failure paths show the same request-failed state.
        userService.registerUser(phoneNumber, new ServiceCallback<String>() {
            @Override
            public void onStart() {
                view.showProgress(true);
            }

            @Override
            public void onFinish() {
                view.showProgress(false);
            }

            @Override
            public void onSuccessful(String data) {

                if (view.isPaused())
                    return;

                view.showResendSuccess();
                view.startResendTimer();
                view.clearCode();
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                if (view.isPaused())
                    return;

                view.showRequestFailed();
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType errorType) {
                if (view.isPaused())
                    return;

                view.showRequestFailed();
            }

        });
    }

    public void startResendTimer() {
        view.startResendTimer();
    }

    public void notifyVerified(String accessToken, String refreshToken, User profile) {
        view.onVerified();
    }
}
