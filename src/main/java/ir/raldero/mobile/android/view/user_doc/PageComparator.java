/*
 * Orders wallet pages by the natural order of getPage, ascending; a page whose getPage is null
 * makes compare throw.
 */
package ir.raldero.mobile.android.view.user_doc;

import ir.raldero.mobile.android.model.entity.WalletItemPage;

import java.util.Comparator;

public enum PageComparator implements Comparator<WalletItemPage> {
    INSTANCE;

    @Override
    public final int compare(WalletItemPage a, WalletItemPage b) {
        return a.getPage().compareTo(b.getPage());
    }
}
