/*
 * Custom view that draws a round capture button: an outer band in the fill color around an inner
 * disc in the ring color, sized to the smaller side of the view. Colors come from XML attributes
 * when present. A touch down swaps the fill to the pressed color, and release, cancel or an
 * outside touch restores it. Every touch event triggers a redraw, and click handling is left to
 * View.
 */
package ir.raldero.mobile.android.view.android.widget.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.resources.ResourceIds;

public class CircleCaptureButton extends View {

    /**
     * Index 0 is the idle fill, which can be read from attributes; index 1 is the pressed fill and
     * keeps its initializer.
     */
    private int[] colors = new int[] {0xfff4f4f4, 0xff8bc34a};

    private int fillColor = colors[0];

    private int ringColor = 0xffd9d9d9;

    public CircleCaptureButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleCaptureButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void drawButton(Canvas c) {
        float p;
        float canvasWidth = getWidth();
        float canvasHeight = getHeight();
        // Example: a 100x80 view gives size 80 and p 12, so the outer disc has radius 40 and the
        // inner one 34, leaving a 6 px band.
        float size = (canvasWidth > canvasHeight) ? canvasHeight : canvasWidth;
        p = 0.15f * size;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        // outer circle
        paint.setColor(fillColor);
        c.drawCircle(canvasWidth / 2f, canvasHeight / 2f, size / 2f, paint);

        // DST_OUT clears the inner disc to transparent, so a translucent ring color is drawn over
        // nothing rather than over the fill.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        c.drawCircle(canvasWidth / 2f, canvasHeight / 2f, (size - p) / 2f, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        paint.setColor(ringColor);
        c.drawCircle(canvasWidth / 2f, canvasHeight / 2f, (size - p) / 2f, paint);
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray a = getContext().obtainStyledAttributes(attrs, ResourceIds.captureButtonAttrs);
        // Index 1 of ResourceIds.captureButtonAttrs gives ringColor and index 0 gives the fill. The defaults
        // match the field initializers.
        ringColor = a.getColor(1, 0xffd9d9d9);
        colors[0] = a.getColor(0, 0xfff4f4f4);
        fillColor = colors[0];
        a.recycle();
    }

    private Bitmap getButtonBitmap() {
        // An offscreen bitmap keeps DST_OUT clearing only the button's own pixels, not what the
        // view's canvas already holds.
        Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        drawButton(c);
        return b;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(getButtonBitmap(), 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                fillColor = colors[1];
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                fillColor = colors[0];
                break;
        }
        invalidate();
        return super.onTouchEvent(event);
    }
}
