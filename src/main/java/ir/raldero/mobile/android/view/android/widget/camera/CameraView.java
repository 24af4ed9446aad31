package ir.raldero.mobile.android.view.android.widget.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ir.raldero.mobile.android.exception.CameraLivenessProfileNotSupported;
import ir.raldero.mobile.android.util.camera.CameraManager;
import ir.raldero.mobile.android.util.camera.select.CameraSession;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class for showing video capture preview.
 *
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String TAG = CameraView.class.getSimpleName();

    /**
     * Width in pixels of the camera preview frames.
     */
    private int previewWidth;

    /**
     * Height in pixels of the camera preview frames.
     */
    private int previewHeight;

    /**
     * Aspect ratio of the video fames.
     */
    Float previewAspectRatio = null;

    private CameraManager cameraManager;

    private AtomicBoolean capturePending = new AtomicBoolean(false);
    /**
     * Stops a second capturePhoto while one is in flight. It is cleared only in onPictureData, so
     * a capture that never delivers JPEG data blocks later captures.
     */
    private AtomicBoolean capturing      = new AtomicBoolean(false);
    private AtomicBoolean focused        = new AtomicBoolean(false);

    private CaptureCallback captureCallback;

    SurfaceHolder holder;

    /**
     * Initializes the {@link CameraView}.
     *
     * @param context
     *             a {@link Context}.
     * @param attrs
     *             a set of xml attributes.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor, setup is skipped and cameraManager stays null.
        if (isInEditMode())
            return;

        // Inflating this view throws on a device that reports no camera feature.
        if (!isCameraAvailable()) {
            throw new RuntimeException("Error: Camera not found");
        }

        cameraManager = new CameraManager(getContext());

        cameraManager.setPreviewCallback(this);

        // The surface callbacks below set up and start the preview.
        getHolder().addCallback(this);
        // Set the camera to the default.
        useBackCamera();

        // Focus results go to onFocusChanged, which can still take a pending picture after a
        // failed focus.
        cameraManager.setFocusListener((success, camera) -> onFocusChanged(success, camera));
    }

    /**
     * @return true if a camera is available false otherwise.
     */
    private boolean isCameraAvailable() {
        return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ||
                getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) ||
                ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY))
                );
    }


    /**
     * Adjusts the layout aspect ratio to match the aspect ratio of the camera.  Sets the height if
     * the layout ratio is less than the camera ratio, and the width if it is greater.
     */
    private void adjustLayoutAspect() {
        // Width and height are swapped, so the preview turned by 90 degrees is compared with the
        // view. Example: a 640x480 preview in a 1080x1200 view gives a camera aspect of 1.333
        // against 0.9, so the height becomes 1440. With no session and no stored size, both values
        // are 0. The ratio is then NaN, neither branch fires, and the params are set again
        // unchanged.
        float cWidth = getPreviewHeight();
        float cHeight = getPreviewWidth();
        float lWidth = getWidth();
        float lHeight = getHeight();
        ViewGroup.LayoutParams lp = getLayoutParams();

        float camAspect = cHeight / cWidth;
        float screenAspect = lWidth / lHeight;

        if (screenAspect < camAspect) {
            lp.height = (int) (camAspect * getWidth());
        } else if (camAspect < screenAspect) {
            lp.width = (int) (cWidth / cHeight * getHeight());
        }

        setLayoutParams(lp);
        requestLayout();
    }

    /**
     * A successful focus only records the state. A failed focus with a capture pending notifies
     * the callback and takes the picture anyway.
     */
    private void onFocusChanged(boolean success, Camera camera) {
        Log.d(TAG, "focus changed: " + success);
        focused.set(success);
        if (capturePending.get()) {
            if (!success) {
                // Capture anyway!
                CameraSession session = cameraManager.getSession();
                if (session != null) {
                    captureCallback.onFocusFailed();
                    capturing.set(true);
                    capturePending.set(false);
                    takePicture(captureCallback, session.getCamera());
                }
            }
        }
    }

    /**
     * Opens the preview.
     */
    private void openPreview() {
        try {
            cameraManager.setupPreview(holder, getWidth(), getHeight(), previewAspectRatio);
        } catch (IOException | RuntimeException ioe) {
            cameraManager.close();
            FirebaseCrashlytics.getInstance().recordException(ioe);
        }
        resumePreview();
    }

    /**
     * Returns the display orientation for the camera of the current {@link #cameraManager}.
     */
    private int getCameraDisplayOrientation() {
        // Example: a back camera mounted at 90 with the display at rotation 0 gives 90. A front
        // camera at 270 with rotation 90 gives (270 + 90) % 360 = 0, and then 0 after negation.
        // The front result is negated to make up for its mirrored preview.
        android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraManager.getCameraId(), info);

        int result = 0;

        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                result = 0;
                break;
            case Surface.ROTATION_90:
                result = 90;
                break;
            case Surface.ROTATION_180:
                result = 180;
                break;
            case Surface.ROTATION_270:
                result = 270;
                break;
        }

        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + result) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - result + 360) % 360;
        }
        return result;
    }

    /**
     * Returns the 480p camcorder profile.
     *
     * @return the 480p camcorder profile.
     */
    private CamcorderProfile getMediaRecorderProfile() throws CameraLivenessProfileNotSupported {
        // A missing profile and any failure while reading it both surface as
        // CameraLivenessProfileNotSupported.
        if (!android.media.CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
            throw new CameraLivenessProfileNotSupported();
        }
        try {
            return CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
        } catch (Throwable exception) {
            throw new CameraLivenessProfileNotSupported();
        }
    }

    /**
     * Called when autofocus completes.
     *
     * @param callback
     *         the callback passed to capturePhoto
     * @param camera
     *         the camera on which autofocusing happens
     * @param success
     *         indicate success of the auto-focus call
     * @param unused
     *         the same camera as the {@code camera} field, passed from autofocus function
     */
    private void onAutoFocusComplete(CaptureCallback callback, Camera camera, boolean success, Camera unused) {
        if (!success) {
            callback.onFocusFailed();
        }
        // The picture is taken whether or not the focus succeeded.
        takePicture(callback, camera);
    }

    /**
     * This method is called from the {@link Camera}.
     *
     * @param callback
     *         the callback passed to capturePhoto
     * @param data
     *         image JPEG data
     * @param camera
     *         the camera that took the picture
     */
    private void onPictureData(CaptureCallback callback, byte[] data, Camera camera) {
        // Cleared before the callback runs, so the callback can start another capture at once.
        capturing.set(false);
        if (callback != null) {
            callback.onPictureTaken(data);
        }
    }

    /**
     * Resumes the preview.
     */
    private void resumePreview() {
        try {
            cameraManager.startPreview();
            cameraManager.setPreviewCallback(this);
            // Also fits the layout to the aspect ratio of the 480p profile.
            updatePreviewSize();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d(TAG, "Exception: " + e.getMessage());
            cameraManager.close();
        }
        cameraManager.setPreviewCallback(this);
    }

    /**
     * Takes a picture immediately.
     */
    private void takePicture(final CaptureCallback callback, Camera camera) {
        capturing.set(true);
        // The shutter and raw callbacks are empty. Only the JPEG callback delivers data, and it
        // clears capturing.
        camera.takePicture(
                () -> {
                }, /*rawCallback=*/ (data, cam) -> {
                }, /*jpegCallback=*/ (data, cam) -> onPictureData(callback, data, cam));
    }

    public boolean isCameraReady() {
        return cameraManager.isReady();
    }

    @Override
    public void onPreviewFrame(byte[] bytes, Camera camera) {
    }

    /**
     * Returns the height in pixels of the camera preview frames.
     *
     * @return the height in pixels of the camera preview frames.
     */
    public int getPreviewHeight() {
        // Live camera parameters come first. The fallback is the size stored in surfaceChanged,
        // which is 0 before any surface change.
        CameraSession session = cameraManager.getSession();
        if (session != null) {
            Camera camera = session.getCamera();
            if (camera != null)
                return camera.getParameters().getPreviewSize().height;
        }
        return previewHeight;
    }

    /**
     * Returns the width in pixels of the camera preview frames.
     *
     * @return the width in pixels of the camera preview frames.
     */
    public int getPreviewWidth() {
        CameraSession session = cameraManager.getSession();
        if (session != null) {
            Camera camera = session.getCamera();
            if (camera != null)
                return camera.getParameters().getPreviewSize().width;
        }
        return previewWidth;
    }

    /**
     * Stops the preview and closes the camera if it is open.
     */
    public void release() {
        // Does nothing unless the camera is open, so a later call from surfaceDestroyed after an
        // earlier release has no effect.
        if (cameraManager.isOpen()) {
            cameraManager.setPreviewCallback(null);
            cameraManager.stopPreview();
            cameraManager.close();
        }
    }

    /**
     * Forzes the camera to switch to the back camera.
     */
    public void useBackCamera() {
        setPreviewCameraId(android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Forzes the camera to switch to the front camera.
     */
    public void useFrontCamera() {
        setPreviewCameraId(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Opens the camera if needed and starts the preview.
     */
    public synchronized void start() {
        // Does nothing while the manager is not ready. An open camera only resumes. A closed one
        // is set up through post, so openPreview runs later on the UI thread instead of inside
        // this call.
        if (!isCameraReady()) {
            return;
        }
        if (cameraManager.isOpen()) {
            resumePreview();
        } else {
            this.post(this::openPreview);
        }
    }

    public void stopPreview() {
        cameraManager.stopPreview();
    }

    /**
     * Selects which camera to use.
     *
     * @param cameraId
     *         The camera id to use.  This can be one of the following: android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK
     *         android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT
     */
    public void setPreviewCameraId(int cameraId) {
        cameraManager.setCameraId(cameraId);
    }

    /**
     * Sets the visibility of the camera preview.
     *
     * @param visible
     *         the visibility of the camera preview.
     */
    public synchronized void setShowPreview(boolean visible) {
        this.cameraManager.setShowPreview(visible);
    }

    public void setTorchEnabled(boolean enabled) {
        if (cameraManager != null) {
            cameraManager.setTorch(enabled);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.holder = surfaceHolder;

        // Returns early until both the surface and the manager's preview size exist. The stored
        // size is the fallback for getPreviewWidth and getPreviewHeight.
        if (surfaceHolder.getSurface() == null) {
            return;
        }
        if (cameraManager.getPreviewSize() == null) {
            return;
        }
        previewWidth = cameraManager.getPreviewSize().x;
        previewHeight = cameraManager.getPreviewSize().y;
        try {
            // Layout errors are only recorded, so a failed resize leaves the view at its old size.
            adjustLayoutAspect();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        try {
            // A failed setup closes the camera, but startPreview is still tried. Its failure is
            // caught and recorded as well.
            cameraManager.setupPreview(surfaceHolder, getWidth(), getHeight(), previewAspectRatio);
        } catch (IOException | RuntimeException ioe) {
            FirebaseCrashlytics.getInstance().recordException(ioe);
            cameraManager.close();
        }
        try {
            cameraManager.startPreview();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d(TAG, "Exception: " + e.getMessage());
            cameraManager.close();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Frees the camera whenever the surface goes away.
        release();
    }

    /**
     * Requests the camera to autofocus, then takePicture.
     *
     * @param callback
     *         camera event listener
     */
    public void capturePhoto(final CaptureCallback callback) {
        // Ignored when there is no session or a capture is already running. capturing is set
        // first, so repeated taps are dropped.
        if (cameraManager != null && cameraManager.getSession() != null && !capturing.get()) {
            capturing.set(true);
            captureCallback = callback;
            Camera camera = cameraManager.getSession().getCamera();

            Camera.Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            int rotation;
            switch (cameraManager.getSession().getFacing()) {
                case BACK:
                    // The rotation is fixed per facing rather than taken from the session's sensor
                    // orientation. The default of 0 is reached only if a new facing is added.
                    rotation = 90;
                    break;
                case FRONT:
                    rotation = 270;
                    break;
                default:
                    rotation = 0;
            }
            parameters.setRotation(rotation);

            // Auto focus mode, where the camera has it, is set before autoFocus is called. A camera
            // without it answers autoFocus at once. The picture is taken from the completion
            // callback of autoFocus.
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            callback.onCaptureStarted();
            camera.autoFocus((success, c) -> onAutoFocusComplete(callback, camera, success, c));
        }
    }

    public void updatePreviewSize() {
        try {
            CamcorderProfile cp = getMediaRecorderProfile();
            // Example: a 720x480 profile gives 480 / 720 ≈ 0.667. Without the profile, the ratio
            // keeps its earlier value (null at first) and the layout is left unchanged.
            previewAspectRatio = cp.videoFrameHeight / (float) cp.videoFrameWidth;
            adjustLayoutAspect();
        } catch (CameraLivenessProfileNotSupported e) {
            e.printStackTrace();
        }
    }

    /**
     * onCaptureStarted comes first. onPictureTaken delivers the JPEG bytes and follows any
     * onFocusFailed.
     */
    public interface CaptureCallback {

        void onCaptureStarted();

        void onFocusFailed();

        void onPictureTaken(final byte[] jpegData);
    }
}
