/*
 * Declares the Retrofit endpoints for a user's document pages. A page upload is two calls: getLink
 * returns a link, and uploadImage posts the multipart image to that link. The document type and
 * page number travel as request headers, not in the path.
 */
package ir.raldero.mobile.android.model.repository.user_docs;

import ir.raldero.mobile.android.model.dto.Response;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public interface UserDocApi {

    /**
     * The user, document type and page are sent as headers; the link comes back as the message of
     * the wrapped Response.
     */
    @GET("/link")
    Call<Response<String>> getLink(@Header("userid") long userId, @Header("type") int type, @Header("page") int page);

    @Multipart
    @POST
    Call<ResponseBody> uploadImage(@Url String uploadLink, @Header("type") Integer type, @Header("page") Integer page, @Part MultipartBody.Part image);

    /**
     * Removes one page, chosen by the type and page headers, for the user in the path.
     */
    @DELETE("/users/{userId}/file")
    Call<ResponseBody> deleteImage(@Path("userId") Long userId, @Header("type") Integer type, @Header("page") Integer page);

    /**
     * Removes every page of one document type; no page header is sent.
     */
    @DELETE("/users/{userId}/allFiles")
    Call<ResponseBody> deleteAllDocPages(@Path("userId") Long userId, @Header("type") Integer type);
}
