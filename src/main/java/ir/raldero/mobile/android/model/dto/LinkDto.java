/*
 * Wraps a single string that Gson maps to the JSON key link, buildable via Lombok or the public
 * constructor.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class LinkDto {

    public LinkDto(String link) {
        this.link = link;
    }

    @SerializedName("link")
    @Expose
    private String link;
}
