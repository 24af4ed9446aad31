/*
 * Retrofit service for the user account. It covers registration by phone number, verification with
 * a one-time password, and logging in to or adding a business with a lid payload. It also
 * refreshes an OAuth token through a form-encoded grant and reads or updates a user by id. Some
 * calls return the shared Response wrapper, while others return a raw JsonObject.
 */
package ir.raldero.mobile.android.model.repository.user;

import com.google.gson.JsonObject;

import ir.raldero.mobile.android.model.dto.LidDto;
import ir.raldero.mobile.android.model.dto.OtpDto;
import ir.raldero.mobile.android.model.dto.ProfileDto;
import ir.raldero.mobile.android.model.dto.RegisterUserDto;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.dto.VerifyUserDto;
import ir.raldero.mobile.android.model.entity.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UserApi {

    @POST("/users")
    Call<Response<JsonObject>> register(@Body RegisterUserDto registerUserDto);

    @POST("/users/verify")
    Call<Response<VerifyUserDto>> verify(@Body OtpDto otpDto);

    @POST("/users/{userId}/login")
    Call<JsonObject> loginBusiness(@Path("userId") Long userId, @Body LidDto lid);

    @POST("/users/{id}/addBusiness")
    Call<JsonObject> addLoginBusiness(@Path("id") Long userId, @Body LidDto lid);

    @FormUrlEncoded
    @POST("/oauth/token")
    Call<JsonObject> refreshToken(@Field("grant_type") String grantType,
            @Field("refresh_token") String refreshToken);

    @GET("/users/{userId}")
    Call<Response<User>> getUser(@Path("userId") long userId);

    /**
     * Both overloads hit the same PUT path. Java chooses between them by the static type of the
     * body: a free-form JsonObject here, or a ProfileDto below with a wrapped reply.
     */
    @PUT("/users/{userId}")
    Call<JsonObject> updateProfile(@Path("userId") long userId, @Body JsonObject body);

    @PUT("/users/{userId}")
    Call<Response<Object>> updateProfile(@Path("userId") long userId, @Body ProfileDto body);
}
