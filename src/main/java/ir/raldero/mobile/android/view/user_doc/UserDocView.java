package ir.raldero.mobile.android.view.user_doc;

import app.ui.base.BaseView;
import app.wallet.pages.view.WalletPhotoUploadView;
import app.identity.presenter.UserDocPresenter;

import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.List;

/**
 * Contract between UserDocPresenter and the document screen. loadPages may return null, and
 * onPagesLoaded ignores null.
 */
public interface UserDocView extends BaseView<UserDocPresenter> {

    void uploadDocument(WalletPhotoUploadView.UploadState state, String message);

    void onPagesLoaded(List<WalletItemPage> pages);

    List<WalletItemPage> loadPages();

    void showProgress(boolean b);

    void showMessage(String te);
}
