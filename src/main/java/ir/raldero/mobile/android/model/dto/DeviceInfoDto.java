package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class DeviceInfoDto {

    DeviceInfoDto(String DeviceModel) {
        this.DeviceModel = DeviceModel;

    }

    /**
     * The Java field is capitalized, but the JSON key is deviceModel.
     */
    @SerializedName("deviceModel")
    @Expose
    private String DeviceModel;

}
