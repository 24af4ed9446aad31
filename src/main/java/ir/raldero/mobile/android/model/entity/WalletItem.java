/*
 * Models a node in a tree of wallet document types read through Gson: a node either groups child
 * items or carries its own pages. isActive and hasUploadedPage walk the tree recursively and
 * consult pages only on leaves, so a node's answer depends on its whole subtree. addPage,
 * clearPage and getPages manage a page list that stays null until the first page is added.
 */
package ir.raldero.mobile.android.model.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class WalletItem {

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

    @Expose
    @SerializedName("pages")
    private List<WalletItemPage> pages;

    @Expose
    @SerializedName("documentTypes")
    @Builder.Default
    private List<WalletItem> children = new ArrayList<>();

    /**
     * Sorts the stored list in place, so every child needs a non-null type and callers see the
     * field itself reordered.
     */
    public List<WalletItem> getChildren() {
        // sorted by type on every access
        Collections.sort(children, (first, second) -> first.getType().compareTo(second.getType()));
        return children;
    }

    /**
     * Example: a leaf with pages [uploaded, not uploaded] is active, while one whose pages are all
     * uploaded, or that has no pages, is not. A parent is active if any child is.
     */
    public boolean isActive() {
        if(hasChild()) {
            for (WalletItem item : children) {
                if (item.isActive()) {
                    return true;
                }
            }
            return false;
        }
        else if (pages != null){
            // active while some page is still not uploaded
            for (WalletItemPage page : pages){
                if(!page.getUploaded()){
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * True when any leaf in the subtree has at least one uploaded page; it reads children
     * directly, so no sorting happens.
     */
    public boolean hasUploadedPage() {
        if (hasChild()){
            for (WalletItem item : children) {
                if (item.hasUploadedPage()) {
                    return true;
                }
            }
        }
        else if (pages != null){
            for (WalletItemPage page : pages){
                if(page.getUploaded()){
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasChild(){
        return children != null && children.size() > 0;
    }

    public void addPage(WalletItemPage page){
        if (pages == null) pages = new ArrayList<>();
        pages.add(page);
    }

    public void clearPage(){
        if (pages != null) pages.clear();
    }

    /**
     * When no page was ever added, this returns a new empty list on each call, so items added to
     * it are lost; addPage stores them instead.
     */
    public List<WalletItemPage> getPages(){
        return pages == null ? new ArrayList<>() : pages;
    }

    @Override
    public String toString() {
        return nameFa == null ? super.toString() : nameFa;
    }
}
