/*
 * Issues UserApi's account requests without blocking and reports each result through the caller's
 * ApiCallback. Registration and OTP verification build their DTOs with builders and use
 * RetrofitClient.createBasic(). Login, business linking, the profile fetch and the profile update
 * use RetrofitClient.create(). No method returns data or keeps state.
 */
package ir.raldero.mobile.android.model.repository.user;

import com.google.gson.JsonObject;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.model.dto.LidDto;
import ir.raldero.mobile.android.model.dto.OtpDto;
import ir.raldero.mobile.android.model.dto.ProfileDto;
import ir.raldero.mobile.android.model.dto.RegisterUserDto;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.dto.VerifyUserDto;
import ir.raldero.mobile.android.model.entity.User;

public class UserWebRepository {

    public void registerUser(String phoneNumber, ApiCallback<Response<JsonObject>> callback) {
        RegisterUserDto registerUserDto = RegisterUserDto.builder().phoneNumber(phoneNumber).build();

        RetrofitClient.createBasic().create(UserApi.class).register(registerUserDto).enqueue(RetrofitCallback.of(callback));
    }

    public void verifyUser(String otp, String phoneNumber, ApiCallback<Response<VerifyUserDto>> callback) {
        OtpDto otpDto = OtpDto.builder().otp(otp).phoneNumber(phoneNumber).build();

        RetrofitClient.createBasic().create(UserApi.class).verify(otpDto).enqueue(RetrofitCallback.of(callback));
    }

    /**
     * Both login methods wrap the lid string in a LidDto as given, and no encoding happens in this
     * class.
     */
    public void loginBusiness(Long userId, String base64Lid, ApiCallback<JsonObject> callback) {
        RetrofitClient.create().create(UserApi.class).loginBusiness(userId, new LidDto(base64Lid)).enqueue(RetrofitCallback.of(callback));
    }

    public void addLoginBusiness(Long userId, String lid, ApiCallback<JsonObject> callback) {
        RetrofitClient.create().create(UserApi.class).addLoginBusiness(userId, new LidDto(lid)).enqueue(RetrofitCallback.of(callback));
    }

    public void getUser(Long userId, ApiCallback<Response<User>> callback) {
        RetrofitClient.create().create(UserApi.class).getUser(userId).enqueue(RetrofitCallback.of(callback));
    }

    public void updateProfile(User user, ApiCallback<Response<Object>> callback) {
        // A null user ends the call without any request. onFinish is called first, then onFailure
        // with a null first argument and ErrorType.APP_ERROR.
        if (user == null) {
            callback.onFinish();
            callback.onFailure(null, new IllegalStateException(), ErrorType.APP_ERROR);
            return;
        }

        // Only the user's profile is sent, wrapped in a ProfileDto under the user's id. That body
        // type selects the ProfileDto overload of updateProfile, whose reply is Response<Object>.
        ProfileDto profileDto = new ProfileDto(user.getProfile());
        RetrofitClient.create().create(UserApi.class).updateProfile(user.getId(), profileDto).enqueue(RetrofitCallback.of(callback));
    }
}
