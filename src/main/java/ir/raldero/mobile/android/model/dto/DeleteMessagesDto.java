/*
 * Request body holding message ids, serialized by Gson under msgIds and created through the Lombok
 * builder, which calls the package-private constructor.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class DeleteMessagesDto {

    DeleteMessagesDto(List<Long> msgIds) {
        this.msgIds = msgIds;
    }

    @SerializedName("msgIds")
    @Expose
    private List<Long> msgIds;

}
