/*
 * Builds a one-line device description from the manufacturer, model, OS release and the name of
 * the version constant that matches the running API level.
 */
package ir.raldero.mobile.android.util;

import android.os.Build;

import java.lang.reflect.Field;

public class DeviceInfo {

    public static String describe() {
        int osVersion = Build.VERSION.SDK_INT;
        String codeName = null;
        // Scans the public fields of VERSION_CODES for an int constant whose value equals SDK_INT.
        // For example, on API 30 the field R matches.
        for (Field field : Build.VERSION_CODES.class.getFields()) {
            try {
                // The null check keeps the first match. If no constant matches, codeName stays
                // null and the result ends with the text null.
                if (codeName == null && field.getType() == int.class && field.getInt(null) == osVersion) codeName = field.getName();
            } catch (IllegalAccessException e) {
            }
        }

        return Build.MANUFACTURER + " / " + Build.MODEL + " / " + Build.VERSION.RELEASE + " / " + codeName;
    }

}
