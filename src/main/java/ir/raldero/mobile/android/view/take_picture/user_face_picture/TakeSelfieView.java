/*
 * Methods the selfie screen adds to its BaseView and ErrorCallback contracts: loading state,
 * showing the captured bitmap, recording success and finishing with it.
 */
package ir.raldero.mobile.android.view.take_picture.user_face_picture;

import android.graphics.Bitmap;

import app.ui.base.BaseView;
import app.identity.presenter.ProfilePicturePresenter;

import ir.raldero.mobile.android.util.ErrorCallback;

public interface TakeSelfieView extends BaseView<ProfilePicturePresenter>, ErrorCallback {

    void showLoading(boolean show);

    void showPreview(Bitmap bitmap);

    void finish();

    void setSuccessful(boolean success);
}
