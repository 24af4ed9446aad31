package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;

/**
 * The document type a wallet page belongs to, with the same keys as WalletItem.
 */
@Data
@Builder
public class DocumentType {

    @Expose
    @SerializedName("type")
    private Integer type;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("nameFa")
    private String nameFa;

    @Expose
    @SerializedName("pageCount")
    private Integer pageCount;
}
