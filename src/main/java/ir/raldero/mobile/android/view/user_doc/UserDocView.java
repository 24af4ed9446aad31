/*
 * Methods the document screen adds to BaseView: supplying pages from its intent, receiving loaded
 * pages, per-card upload state, a progress dialog and toast messages.
 */
package ir.raldero.mobile.android.view.user_doc;

import app.ui.base.BaseView;
import app.wallet.pages.view.WalletPhotoUploadView;
import app.identity.presenter.UserDocPresenter;

import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.List;

public interface UserDocView extends BaseView<UserDocPresenter> {

    void showUploadState(WalletPhotoUploadView.UploadState state, String message);

    void onPagesLoaded(List<WalletItemPage> pages);

    List<WalletItemPage> loadPages();

    void showProgress(boolean show);

    void showMessage(String text);
}
