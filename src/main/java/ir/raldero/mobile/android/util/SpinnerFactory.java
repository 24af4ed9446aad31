/*
 * Creates the circular progress drawable used for loading indicators, with a fixed stroke width
 * and radius and the accent color, already started so callers only need to attach it.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import ir.raldero.mobile.android.R;

public class SpinnerFactory {
    public static CircularProgressDrawable createSpinner(Context context) {
        final CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStrokeWidth(5.0F);
        drawable.setCenterRadius(20.0F);
        drawable.setColorSchemeColors(context.getResources().getColor(R.color.colorAccent));
        drawable.start();
        return drawable;
    }
}
