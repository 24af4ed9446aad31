/*
 * Wraps one device model string that Gson writes under deviceModel; callers outside the package
 * reach its constructor through the builder.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class DeviceInfoDto {

    DeviceInfoDto(String deviceModel) {
        this.deviceModel = deviceModel;

    }

    @SerializedName("deviceModel")
    @Expose
    private String deviceModel;

}
