/*
 * Fetches a user's Config from the server asynchronously. It builds a ConfigApi through
 * RetrofitClient.create and adapts the given callback with RetrofitCallback.of.
 */
package ir.raldero.mobile.android.model.repository.config;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Config;

public class ConfigWebRepo {

    public void getConfig(long userId, ApiCallback<Response<Config>> callback) {
        RetrofitClient.create().create(ConfigApi.class).getConfig(userId)
                .enqueue(RetrofitCallback.of(callback));
    }
}
