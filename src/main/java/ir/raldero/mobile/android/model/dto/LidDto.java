/*
 * Wraps one string that Gson maps to the JSON key lid.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class LidDto {
    public LidDto(String lid) {
        this.lid = lid;
    }

    @SerializedName("lid")
    String lid;
}
