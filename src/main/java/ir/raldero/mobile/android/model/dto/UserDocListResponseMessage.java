/*
 * Payload of the document-type list answer: Gson reads the documentTypes array into WalletItem
 * objects, one per entry.
 */
package ir.raldero.mobile.android.model.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.raldero.mobile.android.model.entity.WalletItem;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UserDocListResponseMessage {

    @SerializedName("documentTypes")
    @Expose
    private List<WalletItem> documentTypes;
}
