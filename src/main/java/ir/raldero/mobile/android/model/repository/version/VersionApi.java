/*
 * Declares the public endpoint that reports the app version status as a string-to-string map.
 */
package ir.raldero.mobile.android.model.repository.version;

import ir.raldero.mobile.android.model.dto.Response;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;

public interface VersionApi {

    @GET("/public/version")
    Call<Response<Map<String,String>>> getVersionStatus();
}
