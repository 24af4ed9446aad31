/*
 * Opens named private SharedPreferences files and can clear all of them at once.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    /**
     * Each constant's name is used as a preference file name. Default is a separate file from the
     * one PreferenceManager.getDefaultSharedPreferences returns.
     */
    public enum PrefsFile {
        Default,
        UserDoc,
        UserConfig,
        LivenessResultLinks,
        ;
    }

    public static SharedPreferences getPrefs(Context con, PrefsFile file) {
        // A null file falls back to Default.
        if (file == null) file = PrefsFile.Default;
        return con.getSharedPreferences(file.name(), Context.MODE_PRIVATE);
    }

    public static void clearAll(Context con) {
        for (PrefsFile v : PrefsFile.values()) {
            // apply clears the file on disk asynchronously, though the in-memory values are gone
            // once it returns.
            getPrefs(con, v).edit().clear().apply();
        }
    }


}
