/*
 * Retrofit service with two GET endpoints that take no parameters, each returning a wrapped
 * string: the privacy text and the about-us text.
 */
package ir.raldero.mobile.android.model.repository.privacy;

import ir.raldero.mobile.android.model.dto.Response;

import retrofit2.Call;
import retrofit2.http.GET;

public interface PrivacyApi {

    @GET("/public/privacy")
    Call<Response<String>> getPrivacy();

    @GET("/about")
    Call<Response<String>> getAboutUs();

}
