/*
 * View contract for the document pages screen: loading dialog control, list or empty state, and
 * toast messages.
 */
package ir.raldero.mobile.android.view.doc.show_doc;

import app.identity.presenter.WalletItemPresenter;
import app.ui.base.BaseView;

import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.List;

public interface ShowDocView extends BaseView<WalletItemPresenter> {
    void showProgress();

    void showPages(List<WalletItemPage> pages);

    void hideProgress();

    void showEmpty();

    void showToast(String message);
}
