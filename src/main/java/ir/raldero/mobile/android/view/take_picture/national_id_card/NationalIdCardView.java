/*
 * Defines the calls NationalIdCardPresenter makes on the national ID card screen: progress and
 * failure dialogs, an image preview, a confirmation of the recognised card, opening the selfie
 * step, closing with a result, and running work on the main thread.
 */
package ir.raldero.mobile.android.view.take_picture.national_id_card;

import app.identity.presenter.NationalIdCardPresenter;
import app.ui.base.BaseView;

import ir.raldero.mobile.android.model.entity.VerifiedNationalIdCard;
import ir.raldero.mobile.android.util.ErrorCallback;

public interface NationalIdCardView extends BaseView<NationalIdCardPresenter>, ErrorCallback {

    void showInfoDialog();

    void finishWithResult(boolean isOk);

    void runAfterDismiss(Runnable runnable);

    void showError(String message);

    void runOnMainThread(Runnable runnable);


    void openSelfieScreen();

    void showImagePreview(byte[] bytes);

    void showStatus(String message, Status status);

    /**
     * Chosen by the presenter for showStatus. In the activity, loading spins the icon, and failure
     * and successful stop the spin and swap the icon.
     */
    enum Status {
        loading, successful, failure
    }

    void setCloseable(boolean isCloseable);

    void closeScreen();

    void showFailure(String message, String btnText);

    void showConfirmation(byte[] imageBytes, VerifiedNationalIdCard card);

}
