package ir.raldero.mobile.android.util.camera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import ir.raldero.mobile.android.util.camera.select.CameraOpener;
import ir.raldero.mobile.android.util.camera.select.CameraSession;

import java.io.IOException;
import java.util.List;

/**
 * Opens the chosen camera (android.hardware.Camera) for CameraView, sets its preview up on a
 * surface and passes the preview and focus callbacks on to it.
 */
public class CameraManager {

    private final Context context;
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private CameraSession session;
    private Point previewSize;
    private boolean showPreview = true;
    private Camera.PreviewCallback previewCallback;
    private Camera.AutoFocusCallback focusListener;

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * True once the app may use the camera.
     */
    public boolean isReady() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isOpen() {
        return session != null;
    }

    public CameraSession getSession() {
        return session;
    }

    public int getCameraId() {
        return cameraId;
    }

    /**
     * Picks the camera to open. An open camera of another id is closed.
     */
    public void setCameraId(int cameraId) {
        if (this.cameraId != cameraId) {
            close();
        }
        this.cameraId = cameraId;
    }

    /**
     * The size of the preview frames, or null before the preview is set up.
     */
    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewCallback(Camera.PreviewCallback callback) {
        previewCallback = callback;
        if (session != null) {
            session.getCamera().setPreviewCallback(callback);
        }
    }

    /**
     * Told the outcome of the focus run that starts with each preview.
     */
    public void setFocusListener(Camera.AutoFocusCallback focusListener) {
        this.focusListener = focusListener;
    }

    /**
     * Opens the camera if needed and points its preview at the holder's surface, with the
     * supported preview size whose height/width is nearest to aspectRatio (when given) and then
     * nearest to the view's size.
     */
    public void setupPreview(SurfaceHolder holder, int width, int height, Float aspectRatio) throws IOException {
        if (session == null) {
            session = CameraOpener.open(cameraId);
            if (session == null) {
                throw new IOException("Camera " + cameraId + " could not be opened");
            }
        }
        Camera camera = session.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = null;
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            float bestScore = Float.MAX_VALUE;
            for (Camera.Size size : sizes) {
                float score = Math.abs(size.width - Math.max(width, height)) + Math.abs(size.height - Math.min(width, height));
                if (aspectRatio != null) {
                    score += Math.abs(size.height / (float) size.width - aspectRatio) * 100000f;
                }
                if (score < bestScore) {
                    bestScore = score;
                    best = size;
                }
            }
        }
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        this.previewSize = new Point(previewSize.width, previewSize.height);
        camera.setDisplayOrientation(getDisplayOrientation());
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(previewCallback);
    }

    /**
     * Starts the preview unless it is hidden, then runs a focus whose outcome goes to the focus
     * listener.
     */
    public void startPreview() {
        if (session == null || !showPreview) {
            return;
        }
        Camera camera = session.getCamera();
        camera.startPreview();
        if (focusListener != null) {
            camera.autoFocus(focusListener);
        }
    }

    public void stopPreview() {
        if (session != null) {
            session.getCamera().stopPreview();
        }
    }

    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
        if (showPreview) {
            startPreview();
        } else {
            stopPreview();
        }
    }

    public void setTorch(boolean enabled) {
        if (session == null) {
            return;
        }
        Camera camera = session.getCamera();
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        String mode = enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * Frees the camera. Does nothing when it is not open.
     */
    public void close() {
        if (session != null) {
            Camera camera = session.getCamera();
            camera.setPreviewCallback(null);
            camera.release();
            session = null;
        }
    }

    private int getDisplayOrientation() {
        int degrees;
        switch (((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        if (session.getFacing() == ir.raldero.mobile.android.util.camera.select.CameraFacing.FRONT) {
            return (360 - (session.getOrientation() + degrees) % 360) % 360;
        }
        return (session.getOrientation() - degrees + 360) % 360;
    }
}
