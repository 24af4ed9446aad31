/*
 * Callbacks that GdprPresenter uses to drive the details screen: progress, messages, validation
 * failures and successful completion.
 */
package ir.raldero.mobile.android.view.gdpr;

import app.ui.base.BaseView;
import app.identity.presenter.GdprPresenter;

import ir.raldero.mobile.android.exception.UserValidationException;

public interface GdprView extends BaseView<GdprPresenter> {

    void showLoading(boolean onOff);

    void showToast(String message);

    void finishWithSuccess();

    void showValidationError(UserValidationException e);
}
