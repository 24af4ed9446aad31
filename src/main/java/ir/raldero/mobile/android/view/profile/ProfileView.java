/*
 * The calls the profile presenter makes on the profile screen: show the user, validation errors,
 * loading state and toasts, load the picture from a URL or bytes, open the picture and selfie
 * dialogs, and close the screen. ProfileTab names the three tabs.
 */
package ir.raldero.mobile.android.view.profile;

import app.ui.base.BaseView;
import app.identity.presenter.ProfilePresenter;

import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.model.entity.User;

public interface ProfileView extends BaseView<ProfilePresenter> {
    void showPictureDialog();

    void loadProfilePicture(String url);

    void setCameraIconVisible(boolean show);

    void setSelectedTab(ProfileTab tab);

    void showLoading(boolean show);

    void showToast(String message);

    void showToastRes(int stringRes);

    void finish();

    void showProfilePicture(byte[] imageBytes);

    void showSelfieDialog();

    void showProfile(User user);
    void showValidationError(UserValidationException userValidationException);

    enum ProfileTab {
        personal,
        address,
        call
    }

}
