/*
 * Callbacks that a WalletPresenter drives on the wallet screen; BaseView ties the view to that
 * presenter type.
 */
package ir.raldero.mobile.android.view.wallet;

import app.identity.presenter.WalletPresenter;
import app.ui.base.BaseView;

import ir.raldero.mobile.android.model.entity.WalletItem;

import java.util.List;

/**
 * The wallet list screen: cards, empty and retry states, progress and messages.
 */
public interface WalletView extends BaseView<WalletPresenter> {
    void onItemDeleted(WalletItem item);

    void showMessage(String message);

    void showProgress(boolean show);

    void showEmptyState(boolean show);

    /**
     * Unlike showEmptyState(false), this switches the list itself.
     */
    void setListVisible(boolean visible);

    void showWalletItems(List<WalletItem> items);

    void showLoadError();

    void onLoadingStarted();

    /**
     * Gets the items to pass on to the upload screen.
     */
    void openUploadScreen(List<WalletItem> items);
}
