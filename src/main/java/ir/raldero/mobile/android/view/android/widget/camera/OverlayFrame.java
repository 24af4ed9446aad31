package ir.raldero.mobile.android.view.android.widget.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.resources.ResourceIds;

/**
 * Covers the whole view with the overlay color and cuts a hole in the shape of the frame. It then
 * draws a border ring and, for rect only, corner marks. The result is cached in a bitmap that is
 * built on the first draw and again when the view's size changes.
 */
@SuppressLint(value = {"DrawAllocation"})
public class OverlayFrame extends View {

    // DEFAULT_SHAPE is static, so it is already set when this instance field is initialized, even
    // though it is declared below.
    private Shape shape = DEFAULT_SHAPE;

    public static final Shape DEFAULT_SHAPE = Shape.rect;
    /**
     * Outer color of this frame.
     */
    private int overlayColor = 0x22000000;
    /**
     * Border color of this frame.
     */
    private int frameColor = 0xFFFFFFFF;

    private int cornerColor = 0xFFFFFFFF;

    /**
     * Horizontal position of this frame as a fraction of the free width of the parent view.
     */
    private float biasX = 0.5f;

    /**
     * Vertical position of this frame as a fraction of the free height of the parent view.
     */
    private float biasY = 0.5f;

    /**
     * A value causing the height of this frame to depend on its width.
     */
    private float aspectRatio = -1;

    /**
     * Width of this frame as a percentage of the width of the parent view.
     */
    private int widthPercent = 50;

    /**
     * Height of this frame as a percentage of the height of the parent view.
     */
    private int heightPercent = 50;

    /**
     * Length of the corners in pixels.
     */
    private int cornerLength = 20;

    // Built on the first onDraw and reused for every later draw of the same view size. Only a new
    // size rebuilds it, so attributes changed afterwards do not show.
    @Nullable
    private Bitmap bitmap;

