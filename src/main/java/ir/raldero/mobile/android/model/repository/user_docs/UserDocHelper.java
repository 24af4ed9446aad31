package ir.raldero.mobile.android.model.repository.user_docs;

import android.content.SharedPreferences;

import com.bumptech.glide.load.Key;

import org.apache.commons.codec.digest.DigestUtils;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.util.ImageLoader;
import ir.raldero.mobile.android.util.PrefsUtil;

public class UserDocHelper {

    private static UserDocHelper instance;
    private final SharedPreferences book;

    /**
     * Lazily created singleton. The first caller's context is kept, and later context arguments
     * are ignored.
     */
    public static UserDocHelper getInstance(HasContext applicationContext) {
        if (instance == null)
            instance = new UserDocHelper(applicationContext);
        return instance;
    }

    private UserDocHelper(HasContext applicationContext) {
        book = PrefsUtil.getPrefs(applicationContext.asContext(), PrefsUtil.PrefsFile.UserDoc);
    }

    // A stored timestamp per document serves as the Glide cache signature; it is created on first use.
    public Key getGlideSignature(String bookId) {
        // -1 marks a missing entry, so a document's first call stores the current time as its
        // signature.
        long pos = book.getLong(DigestUtils.sha256Hex(bookId), -1);
        if (pos == -1) {
            pos = System.currentTimeMillis();
            book.edit().putLong(DigestUtils.sha256Hex(bookId), pos).apply();
        }
        return ImageLoader.createDocumentKey(pos);
    }

    /**
     * After removal, the next getGlideSignature call stores a fresh timestamp, so Glide no longer
     * matches images cached under the old key.
     */
    public void removeKey(String bookId) {
        book.edit().remove(DigestUtils.sha256Hex(bookId)).apply();
    }


}
