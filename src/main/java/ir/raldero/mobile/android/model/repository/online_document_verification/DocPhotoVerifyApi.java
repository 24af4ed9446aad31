/*
 * Retrofit service for checking a national ID card. It uploads a card image as a multipart part to
 * a URL the caller supplies and downloads a card from a full URL. It also fetches the extracted
 * card details and a link string for a user, and sends the user's approval of the extracted data.
 */
package ir.raldero.mobile.android.model.repository.online_document_verification;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.VerifiedNationalIdCard;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public interface DocPhotoVerifyApi {

    @Multipart
    @POST
    Call<Response<String>> uploadCard(@Url String url, @Part MultipartBody.Part file);

    @GET
    Call<ResponseBody> downloadNationalIdCard(@Url String url);

    @GET("identify/{userId}")
    Call<Response<VerifiedNationalIdCard>> getCardDetails(@Path("userId") long userId);

    /**
     * The leading slash makes Retrofit resolve this path from the host root of the base URL,
     * unlike the relative paths of the neighbouring endpoints.
     */
    @GET("/users/{userId}/approveExtractedData")
    Call<ResponseBody> verifyCardDetail(@Path("userId") Long userId, @Query("approved") boolean approved);

    @GET("link/nationalCard/{userId}")
    Call<Response<String>> getLink(@Path("userId") Long userId);
}
