package ir.raldero.mobile.android.util.image.crop;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class ImageCropper {

    /**
     * Maps a rectangle drawn on screen onto the captured bitmap and returns that region. A zero
     * width or height in either size makes the ratios infinite.
     */
    public static Bitmap cropBitmap(Bitmap bitmap, Size screenCaptureSize, Size cameraFeedSize, RectF cropRectInScreen) {

        float screenCaptureWidth = screenCaptureSize.getWidth();
        float screenCaptureHeight = screenCaptureSize.getHeight();

        float cameraFeedWidth = cameraFeedSize.getWidth();
        float cameraFeedHeight = cameraFeedSize.getHeight();

        // Example: a screen 1080 wide over a feed 720 wide gives 1.5, so a screen x of 300 maps to
        // 450.
        float cameraFeedXRatio = screenCaptureWidth / cameraFeedWidth;
        float cameraFeedYRatio = screenCaptureHeight / cameraFeedHeight;

        RectF cropRectInCameraFeed = new RectF(cropRectInScreen.left * cameraFeedXRatio,
                cropRectInScreen.top * cameraFeedYRatio,
                cropRectInScreen.right * cameraFeedXRatio,
                cropRectInScreen.bottom * cameraFeedYRatio);

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        // first calculate the crop rect in the image preview scaled up to match size of image capture (due to bigger image size calculated as follow):
        float scaledImageSize = screenCaptureHeight * bitmapWidth / screenCaptureWidth;
        // Half the gap between the bitmap height scaled to the screen aspect and the real bitmap
        // height. Example: a 1080x1920 screen and a 1080x1440 bitmap give a scaled height of 1920
        // and an offset of (1920 - 1440) / 2 = 240.
        float scaledImageCaptureYOffsetCompared2ImagePreview = (scaledImageSize - bitmapHeight) / 2f;
        float scaledImageCaptureYOffsetCompared2ImageCapture = scaledImageCaptureYOffsetCompared2ImagePreview * screenCaptureWidth / bitmapWidth;

        cropRectInCameraFeed.set(cropRectInCameraFeed.left, cropRectInCameraFeed.top - scaledImageCaptureYOffsetCompared2ImageCapture,
                cropRectInCameraFeed.right, cropRectInCameraFeed.bottom - scaledImageCaptureYOffsetCompared2ImageCapture);

        // shift the rect back inside the image when it starts above or left of it
        if (cropRectInCameraFeed.top < 0) {
            // The height is kept, so the bottom moves down by as much as the top was raised.
            cropRectInCameraFeed.set(cropRectInCameraFeed.left, 0, cropRectInCameraFeed.right, cropRectInCameraFeed.bottom - cropRectInCameraFeed.top);
        }
        if (cropRectInCameraFeed.left < 0) {
            cropRectInCameraFeed.set(0, cropRectInCameraFeed.top, cropRectInCameraFeed.right - cropRectInCameraFeed.left, cropRectInCameraFeed.bottom);
        }

        float bitmapXRatio = bitmapWidth / screenCaptureWidth;
        // The bitmap shows between a band above and an equal one below. With the example above,
        // the ratio is 1440 / (1920 - 2 * 240).
        float bitmapYRatio = bitmapHeight / (screenCaptureHeight - 2 * scaledImageCaptureYOffsetCompared2ImageCapture);

        RectF cropRectInBitmap = new RectF(
                cropRectInCameraFeed.left * bitmapXRatio,
                cropRectInCameraFeed.top * bitmapYRatio,
                cropRectInCameraFeed.right * bitmapXRatio,
                cropRectInCameraFeed.bottom * bitmapYRatio);

        // Coordinates are truncated to ints. Bitmap.createBitmap throws if the region passes the
        // right or bottom edge, because only the top and left are pulled back inside.
        return Bitmap.createBitmap(bitmap, (int) cropRectInBitmap.left, (int) cropRectInBitmap.top,
                (int) (cropRectInBitmap.right - cropRectInBitmap.left),
                (int) (cropRectInBitmap.bottom - cropRectInBitmap.top));
    }
}
