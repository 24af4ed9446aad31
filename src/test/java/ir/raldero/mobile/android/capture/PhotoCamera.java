package ir.raldero.mobile.android.capture;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Handler;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadow.api.Shadow;

/**
 * The camera is a device: Robolectric's shadow of android.hardware.Camera stands in for it here.
 * ShadowCamera hands takePicture's JPEG callback an empty array, so this shadow hands it a real
 * JPEG instead (a solid-colour Bitmap of the preview size compressed to JPEG, with the EXIF
 * orientation the app asked for) as the photo, and reports each focus run as done; both arrive
 * through the main looper, as a device's callbacks would.
 */
@Implements(Camera.class)
public class PhotoCamera extends ShadowCamera {
    static final int COLOR = Color.rgb(200, 40, 40);
    static int lastPhotoWidth;
    static int lastPhotoHeight;

    @RealObject
    private Camera camera;

    /** A back camera (id 0) and a front one (id 1) with 480p profiles, the CAMERA permission and the camera feature. */
    static void install() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info(Camera.CameraInfo.CAMERA_FACING_BACK, 90));
        ShadowCamera.addCameraInfo(1, info(Camera.CameraInfo.CAMERA_FACING_FRONT, 270));
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
                    0, CamcorderProfile.QUALITY_480P, 2, 2, 2000000, 30, 720, 480, 3, 96000, 44100, 1));
        }
    }

    private static Camera.CameraInfo info(int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        return info;
    }

    static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(COLOR);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * The sensor's landscape frame, tagged with the rotation the app asked for (setRotation), as
     * a camera that leaves turning the picture to its EXIF orientation does.
     */
    private static byte[] withOrientation(byte[] jpeg, int rotation) {
        try {
            File file = File.createTempFile("photo", ".jpg");
            Files.write(file.toPath(), jpeg);
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(rotation == 90
                    ? ExifInterface.ORIENTATION_ROTATE_90 : rotation == 270
                    ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();
            byte[] tagged = Files.readAllBytes(file.toPath());
            file.delete();
            return tagged;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Implementation
    @Override
    protected void autoFocus(Camera.AutoFocusCallback callback) {
        super.autoFocus(callback);
        new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
    }

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();
        lastPhotoWidth = size.width;
        lastPhotoHeight = size.height;
        byte[] photo = withOrientation(jpeg(size.width, size.height),
                ((ShadowCamera.ShadowParameters) Shadow.extract(parameters)).getRotation());
        new Handler(Looper.getMainLooper()).post(() -> {
            shutter.onShutter();
            jpeg.onPictureTaken(photo, camera);
        });
    }
}
