package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import lombok.Builder;
import lombok.Data;

/**
 * A business the user has signed in to, with the first and last sign-in dates.
 */
@Data
@Builder
public class LoginHistory {

    @SerializedName("businessId")
    @Expose
    private String businessId;

    @SerializedName("businessName")
    @Expose
    private String businessName;

    @SerializedName("businessLogo")
    @Expose
    private String businessLogo;

    @SerializedName("firstLogin")
    @Expose
    private Date firstLogin;

    @SerializedName("lastLogin")
    @Expose
    private Date lastLogin;
}
