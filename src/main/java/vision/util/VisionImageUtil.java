/*
 * Converts NV21 camera frames to bitmaps and checks where a detected face's bounding box sits
 * relative to two guide rectangles in image coordinates. computeMinRect derives the inner
 * rectangle from the preview size and stores it in the static minRect. computeMaxRect derives the
 * outer rectangle from that stored minRect, so it must run after computeMinRect. isFaceInFrame and
 * isFaceInZone recompute both rectangles before testing, while isVerticallyInside recomputes only
 * maxRect and so uses whatever minRect was last stored.
 */
package vision.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import ir.raldero.mobile.android.mlkit.component.FrameMetadata;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class VisionImageUtil {

    static Rect minRect;
    static Rect maxRect;


    /**
     * Copies the buffer from index 0 up to its limit. Width, height and the rotation in degrees
     * come from the frame metadata. Returns null if any step throws.
     */
    public static Bitmap toBitmap(ByteBuffer data, FrameMetadata metadata) {
        data.rewind();
        byte[] imageInBuffer = new byte[data.limit()];
        data.get(imageInBuffer, 0, imageInBuffer.length);
        try {
            YuvImage image =
                    new YuvImage(
                            imageInBuffer, ImageFormat.NV21, metadata.getWidth(), metadata.getHeight(), null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The frame is encoded to JPEG at quality 80 and decoded back, which turns the NV21
            // data into a Bitmap. The result is then rotated but never mirrored, since both mirror
            // flags are false.
            image.compressToJpeg(
                    new Rect(0, 0, metadata.getWidth(), metadata.getHeight()), 80, stream);
            Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            stream.close();
            return rotateAndMirror(bmp, metadata.getRotation(), false, false);
        } catch (Exception e) {
            Log.e("VisionProcessorBase", "Error: " + e.getMessage());
        }
        return null;
    }

    // Derives the outer frame from the last computed minRect.
    public static Rect computeMaxRect(Rect targetBitmapRect) {
        int inputImageWidth = targetBitmapRect.width();
        int inputImageHeight = targetBitmapRect.height();
        // Margins are a third of minRect's left and top. For example, minRect (165,155,314,341) in
        // a 480-wide image gives left 55, top 51 and bottom 155+341-51=445, so maxRect is
        // (55,51,425,445).
        int horizontalMargin = minRect.left / 3;
        int top = minRect.top / 3;
        int bottom = minRect.top + minRect.bottom - top;
        maxRect = new Rect(horizontalMargin, top, inputImageWidth - horizontalMargin, bottom);
        return maxRect;
    }



    /*
     * size of inputImage
     * size of screen
     * Rect is being cropped based inputImage
     *  */
    public static Rect computeMinRect(Rect targetBitmapRect, Rect previewRect) {
        int resHeight;
        float ratioHeight;
        int inputImageWidth = targetBitmapRect.width();
        int inputImageHeight = targetBitmapRect.height();
        int previewWidth = previewRect.width();
        int previewHeight = previewRect.height();

        // The guide height is 188/200 of the preview width. For example, a 1080x1920 preview gives
        // 1015, a margin of round(905*0.2)=181 and a top offset of round(1015*0.28)=284.
        resHeight = Math.round(previewWidth * 188.0f / 200.0f);

        int horizontalMargin = Math.round((previewHeight - resHeight) * 0.2f);
        int verticalTopRatio = Math.round(resHeight * 0.28f);
        ratioHeight = (horizontalMargin + verticalTopRatio);

        // Top and bottom are taken as fractions of the preview height and scaled to the input
        // image. Continuing with a 480x640 image, top is round(465/1920*640)=155 and bottom is
        // round((558.25+465)/1920*640)=341.
        float bottomRatio = (resHeight * 0.55f + ratioHeight) / previewHeight;
        ratioHeight = ratioHeight / previewHeight;
        int top = Math.round(ratioHeight * inputImageHeight);
        int bottom = Math.round(inputImageHeight * bottomRatio);

        // The width is 0.8 of the rectangle's height, centred with integer division:
        // round(186*0.8)=149 and left is (480-149)/2=165, giving minRect (165,155,314,341).
        horizontalMargin = Math.round((bottom - top) * 0.8f);
        int left = ((inputImageWidth - horizontalMargin) / 2);
        minRect = new Rect(left, top, (horizontalMargin + left), bottom);
        return minRect;
    }


    public static boolean isFaceInFrame(Rect boundingBox, Rect targetBitmapRect, Rect previewRect) {
        minRect = computeMinRect(targetBitmapRect, previewRect);
        maxRect = computeMaxRect(targetBitmapRect);
        // Both scale factors are 1, so the box is compared in the coordinates it arrived in.
        float ratioX = 1;
        float ratioY = 1;
        float left = boundingBox.left * ratioX;
        float right = boundingBox.right * ratioX;
        float top = boundingBox.top * ratioY;
        float bottom = boundingBox.bottom * ratioY;
        System.out.println(" aspect ratio is " + " face is + " + boundingBox.left + " " + boundingBox.top + " " + boundingBox.right + " " + boundingBox.bottom + " min is " + minRect.flattenToString() + " max inputimage " + maxRect.flattenToString());
        // The face must enclose the inner rectangle vertically and fit inside the outer one, all
        // with strict comparisons. Its top must lie between maxRect.top and minRect.top, its
        // bottom between minRect.bottom and maxRect.bottom, and both sides within maxRect. For
        // example, box (100,100,400,400) against the rectangles above passes.
        boolean minTopInFrame = top > maxRect.top;
        boolean topAboveMinRect = top < minRect.top;
        boolean minBottomInFrame = bottom < maxRect.bottom;
        boolean bottomBelowMinRect = bottom > minRect.bottom;
        boolean minLeftInFrame = left > maxRect.left;
        boolean minRightInFrame = right < maxRect.right;

        boolean finalResponse = (minTopInFrame && topAboveMinRect && minBottomInFrame && bottomBelowMinRect && minLeftInFrame && minRightInFrame);

        System.out.println(" inputimage " + minTopInFrame + " && " + topAboveMinRect + " && " + minBottomInFrame + " && " + bottomBelowMinRect + " && " + minLeftInFrame + " && " + minRightInFrame + " ratio x" + ratioX + " ratio y " + ratioY);
        System.out.println(" inputimage  finalResponse " + finalResponse);
        return minTopInFrame && topAboveMinRect && minBottomInFrame && bottomBelowMinRect && minLeftInFrame && minRightInFrame;
    }

    public static boolean isVerticallyInside(Rect boundingBox, Rect targetBitmapRect, Rect previewRect) {
        // Left and right edges are not checked; a box counts as inside when its top is above
        // maxRect.top and its bottom is below maxRect.bottom in value terms, that is top greater
        // than maxRect.top and bottom less than maxRect.bottom.
        maxRect = computeMaxRect(targetBitmapRect);

        float ratioY = 1;
        float top = boundingBox.top * ratioY;
        float bottom = boundingBox.bottom * ratioY;
        boolean minTopInFrame = top > maxRect.top;
        boolean minBottomInFrame = bottom < maxRect.bottom;

        return minTopInFrame && minBottomInFrame;
    }

    public static boolean isFaceInZone(Rect boundingBox, Rect targetBitmapRect, Rect previewRect) {
        minRect = computeMinRect(targetBitmapRect, previewRect);
        maxRect = computeMaxRect(targetBitmapRect);
        float ratioX = 1;
        float ratioY = 1;
        float left = boundingBox.left * ratioX;
        float right = boundingBox.right * ratioX;
        float top = boundingBox.top * ratioY;
        float bottom = boundingBox.bottom * ratioY;
        // Passes if either the box's top and bottom lie strictly inside the inner rectangle's
        // vertical span, or the whole box lies inside the outer rectangle. For example,
        // (100,100,400,400) fails the first test but passes the second.
        boolean inZone = top > minRect.top && bottom < minRect.bottom;
        boolean inFrame = top > maxRect.top && bottom < maxRect.bottom && left > maxRect.left && right < maxRect.right;

        return inZone || inFrame;
    }


    /** Rotates a bitmap if it is converted from a bytebuffer. */
    private static Bitmap rotateAndMirror(
            Bitmap bitmap, int rotationDegrees, boolean frontFacing, boolean isSimulator) {
        Matrix matrix = new Matrix();

        // Rotate the image back to straight.
        matrix.postRotate(rotationDegrees);

        // Mirror the image along the X or Y axis.
        matrix.postScale(frontFacing ? -1.0f : 1.0f, isSimulator ? -1.0f : 1.0f);
        Bitmap rotatedBitmap =
                Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Recycle the old bitmap if it has changed.
        if (rotatedBitmap != bitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

}
