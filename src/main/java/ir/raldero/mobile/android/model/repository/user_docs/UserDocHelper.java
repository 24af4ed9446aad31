/*
 * Gives each user document a stable Glide cache signature. Each signature is a timestamp kept in a
 * dedicated SharedPreferences file. getGlideSignature creates the timestamp on first use and
 * reuses it after that. removeKey deletes it, so the next lookup produces a new signature, and
 * Glide then treats the image as a different cache entry.
 */
package ir.raldero.mobile.android.model.repository.user_docs;

import android.content.SharedPreferences;

import com.bumptech.glide.load.Key;

import org.apache.commons.codec.digest.DigestUtils;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.util.ImageLoader;
import ir.raldero.mobile.android.util.PrefsUtil;

public class UserDocHelper {

    /**
     * Created on the first getInstance call and reused afterwards; a context passed to a later
     * call is ignored.
     */
    private static UserDocHelper instance;
    private final SharedPreferences book;

    public static UserDocHelper getInstance(HasContext applicationContext) {
        if (instance == null)
            instance = new UserDocHelper(applicationContext);
        return instance;
    }

    private UserDocHelper(HasContext applicationContext) {
        book = PrefsUtil.getPrefs(applicationContext.asContext(), PrefsUtil.PrefsFile.UserDoc);
    }

    // A stored timestamp per document serves as the Glide cache signature; it is created on first use.
    public Key getGlideSignature(String imageSignKey) {
        // The key is hashed to a 64-character SHA-256 hex string, so any input string maps to a
        // fixed-length preference key; -1 marks "no signature stored yet".
        long signature = book.getLong(DigestUtils.sha256Hex(imageSignKey), -1);
        if (signature == -1) {
            signature = System.currentTimeMillis();
            book.edit().putLong(DigestUtils.sha256Hex(imageSignKey), signature).apply();
        }
        return ImageLoader.createDocumentKey(signature);
    }

    /**
     * Removing the entry makes the next getGlideSignature store a fresh current timestamp, which
     * changes the signature and forces Glide to reload the image.
     */
    public void removeKey(String imageSignKey) {
        book.edit().remove(DigestUtils.sha256Hex(imageSignKey)).apply();
    }


}
