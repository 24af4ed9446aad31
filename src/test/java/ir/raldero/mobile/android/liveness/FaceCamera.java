package ir.raldero.mobile.android.liveness;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.mlkit.component.GraphicOverlay;
import vision.util.VisionImageUtil;

/**
 * Stands in for the front camera and what it sees: a camera that Robolectric's ShadowCamera opens,
 * and NV21 preview frames with a bright rectangle (the 'face') on a dark background.
 */
final class FaceCamera {
    /** The raw frame size (ShadowCamera's preview size) and the front camera's mounting turn. */
    static final int WIDTH = 640, HEIGHT = 480, ORIENTATION = 270;

    private FaceCamera() {
    }

    static void install() {
        // frames (and so animations) run as the clock advances, not all at once
        ShadowChoreographer.setPaused(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = ORIENTATION;
        ShadowCamera.addCameraInfo(1, front);
    }

    /** Android's answer to the screen's camera permission request: granted. */
    static void grant(Activity activity) {
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (request == null || !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction())) {
            throw new AssertionError("the screen asks for the camera: " + request);
        }
        activity.onRequestPermissionsResult(1234, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        AppDriver.idle(1000);
    }

    /** The preview's surface comes up, which lets the camera source open the camera. */
    static void surfaceCreated(ViewGroup preview) {
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
    }

    /**
     * The camera sees a face whose box, in the upright (portrait, 480x640) image, is the given one;
     * null shows an empty frame.
     */
    static void show(Activity activity, Rect upright) {
        shadowOf(camera(activity)).invokePreviewCallback(frame(upright));
        AppDriver.idle(100);
    }

    static byte[] frame(Rect upright) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        java.util.Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) 20);
        java.util.Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        if (upright != null) {
            // upright = raw turned clockwise by 270 degrees
            for (int y = upright.left; y < upright.right; y++) {
                for (int x = WIDTH - upright.bottom; x < WIDTH - upright.top; x++) {
                    nv21[y * WIDTH + x] = (byte) 230;
                }
            }
        }
        return nv21;
    }

    /** A face box halfway between the screen's inner and outer face frames (see VisionImageUtil). */
    static Rect inFrame(Activity activity) {
        Rect preview = ((GraphicOverlay) activity.findViewById(R.id.graphic_overlay)).getPreviewRect();
        Rect image = new Rect(0, 0, HEIGHT, WIDTH);
        Rect min = VisionImageUtil.computeMinRect(image, preview);
        Rect max = VisionImageUtil.computeMaxRect(image);
        return new Rect((min.left + max.left) / 2, (min.top + max.top) / 2, (min.right + max.right) / 2, (min.bottom + max.bottom) / 2);
    }

    /** A face a third the size of an in-frame one, in the middle: too far. */
    static Rect far(Activity activity) {
        Rect r = inFrame(activity);
        return new Rect(r.centerX() - r.width() / 6, r.centerY() - r.height() / 6, r.centerX() + r.width() / 6, r.centerY() + r.height() / 6);
    }

    /** Stands in for the camera hardware: puts what it recorded where MediaRecorder was told to write. */
    static void record(Activity activity, byte[] video) throws java.io.IOException {
        java.nio.file.Files.write(java.nio.file.Paths.get(shadowOf(recorder(activity)).getOutputPath()), video);
    }

    static Camera camera(Activity activity) {
        return (Camera) field(field(activity, "cameraSource"), "camera");
    }

    static MediaRecorder recorder(Activity activity) {
        return (MediaRecorder) field(field(activity, "cameraSource"), "mediaRecorder");
    }

    static Object field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
