/*
 * A thin wrapper over the app's default SharedPreferences, with strings written synchronously.
 */
package ir.raldero.mobile.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Prefs {
    private final SharedPreferences prefs;

    public Prefs(Context context) {
        // A null context leaves prefs null, and getPreferences then returns that null.
        this.prefs = context == null ? null : PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static Prefs create(Context context) {
        return new Prefs(context);
    }

    @SuppressLint("ApplySharedPref")
    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }
}
