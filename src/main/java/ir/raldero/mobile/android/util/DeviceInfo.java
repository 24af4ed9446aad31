package ir.raldero.mobile.android.util;

import android.os.Build;

public class DeviceInfo {

    /**
     * Format: manufacturer / model / release / constant name.
     */
    public static String describe() {
        int osVersion = Build.VERSION.SDK_INT;
        String codeName = (Build.VERSION_CODES.class.getFields()[osVersion]).getName();

        return Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.VERSION.RELEASE + " / " + codeName;
    }

}
