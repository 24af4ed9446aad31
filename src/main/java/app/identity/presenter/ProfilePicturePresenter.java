/*
 * Uploads the user's selfie from a local image path and reports the outcome to the selfie screen.
 * On success the view is marked successful, shown a success string and finished. On error or
 * failure it is marked unsuccessful and shown a message. An oversized upload gets its own string
 * resource. Only onStart and onFinish drive the loader.
 */
package app.identity.presenter;

import android.graphics.Bitmap;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.ProfilePictureService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.take_picture.user_face_picture.TakeSelfieView;

public class ProfilePicturePresenter {

    private final TakeSelfieView view;
    private final ProfilePictureService profilePictureService;
    private final UserService userService;

    public ProfilePicturePresenter(TakeSelfieView view) {
        this.view = view;
        profilePictureService = new ProfilePictureService(view);
        userService = new UserService(view);
    }

    public void showPicture(Bitmap picture) {
        view.showPreview(picture);
    }

    public void uploadPicture(final String imagePath) {
        // The path is passed as a string, so ProfilePictureService builds the request.
        profilePictureService.uploadProfilePicture(userService.getUserId(), imagePath, new ServiceCallback<Void>() {
            @Override
            public void onSuccessful(Void data) {
                view.setSuccessful(true);
                view.onCode(R.string.common_successful_request);
                view.finish();
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                view.setSuccessful(false);
                // Server text starting with "Maximum upload size exceeded" is replaced by the
                // app's size-error string resource. Any other message is shown in a toast as is.
                if (response.getMessage().startsWith("Maximum upload size exceeded")) {
                    view.onCode(R.string.common_image_upload_size_error);
                } else
                    view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType errorType) {
                view.setSuccessful(false);
                view.showToast(errorType.getMessage());
            }

            @Override
            public void onFinish() {
                view.showLoading(false);
            }

            @Override
            public void onStart() {
                view.showLoading(true);
            }
        });
    }

    public void release() {

    }
}
