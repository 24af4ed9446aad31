package ir.raldero.mobile.android.mlkit.component;

/**
 * A camera frame's width, height and rotation in degrees, as VisionImageUtil.toBitmap reads
 * them.
 */
public class FrameMetadata {

    private final int width;
    private final int height;
    private final int rotation;

    public FrameMetadata(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }
}
