/*
 * An immutable pair of Play services Size values, both final and set only in the constructor. It
 * holds no camera logic of its own.
 */
package vision.camera;

import com.google.android.gms.common.images.Size;

/**
 * The preview and picture sizes stored for one camera.
 */
public class CameraSizes {

    private final Size previewSize;
    private final Size pictureSize;

    public CameraSizes(Size previewSize, Size pictureSize) {
        this.previewSize = previewSize;
        this.pictureSize = pictureSize;
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    public Size getPictureSize() {
        return pictureSize;
    }
}
