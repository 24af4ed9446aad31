/*
 * Retrofit endpoints that fetch a user's login history list and delete a business from that user.
 * Both are addressed by path segments.
 */
package ir.raldero.mobile.android.model.repository.login_history;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.LoginHistory;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

import okhttp3.ResponseBody;

public interface LoginHistoryApi {

    @GET("/users/{userId}/login")
    Call<Response<List<LoginHistory>>> getLoginHistoryList(@Path("userId") Long userId);

    /**
     * Returns the raw body. bId is a string, unlike the numeric user id.
     */
    @DELETE("/users/{userId}/business/{bId}")
    Call<ResponseBody> removeBusinessAccess(@Path("userId") Long userId, @Path("bId") String bId);
}
