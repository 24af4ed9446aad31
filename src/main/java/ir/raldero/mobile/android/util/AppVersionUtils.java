/*
 * Reads the installed app's versionName and compares it with a minimum version to decide whether
 * an update must be forced.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class AppVersionUtils {
    public static String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        if (packageInfo == null) {
            return null;
        }
        return packageInfo.versionName;
    }

    /**
     * Compares the dot-separated parts left to right as integers and stops at the first
     * difference: required "2.3" against current "2.10" gives 2 equal to 2, then 3 less than 10,
     * so false. Equal versions, null input, a non-numeric part, or a current version with fewer
     * parts all give false; in the last two cases the thrown exception is recorded first.
     */
    public static boolean isUpdateRequired(Context context, String forceUpdateFrom) {
        final String currentVersion = getVersionName(context);
        if (currentVersion == null || forceUpdateFrom == null) {
            return false;
        }
        final String[] requiredParts = forceUpdateFrom.split("\\.");
        final String[] currentParts = currentVersion.split("\\.");
        try {
            for (int i = 0; i < requiredParts.length; i++) {
                if (Integer.valueOf(requiredParts[i]) > Integer.valueOf(currentParts[i]))
                    return true;
                if (Integer.valueOf(requiredParts[i]) < Integer.valueOf(currentParts[i]))
                    return false;
            }
        } catch (Throwable e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }
}
