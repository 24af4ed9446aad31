/*
 * Retrofit service for profile pictures. Upload, download and delete each target a full URL the
 * caller supplies, and getLink fetches a link string for a user.
 */
package ir.raldero.mobile.android.model.repository.profile_picture;

import ir.raldero.mobile.android.model.dto.Response;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public interface ProfilePictureApi {

    @Multipart
    @POST
    Call<ResponseBody> uploadProfilePicture(@Url String url, @Part MultipartBody.Part file);

    @GET
    Call<ResponseBody> downloadImage(@Url String url);

    /**
     * The user id travels as a request header named userId rather than in the path, and Retrofit
     * leaves the header out when the id is null.
     */
    @GET("/link/userProfilePic")
    Call<Response<String>> getLink(@Header("userId") Long userId);

    @DELETE
    Call<ResponseBody> deleteProfilePicture(@Url String url);
}
