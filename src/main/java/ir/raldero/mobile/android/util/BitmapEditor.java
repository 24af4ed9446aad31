package ir.raldero.mobile.android.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.lang.ref.WeakReference;

public class BitmapEditor {

    /**
     * Returns a copy turned clockwise by degrees, or null when the bitmap is gone.
     */
    public Bitmap rotate(WeakReference<Bitmap> bitmapReference, int degrees) {
        Bitmap bitmap = bitmapReference.get();
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
