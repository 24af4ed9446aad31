package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.raldero.mobile.android.model.entity.Profile;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Body of the profile update: the profile under the same key a User carries it.
 */
@Data
@AllArgsConstructor
public class ProfileDto {

    @SerializedName("profile")
    @Expose
    private Profile profile;
}
