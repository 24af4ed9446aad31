/*
 * View contract for the upload screen: report a successful upload, show pages to fill, or show the
 * empty placeholder.
 */
package ir.raldero.mobile.android.view.doc.upload_doc;

import app.identity.presenter.UploadDocPresenter;
import app.ui.base.BaseView;

import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.List;

public interface UploadDocView extends BaseView<UploadDocPresenter> {
    void onUploadSuccess();

    void showPages(List<WalletItemPage> pages);

    void showEmpty();
}
