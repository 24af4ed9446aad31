/*
 * Keeps one profile picture as raw bytes in a single file in the app's cache directory, finding
 * the directory through the HasContext provider on every call. Saving overwrites that file, and
 * clear deletes it. The existence check and the read report through a Consumer rather than a
 * return value. When no Context is available, each method does nothing or reports the empty
 * result, and I/O errors are recorded to Crashlytics instead of being thrown.
 */
package ir.raldero.mobile.android.model.repository.profile_picture;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.base.provider.HasContext;

import java.util.function.Consumer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class ProfilePictureCacheRepo {

    /**
     * The file name is fixed, so only one picture is ever cached and each save replaces the
     * previous one.
     */
    private static final String PROFILE_PICTURE_FILE_NAME = "profilePicture";
    private final HasContext contextProvider;

    public ProfilePictureCacheRepo(HasContext contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * FileOutputStream truncates an existing file, so a shorter picture leaves no bytes of the old
     * one behind. A null array makes write throw, and that exception is caught and recorded.
     */
    public void saveProfilePicture(byte[] pictureByteArray) {
        Context context = contextProvider.asContext();

        if (context != null) {
            File file = new File(context.getCacheDir(), PROFILE_PICTURE_FILE_NAME);

            FileOutputStream fileOutputStream = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(pictureByteArray);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    }

    public void hasProfilePicture(Consumer<Boolean> profilePictureConsumer) {
        Context context = contextProvider.asContext();

        if (context != null) {
            File file = new File(context.getCacheDir(), PROFILE_PICTURE_FILE_NAME);

            profilePictureConsumer.accept(file.exists());
        } else {
            profilePictureConsumer.accept(false);
        }
    }

    /**
     * The consumer receives the file's bytes after a successful read. It receives null when there
     * is no Context, no file, or the read fails.
     */
    public void getProfilePicture(Consumer<byte[]> profilePictureConsumer) {
        boolean isProfilePictureEmpty = true;
        Context context = contextProvider.asContext();

        if (context != null) {
            File file = new File(context.getCacheDir(), PROFILE_PICTURE_FILE_NAME);

            if (file.exists()) {
                // The file's size in bytes sets the length of the array that the single read
                // fills.
                int length = (int) file.length();

                byte[] bytes = new byte[length];

                try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(file))) {
                    buf.read(bytes, 0, bytes.length);
                    profilePictureConsumer.accept(bytes);
                    isProfilePictureEmpty = false;
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }

        // The flag is cleared only after a successful read and hand-off, so every other path falls
        // through to the null report.
        if (isProfilePictureEmpty) {
            profilePictureConsumer.accept(null);
        }
    }

    /**
     * A missing Context or a missing file leaves nothing to delete, and the boolean result of
     * delete is not checked.
     */
    public void clear() {
        Context context = contextProvider.asContext();

        if (context != null) {
            File file = new File(context.getCacheDir(), PROFILE_PICTURE_FILE_NAME);

            if (file.exists()) {
                file.delete();
            }
        }
    }
}
