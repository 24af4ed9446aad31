/*
 * Resolves a Uri to a filesystem path. A file uri gives its own path; a content uri is queried for
 * the MediaStore DATA column of its first row.
 */
package ir.raldero.mobile.android.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtil {

    /**
     * The file path behind a file or media content uri; null when it has none.
     */
    public static String getPath(Uri uri, Context context) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every exit, including the early return
            // below.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    // getColumnIndex returns -1 when the provider has no such column.
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            }
        }
        // Reached for any other scheme, a null scheme, a null cursor, an empty result or a missing
        // column.
        return null;
    }
}
