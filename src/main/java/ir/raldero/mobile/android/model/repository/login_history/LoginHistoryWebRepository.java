/*
 * Thin async wrappers over LoginHistoryApi. Each call builds the default Retrofit client, invokes
 * one endpoint with the caller's ids and enqueues it with the ApiCallback adapted by
 * RetrofitCallback.
 */
package ir.raldero.mobile.android.model.repository.login_history;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.LoginHistory;

import java.util.List;

import okhttp3.ResponseBody;

public class LoginHistoryWebRepository {

    public void getAllLoginHistory(Long userId, ApiCallback<Response<List<LoginHistory>>> callBack) {
        RetrofitClient.create().create(LoginHistoryApi.class)
                .getLoginHistoryList(userId)
                .enqueue(RetrofitCallback.of(callBack));
    }

    /**
     * The result reaches the callback as an undecoded ResponseBody.
     */
    public void removeBusinessAccess(Long userId, String bId, ApiCallback<ResponseBody> callBack) {
        RetrofitClient.create().create(LoginHistoryApi.class)
                .removeBusinessAccess(userId, bId)
                .enqueue(RetrofitCallback.of(callBack));
    }
}
