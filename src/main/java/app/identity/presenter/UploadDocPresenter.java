/*
 * Lists the pages of a wallet item that still lack an upload, and uploads one page in two steps.
 * The first step fetches an upload link for the page's document type and page number. The second
 * uploads the multipart image to that link. Both steps wrap the caller's callback in
 * SimpleServiceCallback. A successful upload marks the page uploaded in memory and notifies the
 * view.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.SimpleServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.WalletItem;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.model.service.UserDocService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.model.service.WalletItemService;
import ir.raldero.mobile.android.view.doc.upload_doc.UploadDocView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class UploadDocPresenter {

    private UploadDocView view;
    private UserDocService userDocService;
    private UserService userService;

    public UploadDocPresenter(UploadDocView view) {
        this.view = view;
        new WalletItemService();
        userService = new UserService(view);
        userDocService = new UserDocService(view);
    }

    /**
     * Keeps pages whose getUploaded is false. The view shows its empty state when every page is
     * uploaded or the item has no pages.
     */
    public void showMissingPages(WalletItem item) {
        List<WalletItemPage> pages = new ArrayList<>();
        for (WalletItemPage p : item.getPages()) {
            if (!p.getUploaded()) pages.add(p);
        }
        if (pages.isEmpty()) view.showEmpty();
        else view.showPages(pages);
    }

    /**
     * The caller's callback goes straight to the service, with no view handling here.
     */
    public void getLink(WalletItemPage page, ServiceCallback<String> callback) {
        userDocService.getLink(userService.getUserId(),
                page.getDocumentType().getType(), page.getPage(), callback);
    }

    public void onAllUploaded() {
        view.showEmpty();
    }

    public void uploadPage(final WalletItemPage page, final MultipartBody.Part part, final ServiceCallback<Void> callback) {
        // On the link step, onFinish is overridden with nothing. The error paths call
        // callback.onFinish themselves before delegating to super, so the caller hears onFinish
        // here only when the link request did not succeed.
        userDocService.getLink(userService.getUserId(), page.getDocumentType().getType(), page.getPage(), new SimpleServiceCallback<String>(callback) {

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccessful(String link) {
                userDocService.uploadImage(link, page.getDocumentType().getType(), page.getPage(), part, new SimpleServiceCallback<Void>(callback) {
                    @Override
                    public void onSuccessful(Void data) {
                        // The page is flagged before the callback and the view run, so a later
                        // showMissingPages call on the same item leaves it out.
                        page.setUploaded(true);
                        callback.onSuccessful(data);
                        view.onUploadSuccess();
                    }
                });
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                callback.onFinish();
                super.onError(response, error);
            }

            @Override
            public void onFailure(Throwable error, ErrorType errorType) {
                callback.onFinish();
                super.onFailure(error, errorType);
            }

        });
    }

}
