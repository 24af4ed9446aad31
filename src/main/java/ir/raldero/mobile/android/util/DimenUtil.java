/*
 * Converts dp to whole pixels, using either the system's display metrics or those of a context.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * dp to px; DimensionUtils, DensityUtils and DisplayUtil pass through here.
 */
public class DimenUtil {

    /**
     * Resources.getSystem() carries the system's display metrics, not those of any particular
     * context.
     */
    public static int dpToPx(int dp) {
        return dpToPx(Resources.getSystem(), dp);
    }

    public static int dpToPx(Context context, int dp) {
        return dpToPx(context.getResources(), dp);
    }

    /**
     * Same as dpToPx(int), under another name.
     */
    public static int getPixels(int dp) {
        return dpToPx(dp);
    }

    /**
     * applyDimension multiplies dp by the display density. For example, 10 dp at density 1.5 gives
     * 15 px, and 3 dp at 2.75 gives 8.25, which rounds to 8.
     */
    private static int dpToPx(Resources resources, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
