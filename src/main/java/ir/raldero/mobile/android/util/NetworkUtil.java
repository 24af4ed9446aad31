/*
 * Reports whether the device has an active network that is connected or still connecting.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context con) {
        // A missing context, or a missing connectivity service, is read as no network.
        if (con == null) return false;
        ConnectivityManager cm = ((ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (cm == null) return false;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }
}
