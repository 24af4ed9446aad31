/*
 * Wraps a file as a multipart form part named file. Its media type is picked from a MediaKind.
 */
package ir.raldero.mobile.android.util;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class MultipartUtil {

    public static MultipartBody.Part createImagePart(MediaKind kind, File file) {
        MediaType type = mediaTypeOf(kind);
        RequestBody body = RequestBody.create(type, file);
        // The part uses the file's own name, such as scan.jpg, as its filename.
        return MultipartBody.Part.createFormData("file", file.getName(), body);
    }

    public static MediaType mediaTypeOf(MediaKind kind) {
        // A null kind gives a null media type. The image kind maps to the image wildcard type.
        if (kind == null) return null;
        switch (kind) {
            case image:
                return MediaType.parse("image/*");
        }
        return null;
    }

    public enum MediaKind {
        image
    }

}
