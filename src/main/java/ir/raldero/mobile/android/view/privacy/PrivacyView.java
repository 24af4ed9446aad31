/*
 * Callbacks the privacy presenter uses to drive the screen: policy text, loading state and
 * messages.
 */
package ir.raldero.mobile.android.view.privacy;

import app.identity.presenter.PrivacyPresenter;
import app.ui.base.BaseView;

public interface PrivacyView extends BaseView<PrivacyPresenter> {
    void showPolicyText(String text);

    void showLoading(boolean show);

    void showToast(String message);
}