    public OverlayFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        readAttributes(attrs);
    }

    public OverlayFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        readAttributes(attrs);
    }

    private final RectF frameRect = new RectF();

    // Returns the live rectangle, not a copy. It stays empty until drawFrame runs. It then holds
    // the cleared inner area, inset by cornerLength on every side, not the outer frame.
    public RectF getRectF() {
        return frameRect;
    }

    private void drawBackground(Canvas canvas) {
        RectF outerRect = new RectF(0, 0, getWidth(), getHeight());

        Paint outerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        outerPaint.setColor(overlayColor);

        canvas.drawRect(outerRect, outerPaint);
    }

    // 0 maps to rect and 2 to circle; any other value, including 1, gives oval.
    private Shape shapeOf(int index) {
        switch (index) {
            case 0:
                return Shape.rect;
            default:
            case 1:
                return Shape.oval;
            case 2:
                return Shape.circle;
        }
    }

    /**
     * Reads parameters from an XML
     */
    private void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs == null) return;

        // The indexes below must follow the order of ResourceIds.overlayFrameAttrs. A missing shape reads as
        // 0, which is rect.
        TypedArray array = getContext().obtainStyledAttributes(attrs, ResourceIds.overlayFrameAttrs);

        shape = shapeOf(array.getInt(8,0));
        overlayColor = array.getColor(7, 0x22000000);
        frameColor = array.getColor(0, 0xFFFFFFFF);
        biasX = array.getFloat(4, 0.5f);
        biasY = array.getFloat(5, 0.5f);
        widthPercent = array.getInt(6, 50);
        heightPercent = array.getInt(2, 50);
        cornerLength = array.getDimensionPixelSize(1, 20);
        aspectRatio = array.getFloat(3, -1f);

        array.recycle();
    }

    protected void drawFrame() {
        int width = getWidth(), height = getHeight();
        // The bitmap matches the view size, so drawFrame needs a laid-out view.
        // Bitmap.createBitmap throws when the width or height is 0.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        drawBackground(canvas);

        Paint frameChannelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frameChannelPaint.setColor(overlayColor);
        frameChannelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        float parentWidth = getWidth(), parentHeight = getHeight();

        float frameWidth = widthPercent / 100f * parentWidth;
        float frameHeight = heightPercent / 100f * parentHeight;

        // A positive ratio overrides heightPercent. Example: width 1000 at 50% gives 500, and
        // ratio 0.75 gives a height of 375.
        if (aspectRatio > 0) frameHeight = frameWidth * aspectRatio;

        // Bias 0 puts the frame against the left or top edge, and 1 against the right or bottom.
        // Example: parent 1000, frame 500, bias 0.5 gives center 500 and a frame from 250 to 750.
        float centerX = biasX * (parentWidth - frameWidth) + frameWidth / 2;
        float centerY = biasY * (parentHeight - frameHeight) + frameHeight / 2;
        //Frame positioned by the bias values inside the parent view
        RectF frameRect = new RectF(
                centerX - frameWidth / 2,
                centerY - frameHeight / 2,
                centerX + frameWidth / 2,
                centerY + frameHeight / 2);

        // CLEAR erases the overlay inside the shape so that whatever is behind the view shows
        // through. The paint color is ignored in this mode.
        frameChannelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        switch (shape) {
            // The circle radius is half the frame width; the frame height plays no part.
            case circle:
                canvas.drawCircle(centerX, centerY,
                        (frameRect.right - frameRect.left) / 2, frameChannelPaint);
                break;
            case oval:
                canvas.drawOval(frameRect, frameChannelPaint);
                break;
            case rect:
                canvas.drawRect(frameRect, frameChannelPaint);
                break;
        }
        // Fills the whole shape with the border color. The inner clear further down then leaves a
        // ring cornerLength thick, so this pass must come before that clear.
        frameChannelPaint.setColor(frameColor);
        frameChannelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        switch (shape) {
            case circle:
                canvas.drawCircle(centerX, centerY,
                        (frameRect.right - frameRect.left) / 2, frameChannelPaint);
                break;
            case oval:
                canvas.drawOval(frameRect, frameChannelPaint);
                break;
            case rect:
                canvas.drawRect(frameRect, frameChannelPaint);
                break;
        }

        // Each corner gets two bars forming an L, cornerLength long. Their thickness is a tenth of
        // the smaller frame side, e.g. 37.5 for a 500 by 375 frame.
        if (shape == Shape.rect){
            final int originalAlpha = Color.alpha(cornerColor);
            frameChannelPaint.setColor(cornerColor);
            frameChannelPaint.setAlpha(originalAlpha);
            final float cornerThickness = frameWidth <= frameHeight ? frameWidth / 10 : frameHeight / 10;
            canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + cornerLength,
                    frameRect.top + cornerThickness, frameChannelPaint);
            canvas.drawRect(frameRect.left, frameRect.top, frameRect.left + cornerThickness,
                    frameRect.top + cornerLength, frameChannelPaint);
            canvas.drawRect(frameRect.right - cornerThickness, frameRect.top, frameRect.right,
                    frameRect.top + cornerLength, frameChannelPaint);
            canvas.drawRect(frameRect.right - cornerLength, frameRect.top, frameRect.right,
                    frameRect.top + cornerThickness, frameChannelPaint);
            canvas.drawRect(frameRect.right - cornerLength, frameRect.bottom - cornerThickness, frameRect.right,
                    frameRect.bottom, frameChannelPaint);
            canvas.drawRect(frameRect.right - cornerThickness, frameRect.bottom - cornerLength, frameRect.right,
                    frameRect.bottom, frameChannelPaint);
            canvas.drawRect(frameRect.left, frameRect.bottom - cornerLength, frameRect.left + cornerThickness,
                    frameRect.bottom, frameChannelPaint);
            canvas.drawRect(frameRect.left, frameRect.bottom - cornerThickness, frameRect.left + cornerLength,
                    frameRect.bottom, frameChannelPaint);
        }

        frameChannelPaint.setColor(frameColor);

        frameChannelPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // The inner rectangle is inset by cornerLength, so the border and corner marks survive
        // only in that outer band.
        RectF innerRect = new RectF(
                frameRect.left + cornerLength,
                frameRect.top + cornerLength,
                frameRect.right - cornerLength,
                frameRect.bottom - cornerLength);

        switch (shape) {
            case circle:
                canvas.drawCircle(centerX, centerY,
                        (innerRect.right - innerRect.left) / 2, frameChannelPaint);
                break;
            case oval:
                canvas.drawOval(innerRect, frameChannelPaint);
                break;
            case rect:
                canvas.drawRect(innerRect, frameChannelPaint);
                break;
        }

        // This is the value getRectF exposes.
        this.frameRect.set(innerRect.left, innerRect.top, innerRect.right, innerRect.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawing waits until here because the view size is only known after layout.
        if (bitmap == null || bitmap.getWidth() != getWidth() || bitmap.getHeight() != getHeight()) drawFrame();

        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    /**
     * Shape of frame
     */
    public enum Shape {
        rect,
        oval,
        circle
    }
}
