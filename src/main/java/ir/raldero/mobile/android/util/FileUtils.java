/*
 * Passes on to FileUtil.getPath, with the same null results.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;
import android.net.Uri;

public class FileUtils {

    public static String getPath(Uri uri, Context context) {
        return FileUtil.getPath(uri, context);
    }
}
