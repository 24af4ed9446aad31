/*
 * Builds short toasts. One shows plain text; the other uses an internet-check layout placed near
 * the bottom of the screen.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import ir.raldero.mobile.android.R;

public class Toasts {

    public static Toast createInternetCheckToast(Context con) {
        Toast toast = new Toast(con);
        // The layout is inflated with no parent, since the toast itself hosts the view.
        View view = LayoutInflater.from(con)
                .inflate(R.layout._base_toast_view_internet_check, null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        // The toast is pinned to the bottom and raised by DisplayUtil.dpToPx(con, 50) pixels.
        toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dpToPx(con, 50));
        return toast;
    }

    public static Toast createToast(Context con, String text) {
        return Toast.makeText(con, text, Toast.LENGTH_SHORT);
    }

    /**
     * Shows the toast and also returns it, so the caller can cancel it later.
     */
    public static Toast showToast(Context con, String text) {
        Toast toast = createToast(con, text);
        toast.show();
        return toast;
    }
}
