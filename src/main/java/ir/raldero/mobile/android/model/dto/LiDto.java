package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Builder;
import lombok.Data;

/**
 * The constructor is package-private, so other packages build instances with
 * LiDto.builder().list(...).
 */
@Builder
@Data
public final class LiDto {

    /**
     * Instantiates a new Li dto.
     *
     * @param list the list of values serialized as "li"
     */
    LiDto(List<Integer> list) {
        this.list = list;
    }

    @SerializedName("li")
    @Expose
    private List<Integer> list;

}
