/*
 * Shows the current user's profile picture and cached user data on the dashboard profile view.
 * loadProfilePicture shows a placeholder when the request starts, then either the downloaded bytes
 * or, if the request errors or fails, the default picture. showCachedUser and refresh only read
 * the cached user from UserService and make no request.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.ProfilePictureService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.home.dashboard.ProfileView;

public class HomeProfilePresenter {

    private ProfileView view;
    private UserService userService;
    private ProfilePictureService pictureService;

    public HomeProfilePresenter(ProfileView view) {
        this.view = view;
        this.userService = new UserService(view);
        this.pictureService = new ProfilePictureService(view);
    }

    public void loadProfilePicture() {
        pictureService.getProfilePicture(new ServiceCallback<byte[]>() {

            @Override
            public void onSuccessful(byte[] data) {
                view.showProfilePicture(data);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus status) {
                view.showDefaultProfilePicture();
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType type) {
                view.showDefaultProfilePicture();
            }

            @Override
            public void onStart() {
                view.showPlaceholderImage();
            }

            @Override
            public void onFinish() {
            }
        });
    }

    public void showCachedUser() {
        view.showUser(userService.getCachedUser());
    }

    /**
     * Re-reads only the cached user; the profile picture is not reloaded.
     */
    public void refresh() {
        showCachedUser();
    }

}
