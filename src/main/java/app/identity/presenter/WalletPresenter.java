/*
 * Loads the user's wallet items, shows those with at least one uploaded page, and deletes all
 * pages of an item's type. The full list from the last successful load is kept in walletItems.
 * displayItems and redisplayItems hand it to the upload screen, including items with nothing
 * uploaded yet. Each request shows progress through onStart and onFinish.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.WalletItem;
import ir.raldero.mobile.android.model.service.UserDocService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.model.service.WalletItemService;
import ir.raldero.mobile.android.view.wallet.WalletView;

import java.util.ArrayList;
import java.util.List;

public class WalletPresenter {

    private final WalletView view;
    private final WalletItemService walletItemService;
    private final UserDocService userDocService;
    private final UserService userService;

    /**
     * Starts empty, so opening the upload screen before any successful load passes an empty list.
     * A failed load keeps the previous list.
     */
    private List<WalletItem> walletItems = new ArrayList<>();

    public WalletPresenter(WalletView view) {
        this.view = view;
        walletItemService = new WalletItemService();
        userDocService = new UserDocService(view);
        userService = new UserService(view);
    }

    public void deleteDocs(final WalletItem item) {
        // Deletes by the item's type for the current user. The view removes the item only on
        // success and shows a message otherwise.
        userDocService.deleteAllDocPages(userService.getUserId(), item.getType(), new ServiceCallback<Void>() {
            @Override
            public void onSuccessful(Void data) {
                view.onItemDeleted(item);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                view.showMessage(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType errorType) {
                view.showMessage(errorType.getMessage());
            }

            @Override
            public void onFinish() {
                view.showProgress(false);
            }

            @Override
            public void onStart() {
                view.showProgress(true);
            }

        });
    }

    public void loadUploadItems() {
        walletItemService.getAllUploadItems(userService.getUserId(), new ServiceCallback<List<WalletItem>>() {

            @Override
            public void onSuccessful(List<WalletItem> items) {
                // An empty response and a response in which no item has an uploaded page both end
                // in the empty state. walletItems is replaced in both cases, so openUploadScreen gets
                // what this load returned.
                walletItems = items;
                if (items.isEmpty())
                    view.showEmptyState(true);
                else {
                    // The list is made visible before filtering. So when no item has an uploaded
                    // page, both the list and the empty state are turned on.
                    view.setListVisible(true);
                    List<WalletItem> filteredList = new ArrayList<>();
                    for (WalletItem wi : items) {
                        if (wi.hasUploadedPage()) filteredList.add(wi);
                    }
                    if (filteredList.isEmpty()) view.showEmptyState(true);
                    else view.showWalletItems(filteredList);
                }
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                // Both error paths mark the load as failed, then show a message. walletItems is
                // left unchanged.
                view.showLoadError();
                view.showMessage(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType errorType) {
                view.showLoadError();
                view.showMessage(errorType.getMessage());

            }

            @Override
            public void onFinish() {
                view.showProgress(false);
            }

            @Override
            public void onStart() {
                // onStart resets the screen by hiding the list and clearing the empty state, so
                // only the result handlers decide what becomes visible.
                view.onLoadingStarted();
                view.showProgress(true);
                view.setListVisible(false);
                view.showEmptyState(false);
            }

        });
    }

    public void displayItems() {
        // Passes the full stored list, not the filtered one shown on the wallet screen.
        // redisplayItems does the same.
        view.openUploadScreen(walletItems);
    }

    public void refreshItems() {
        // The list is hidden at once, before the request starts, and onStart hides it again.
        view.setListVisible(false);
        loadUploadItems();
    }

    public void redisplayItems() {
        view.openUploadScreen(walletItems);
    }
}
