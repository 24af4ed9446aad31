/*
 * Passes dp-to-pixel conversion on to DimenUtil with the given context.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;

public class DisplayUtil {

    public static int dpToPx(Context context, int dp) {
        return DimenUtil.dpToPx(context, dp);
    }
}
