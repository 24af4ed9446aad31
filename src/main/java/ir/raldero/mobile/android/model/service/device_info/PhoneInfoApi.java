package ir.raldero.mobile.android.model.service.device_info;

import ir.raldero.mobile.android.model.dto.DeviceInfoDto;

import l.b;
import l.q.p;
import l.q.s;

import okhttp3.ResponseBody;

public interface PhoneInfoApi {
    /**
     * The name inside the userId parameter's annotation must match the {userId} segment of the
     * path.
     */
    @p("/users/{userId}/phone")
    b<ResponseBody> updateUserPhoneModel(@s("userId")
                                                 long userId,
                                         @l.q.a
                                                 DeviceInfoDto data);
}
