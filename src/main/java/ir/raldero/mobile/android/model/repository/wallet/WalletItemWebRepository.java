/*
 * Wraps WalletItemApi with asynchronous calls for a user's document list and the pages of one
 * document. Results reach the caller through RetrofitCallback.of.
 */
package ir.raldero.mobile.android.model.repository.wallet;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.dto.UserDocListResponseMessage;
import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.List;

public class WalletItemWebRepository {

    /**
     * Delivers the whole document list in one response.
     */
    public void getAllUploadItems(Long userId, ApiCallback<Response<UserDocListResponseMessage>> apiCallback) {
        RetrofitClient.create().create(WalletItemApi.class)
                .getUploadItem(userId)
                .enqueue(RetrofitCallback.of(apiCallback));
    }

    /**
     * itemId is sent as the docType path segment of getUploadPage.
     */
    public void getUploadItemPages(Long userId, Integer itemId, ApiCallback<Response<List<WalletItemPage>>> apiCallback) {
        RetrofitClient.create().create(WalletItemApi.class)
                .getUploadPage(userId, itemId)
                .enqueue(RetrofitCallback.of(apiCallback));
    }

}
