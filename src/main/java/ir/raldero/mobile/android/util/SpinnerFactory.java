package ir.raldero.mobile.android.util;

import android.content.Context;

import d.q.a.a;

import ir.raldero.mobile.android.R;

public class SpinnerFactory {
    /**
     * The drawable is started before it is returned, so callers only need to attach it.
     */
    public static a createSpinner(Context context) {
        final a drawable = new a(context);
        drawable.g(5.0F);
        drawable.d(20.0F);
        drawable.e(context.getResources().getColor(R.color.colorAccent));
        drawable.start();
        return drawable;
    }
}
