/*
 * The screen contract HomeProfilePresenter drives: show the user, the default picture, a picture
 * from bytes, or a placeholder spinner.
 */
package ir.raldero.mobile.android.view.home.dashboard;

import app.identity.presenter.HomeProfilePresenter;
import app.ui.base.BaseView;

import ir.raldero.mobile.android.model.entity.User;

public interface ProfileView extends BaseView<HomeProfilePresenter> {

    void showUser(User user);

    void showDefaultProfilePicture();

    void showProfilePicture(byte[] data);

    void showPlaceholderImage();


}
