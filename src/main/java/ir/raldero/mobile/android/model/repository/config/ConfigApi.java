/*
 * Retrofit declaration that fetches a user's Config by putting the numeric user id into the config
 * path, with the result wrapped in Response.
 */
package ir.raldero.mobile.android.model.repository.config;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Config;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ConfigApi {

    @GET("config/{userId}")
    Call<Response<Config>> getConfig(@Path("userId") long userId);
}
