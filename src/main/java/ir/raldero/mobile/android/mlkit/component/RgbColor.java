package ir.raldero.mobile.android.mlkit.component;

/**
 * Three ints under colour names. VisionImageUtil.toBitmap reads a frame's width, height and
 * rotation from red, green and blue.
 */
public class RgbColor {

    private final int red;
    private final int green;
    private final int blue;

    public RgbColor(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    public int getRed() {
        return red;
    }

    public int getGreen() {
        return green;
    }

    public int getBlue() {
        return blue;
    }
}
