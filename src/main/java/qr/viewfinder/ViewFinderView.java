/*
 * Draws a scanner overlay: a mask over the whole view with a rounded cut-out for the framing
 * rectangle, four corner brackets, and an optional pulsing horizontal laser. onSizeChanged
 * computes the framing rectangle from the view size and orientation. onDraw does nothing until the
 * rectangle exists, then draws mask, border and laser in that order. Colors, widths and lengths
 * start from resources; most setters write straight into the three Paint objects, so their changes
 * show on the next draw.
 */
package qr.viewfinder;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.DimenUtil;

public class ViewFinderView extends View {

    /**
     * Laser alpha cycle: it rises in steps of 64 from 0 to 255 and falls back, one step per frame.
     * At 100 ms per frame, one eight-frame pulse takes 0.8 s.
     */
    private static final int[] ALPHA_STEPS = new int[]{0, 64, 128, 192, 255, 192, 128, 64};

    /**
     * Read from resources during construction; initPaints copies them into the paints, and after
     * that only the setters change them.
     */
    private final int laserColor = getResources().getColor(R.color.viewfinder_laser);
    private final int maskColor = getResources().getColor(R.color.viewfinder_mask);
    private final int borderColor = getResources().getColor(R.color.viewfinder_border);

    private final int borderStrokeWidth = getResources().getInteger(R.integer.viewfinder_border_width);

    private final int defaultBorderLength = getResources().getInteger(R.integer.viewfinder_border_length);

    protected Paint laserPaint;
    protected Paint maskPaint;
    protected Paint borderPaint;

    /**
     * Index into ALPHA_STEPS; drawLaser advances it and wraps it with modulo, so it stays within 0
     * to 7.
     */
    private int laserStep;

    /**
     * Null until the first onSizeChanged; onDraw skips drawing while it is null.
     */
    private Rect framingRect;

    protected int borderLineLength;

    protected boolean squareViewFinder;

    private boolean laserEnabled;

    /**
     * Inset applied to every side of the computed frame. For example, an offset of 10 turns a
     * 400-pixel frame into 380. It is read only in updateFramingRect, so a change applies from the
     * next recomputation.
     */
    private int viewFinderOffset = 0;

    public ViewFinderView(Context context) {
        super(context);

        initPaints();
    }

    private synchronized void initPaints() {
        laserPaint = new Paint();
        laserPaint.setColor(laserColor);
        laserPaint.setStyle(Paint.Style.FILL);

        maskPaint = new Paint();
        maskPaint.setColor(maskColor);

        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderStrokeWidth);
        borderPaint.setAntiAlias(true);

