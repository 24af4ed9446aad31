package ir.raldero.mobile.android.mlkit.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Lies over the camera preview. Its bounds are the screen area against which the face detector
 * checks where the face must be (see VisionImageUtil.isFaceInFrame).
 */
public class GraphicOverlay extends View {

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Rect getPreviewRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }
}
