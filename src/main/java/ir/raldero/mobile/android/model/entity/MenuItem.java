/*
 * One menu row: a title, a drawable resource id and the kind of action the row stands for. The
 * builder's setters take the "with" prefix, as in withTitle.
 */
package ir.raldero.mobile.android.model.entity;

import lombok.Builder;
import lombok.Data;

@Data
@Builder(setterPrefix = "with")
public class MenuItem {

    private String title;

    private int iconResId;

    private ItemType itemType;

    public enum ItemType {
        profile,
        message_box,
        scan_history,
        faqs,
        support,
        passcode,
        privacy,
        about_us,
        logout
    }
}
