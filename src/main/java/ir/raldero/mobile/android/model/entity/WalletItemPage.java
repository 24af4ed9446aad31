/*
 * Describes one page of a wallet document exchanged as JSON through Gson, plus client-only fields
 * for display and upload progress. When Gson honours @Expose, those client-only fields are left
 * out of both directions. Lombok generates the accessors, builder and constructors.
 */
package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WalletItemPage {


    public enum PageState {
        newPage, // initial state
        clickedForUpload,
        uploading
    }

    @SerializedName("page")
    @Expose
    private Integer page;

    @SerializedName("documentType")
    @Expose
    private DocumentType documentType;

    @SerializedName("uploaded")
    @Expose
    private Boolean uploaded;

    @Expose(deserialize = false, serialize = false)
    private String imageUrl;

    @Expose(deserialize = false, serialize = false)
    @Builder.Default
    private PageState pageState = PageState.newPage;

    @Expose(deserialize = false, serialize = false)
    @Builder.Default
    private int progressPercent = 0;

    /**
     * Joins the document type's text with the page number, so a type printing as T with page 2
     * gives T2. A null documentType or page throws NullPointerException.
     */
    public String getImageSignKey() {
        return this.documentType.getType().toString() + this.page.toString();
    }
}
