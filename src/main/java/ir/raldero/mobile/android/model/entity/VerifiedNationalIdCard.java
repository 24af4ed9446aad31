/*
 * Holds national ID card details read or written through Gson, keeping every value, including the
 * dates, as a plain string. The Java field lastName maps to the JSON key family.
 */
package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class VerifiedNationalIdCard {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("nationalCode")
    private String nationalCode;

    @Expose
    @SerializedName("family")
    private String lastName;

    @Expose
    @SerializedName("birthDate")
    private String birthDate;

    @Expose
    @SerializedName("fatherName")
    private String fatherName;

    @Expose
    @SerializedName("expireDate")
    private String expireDate;
}
