/*
 * Gson body carrying the otp and phoneNumber strings under matching JSON keys; Lombok adds
 * accessors and builder.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class OtpDto {

    @SerializedName("otp")
    @Expose
    private String otp;

    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
}
