/*
 * Caches liveness results on the device. Result links go into a dedicated shared-preferences file
 * under the keys link1, link2 and so on. Result image bytes go into files named livenessResult1,
 * livenessResult2 and so on in the app cache directory. Numbering is 1-based in both stores, so
 * the same number pairs a link with its image. File operations resolve the cache directory from
 * the context provider at call time. I/O errors are printed and not reported to callers.
 */
package ir.raldero.mobile.android.model.repository.liveness;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.model.dto.LinkDto;
import ir.raldero.mobile.android.util.PrefsUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class LivenessCacheRepo {

    private HasContext contextProvider;
    /**
     * Opened once in the constructor, so the context provider must already supply a context at
     * construction.
     */
    private SharedPreferences resultLinksBook;

    public LivenessCacheRepo(HasContext contextProvider) {
        this.contextProvider = contextProvider;
        resultLinksBook = PrefsUtil.getPrefs(contextProvider.asContext(), PrefsUtil.PrefsFile.LivenessResultLinks);
    }


    private void removeResult(int number) {
        Context currentContext = contextProvider.asContext();

        File cacheDir = currentContext.getCacheDir();
        File resultFile = new File(cacheDir, "livenessResult" + number);

        if (resultFile.exists())
            resultFile.delete();
    }

    /**
     * Deletes only image slots 1 to 3, so images saved under higher numbers stay on disk. The
     * stored links are not touched.
     */
    public void clearCache(){
        for(int i=1 ; i<=3; i++){
            removeResult(i);
        }
    }


    public String getLink(int number) {
        // Returns null when no link was saved under that number.
        return resultLinksBook.getString("link" + number, null);
    }


    public void getResultImage(int number, GetImageResultCallback callback) {
        Context context = contextProvider.asContext();

        // With no context, the callback is never invoked.
        if (context == null)
            return;

        File cacheDir = context.getCacheDir();

        File resultFile = new File(cacheDir, "livenessResult" + number);
        // The file length is cast to int to size the buffer. A missing file gives length 0, and
        // opening it then throws FileNotFoundException, so the callback is skipped.
        int size = (int) resultFile.length();
        byte[] bytes = new byte[size];
        try {
            BufferedInputStream buf = new BufferedInputStream(new FileInputStream(resultFile));
            buf.read(bytes, 0, bytes.length);
            buf.close();
            // The callback runs synchronously on the calling thread, after the stream is closed.
            callback.onResponse(bytes);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public boolean hasResultImage(int number) {
        Context currentContext = contextProvider.asContext();

        File cacheDir = currentContext.getCacheDir();
        File resultFile = new File(cacheDir, "livenessResult" + number);
        return resultFile.exists();
    }


    public void saveLinks(LinkDto[] linkDtos) {
        // Array index i is stored as link(i+1), so three DTOs become link1, link2 and link3. Each
        // key gets its own apply(). Keys beyond the array's length keep their earlier values.
        for (int i = 0; i < linkDtos.length; i++) {
            resultLinksBook.edit().putString("link" + (i + 1), linkDtos[i].getLink()).apply();

        }
    }


    public void saveResultImage(int number, byte[] image) {
        Context currentContext = contextProvider.asContext();

        File cacheDir = currentContext.getCacheDir();
        File resultFile = new File(cacheDir, "livenessResult" + number);

        FileOutputStream writer = null;
        try {
            // FileOutputStream truncates an existing file, so saving the same number again
            // replaces the previous image.
            writer = new FileOutputStream(resultFile);
            writer.write(image);
            writer.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public interface GetImageResultCallback {
        void onResponse(byte[] image);
    }
}
