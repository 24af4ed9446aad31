/*
 * Retrofit declarations for the liveness flow. It checks liveness and returns links, fetches a
 * single link and selects the profile picture by index. Two more calls go to absolute URLs
 * supplied at run time.
 */
package ir.raldero.mobile.android.model.repository.liveness;

import ir.raldero.mobile.android.model.dto.LinkDto;
import ir.raldero.mobile.android.model.dto.Response;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public interface LivenessApi {

    @GET("/livenessCheck/{uid}")
    Call<Response<List<LinkDto>>> checkLiveness(@Path("uid") long uid);

    @GET("/setProfilePicture/{uid}/{index}")
    Call<Response<Object>> finalLiveness(@Path("uid") long uid, @Path("index") long index);

    @GET("/link/liveness/{uid}")
    Call<Response<LinkDto>> getLink(@Path("uid") long uid);

    @GET
    Call<ResponseBody> getResultImage(@Url String link);


    /**
     * Multipart POST to a caller-given URL, carrying the video as one part.
     */
    @Multipart
    @POST
    Call<Response<String>> uploadVideo(@Url String link, @Part MultipartBody.Part video);

}
