/*
 * Loads the upload pages of one wallet item for the current user and shows either the list or an
 * empty state, with progress shown while the request runs. deleteImage and getPageLink pass
 * straight through to the user document service with the current user id. The caller's callback
 * handles their results, and the presenter changes no view state for them.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.WalletItem;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.model.service.UserDocService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.model.service.WalletItemService;
import ir.raldero.mobile.android.view.doc.show_doc.ShowDocView;

import java.util.List;

public class WalletItemPresenter {

    private ShowDocView view;
    private WalletItemService walletItemService;
    private UserService userService;
    private UserDocService userDocService;

    public WalletItemPresenter(ShowDocView view)
    {
        this.view = view;
        walletItemService = new WalletItemService();
        userService = new UserService(view);
        userDocService = new UserDocService(view);
    }

    /**
     * Looks up the pages by the current user id and the item's type. An empty list shows the empty
     * state; otherwise all pages are shown.
     */
    public void loadUploadPages(WalletItem item)
    {
        walletItemService.getUploadItemPages(userService.getUserId(), item.getType(), new ServiceCallback<List<WalletItemPage>>() {
            @Override
            public void onSuccessful(List<WalletItemPage> data) {
                if (data.isEmpty())
                {
                    view.showEmpty();
                }
                else
                {
                    view.showPages(data);
                }
            }

            // Errors and failures are shown as a message. The progress indicator is hidden in
            // onFinish.
            @Override
            public void onError(Response<String> response, ResponseStatus status) {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType) {
                view.showToast(errorType.getMessage());
            }

            @Override
            public void onFinish() {
                view.hideProgress();
            }

            @Override
            public void onStart() {
                view.showProgress();
            }
        }
        );
    }

    /**
     * Passes the caller's callback through unchanged, so progress and errors are the caller's to
     * handle.
     */
    public void deleteImage(WalletItemPage page, ServiceCallback<Void> callback)
    {
        userDocService.deleteImage(userService.getUserId(), page, callback
        );
    }

    /**
     * Sends the page's document type value and page number rather than the page object itself.
     */
    public void getPageLink(WalletItemPage page, ServiceCallback<String> callback)
    {
        userDocService.getLink(userService.getUserId(), page.getDocumentType().getType(), page.getPage(), callback);
    }
}
