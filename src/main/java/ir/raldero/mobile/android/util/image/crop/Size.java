/*
 * Width and height as floats, set only in the constructor since there are no setters; ImageCropper
 * reads them for screen and camera-feed dimensions.
 */
package ir.raldero.mobile.android.util.image.crop;

public class Size {
    private float width;
    private float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getHeight() {
        return this.height;
    }

    public float getWidth() {
        return this.width;
    }
}