        borderLineLength = defaultBorderLength;
    }

    /**
     * Draws a 3-pixel-high line across the frame's vertical middle at the current alpha, then
     * advances the step. It also schedules a redraw of the frame plus a 10-pixel margin after 100
     * ms. Because each redraw calls this again, the laser keeps animating while laserEnabled is
     * true.
     */
    public synchronized void drawLaser(Canvas canvas) {
        Rect frame = getFramingRect();

        laserPaint.setAlpha(ALPHA_STEPS[laserStep]);
        laserStep = (laserStep + 1) % ALPHA_STEPS.length;

        int middle = frame.height() / 2 + frame.top;
        canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, laserPaint);

        postInvalidateDelayed(100L, frame.left - 10, frame.top - 10, frame.right + 10, frame.bottom + 10);
    }

    /**
     * Each corner is one L-shaped path: borderLineLength along one edge into the corner, then
     * borderLineLength along the other. The stroke join set by setBorderCornerRounded shapes the
     * corner point.
     */
    public synchronized void drawBorder(Canvas canvas) {
        Rect r = getFramingRect();

        Path path = new Path();
        path.moveTo(r.left, r.top + borderLineLength);
        path.lineTo(r.left, r.top);
        path.lineTo(r.left + borderLineLength, r.top);
        canvas.drawPath(path, borderPaint);
        path.reset();

        path.moveTo(r.right, r.top + borderLineLength);
        path.lineTo(r.right, r.top);
        path.lineTo(r.right - borderLineLength, r.top);
        canvas.drawPath(path, borderPaint);
        path.reset();

        path.moveTo(r.right, r.bottom - borderLineLength);
        path.lineTo(r.right, r.bottom);
        path.lineTo(r.right - borderLineLength, r.bottom);
        canvas.drawPath(path, borderPaint);
        path.reset();

        path.moveTo(r.left, r.bottom - borderLineLength);
        path.lineTo(r.left, r.bottom);
        path.lineTo(r.left + borderLineLength, r.bottom);
        canvas.drawPath(path, borderPaint);
    }

    /**
     * Fills the canvas with the mask color, then draws the framing rectangle with 16 dp corners in
     * DST_OUT mode. That mode reduces what lies beneath by the paint's alpha, so the mask color's
     * alpha also decides how much of the mask the cut-out removes.
     */
    public synchronized void drawMask(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        RectF frame = new RectF(getFramingRect());

        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        canvas.drawColor(maskPaint.getColor());

        // cut the rounded framing rect out of the mask
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        float cornerRadius = DimenUtil.dpToPx(16);
        canvas.drawRoundRect(frame, cornerRadius, cornerRadius, maskPaint);
    }

    /**
     * Square mode takes 62.5% of the width in portrait (1080 wide gives 675) and 62.5% of the
     * height otherwise. Non-square portrait uses 75% of the width, with a height of 75% of that
     * (1080 gives 810×607). Non-square landscape uses 62.5% of the height, with a width 1.4 times
     * that. Any side larger than the view is cut to the view size minus 50. The frame is then
     * centered; for example, (1080 - 675) / 2 gives a left edge of 202.
     */
    public synchronized void updateFramingRect() {
        int width;
        int height;

        Point viewResolution = new Point(getWidth(), getHeight());

        int orientation = OrientationUtil.getOrientation(getContext());

        if (squareViewFinder) {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                width = height = (int) (getHeight() * 0.625f);
            } else {
                width = height = (int) (getWidth() * 0.625f);
            }
        } else {
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                height = (int) (getHeight() * 0.625f);
                width = (int) (height * 1.4f);
            } else {
                width = (int) (getWidth() * 0.75f);
                height = (int) (width * 0.75f);
            }
        }

        if (width > getWidth()) {
            width = getWidth() - 50;
        }

        if (height > getHeight()) {
            height = getHeight() - 50;
        }

        int leftOffset = (viewResolution.x - width) / 2;
        int topOffset = (viewResolution.y - height) / 2;


        framingRect = new Rect(leftOffset + viewFinderOffset, topOffset + viewFinderOffset, leftOffset + width - viewFinderOffset, topOffset + height - viewFinderOffset);
    }

    public Rect getFramingRect() {
        return framingRect;
    }

    /**
     * Percentage of the view height a square frame would take: a fixed 62.5 outside portrait. In
     * portrait the frame side is 62.5% of the width, so a 1080×1920 view gives 675 / 1920 × 100 ≈
     * 35.2.
     */
    public double getHeightRatio() {
        if (OrientationUtil.getOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
            return 62.5f;
        } else {
            double height = getWidth() * 0.625F;
            return height / getHeight() * 100.0D;
        }
    }

    /**
     * Mirror of getHeightRatio: a 1920×1080 landscape view gives 675 / 1920 × 100 ≈ 35.2, and
     * portrait returns a fixed 62.5.
     */
    public double getWidthRatio() {
        if (OrientationUtil.getOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
            double width = getHeight() * 0.625F;
            return width / getWidth() * 100.0D;
        } else {
            return 62.5f;
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        Rect frame = getFramingRect();

        if (frame == null) {
            return;
        }

        // The mask is drawn first, so the border and laser are painted over the cut-out instead of
        // being covered by it.
        drawMask(canvas);

        drawBorder(canvas);

        if (laserEnabled) {
            drawLaser(canvas);
        }
    }

    @Override
    protected synchronized void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        updateFramingRect();
    }

    public synchronized void setBorderAlpha(float alpha) {
        // alpha is a fraction from 0 to 1; for example, 0.5 becomes 127.
        borderPaint.setAlpha((int) (255 * alpha));
    }

    public synchronized void setBorderColor(int color) {
        borderPaint.setColor(color);
    }

    public synchronized void setBorderCornerRadius(int borderCornerRadius) {
        // Rounds path corners with the given radius, separately from the stroke join that
        // setBorderCornerRounded sets.
        borderPaint.setPathEffect(new CornerPathEffect(borderCornerRadius));
    }

    public synchronized void setBorderCornerRounded(boolean borderCornerRounded) {
        if (borderCornerRounded) {
            borderPaint.setStrokeJoin(Paint.Join.ROUND);
        } else {
            borderPaint.setStrokeJoin(Paint.Join.BEVEL);
        }
    }

    public synchronized void setBorderLineLength(int borderLineLength) {
        this.borderLineLength = borderLineLength;
    }

    public synchronized void setBorderStrokeWidth(int borderStrokeWidth) {
        borderPaint.setStrokeWidth(borderStrokeWidth);
    }

    public synchronized void setLaserColor(int laserColor) {
        laserPaint.setColor(laserColor);
    }

    public synchronized void setLaserEnabled(boolean laserEnabled) {
        this.laserEnabled = laserEnabled;
        // The redraw makes the change visible. Turning the laser off ends its animation, because
        // onDraw no longer calls drawLaser, which schedules the next frame.
        postInvalidate();
    }

    public synchronized void setMaskColor(int maskColor) {
        // This paint also draws the cut-out in drawMask, so the new color's alpha also controls
        // how much of the mask the cut-out removes.
        maskPaint.setColor(maskColor);
    }

    public void setSquareViewFinder(boolean set) {
        squareViewFinder = set;
    }

    public void setViewFinderOffset(int offset) {
        viewFinderOffset = offset;
    }
}
