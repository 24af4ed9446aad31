// Stand-in for the support library's ViewCompat (com.android.support:support-compat, which no
// registry here serves): FABProgressCircle's end-of-upload animation reads and sets the button's
// elevation through it. Both calls go to AndroidX's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static float getElevation(View view) {
        return androidx.core.view.ViewCompat.getElevation(view);
    }

    public static void setElevation(View view, float elevation) {
        androidx.core.view.ViewCompat.setElevation(view, elevation);
    }
}
