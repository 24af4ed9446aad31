/*
 * Retrofit description of the PUT request that stores a device description for a user: userId
 * fills the path segment and data is serialized as the request body.
 */
package ir.raldero.mobile.android.model.service.device_info;

import ir.raldero.mobile.android.model.dto.DeviceInfoDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

import okhttp3.ResponseBody;

public interface PhoneInfoApi {
    @PUT("/users/{userId}/phone")
    Call<ResponseBody> updateUserPhoneModel(@Path("userId")
                                                 long userId,
                                         @Body
                                                 DeviceInfoDto data);
}
