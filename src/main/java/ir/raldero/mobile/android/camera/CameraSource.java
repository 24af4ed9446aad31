/*
 * Wraps the android.hardware.Camera API and shares one open camera between a live preview,
 * per-frame face detection and a MediaRecorder. start sets the fields camera, surfaceHolder,
 * previewWidth, previewHeight and rotation; onPreviewFrame, startRecording and the recorder all
 * read them. Calls go in the order start, then any number of startRecording and stopRecording
 * pairs, then stop or release. Every method that touches this state is synchronized on the
 * instance, so preview callbacks and control calls never interleave.
 */
package ir.raldero.mobile.android.camera;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import ir.raldero.mobile.android.camera.facedetector.FaceDetectorProcessor;
import ir.raldero.mobile.android.mlkit.component.GraphicOverlay;

import java.io.File;
import java.io.IOException;
import java.util.List;

import vision.camera.CameraSizes;
import vision.util.FaceDetectorPrefs;

/**
 * Opens the front camera (or the first one), shows its preview on a surface, hands every preview
 * frame (NV21) to the frame processor, and records the camera to a video file in the cache dir.
 */
public class CameraSource {

    private static final String TAG = "CameraSource";
    public static final String VIDEO_FILE_NAME = "liveness_video.mp4";
    private static final int DEFAULT_PREVIEW_WIDTH = 640;
    private static final int DEFAULT_PREVIEW_HEIGHT = 480;

    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    /**
     * Fixed at construction, so every recording writes to the same cache file.
     */
    private final File videoFile;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private FaceDetectorProcessor frameProcessor;
    private MediaRecorder mediaRecorder;
    private int previewWidth;
    private int previewHeight;
    /** The clockwise turn that makes a frame upright. */
    private int rotation;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
        this.graphicOverlay = graphicOverlay;
        this.videoFile = new File(activity.getCacheDir(), VIDEO_FILE_NAME);
    }

    /**
     * Replaces the frame processor; the one set before is stopped.
     */
    public synchronized void setFrameProcessor(FaceDetectorProcessor processor) {
        if (frameProcessor != null) {
            frameProcessor.stop();
        }
        frameProcessor = processor;
    }

    /**
     * Opens the camera and starts its preview on the holder's surface. Does nothing if it is
     * already open.
     */
    public synchronized void start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return;
        }
        // If the device has no front-facing camera, this falls back to camera id 0.
        int cameraId = getFrontCameraId();
        Camera.CameraInfo info = new Camera.CameraInfo();
        // info supplies the facing and the sensor orientation that the size choice and the
        // rotation math below need.
        Camera.getCameraInfo(cameraId, info);
        // If Camera.open throws, the camera field stays null, so a later start tries again.
        camera = Camera.open(cameraId);

        Camera.Parameters parameters = camera.getParameters();
        int[] size = choosePreviewSize(parameters, info.facing);
        parameters.setPreviewSize(size[0], size[1]);
        // NV21 matches the IMAGE_FORMAT_NV21 that FaceDetectorProcessor passes to InputImage.
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous-video focus is set only when the camera lists it, because setParameters can
        // reject an unsupported mode.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        }
        camera.setParameters(parameters);
        // The size is read back from the camera so the stored width and height are the ones the
        // frames and the recording actually use.
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;

        // Front: with sensor 270 and display 90, rotation is (270+90)%360 = 0 and the display
        // orientation is 0. With sensor 270 and display 0, rotation is 270 and the display
        // orientation is (360-270)%360 = 90, which makes up for the mirrored front image. Back:
        // with sensor 90 and display 0, both values are 90.
        int degrees = getDisplayRotationDegrees();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (info.orientation + degrees) % 360;
            camera.setDisplayOrientation((360 - rotation) % 360);
        } else {
            rotation = (info.orientation - degrees + 360) % 360;
            camera.setDisplayOrientation(rotation);
        }

        // Kept so startRecording can give the recorder the same surface.
        surfaceHolder = holder;
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(this::onPreviewFrame);
        camera.startPreview();
    }

    /**
     * Stops any recording and the preview, and frees the camera. start opens it again.
     */
    public synchronized void stop() {
        // This must run before the camera field is nulled, because releaseRecorder calls
        // camera.lock().
        stopRecording();
        if (camera != null) {
            // The callback is cleared first so that no frame reaches the processor while the
            // camera shuts down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        surfaceHolder = null;
    }

    /**
     * Stops the camera and the frame processor.
     */
    public synchronized void release() {
        // After release, frames are processed again only once setFrameProcessor supplies a new
        // processor.
        stop();
        if (frameProcessor != null) {
            frameProcessor.stop();
            frameProcessor = null;
        }
    }

    /**
     * Records the camera into getVideoPath(), replacing an earlier video. Does nothing while the
     * camera is closed or already recording.
     */
    public synchronized void startRecording() {
        // Rule kept here: mediaRecorder is non-null only while the camera is open, since stop
        // clears the recorder before it frees the camera.
        if (camera == null || mediaRecorder != null) {
            return;
        }
        // The camera must be unlocked before MediaRecorder.setCamera can use it. releaseRecorder
        // locks it again.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        // MediaRecorder needs this order: source, then output format, then encoder and the
        // remaining settings.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // The recording uses the same size as the preview frames.
        mediaRecorder.setVideoSize(previewWidth, previewHeight);
        // rotation is written as an orientation hint, so players show the video upright.
        mediaRecorder.setOrientationHint(rotation);
        mediaRecorder.setOutputFile(videoFile.getAbsolutePath());
        if (surfaceHolder != null && surfaceHolder.getSurface() != null) {
            mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
        }
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Unable to start recording", e);
            releaseRecorder();
        }
    }

    /**
     * Ends the recording, if one runs, and gives the camera back to the preview.
     */
    public synchronized void stopRecording() {
        if (mediaRecorder == null) {
            return;
        }
        try {
            // MediaRecorder.stop throws when no data was written, for example if it is stopped
            // right after starting. The error is logged and cleanup still runs.
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "Recording stopped without data", e);
        }
        releaseRecorder();
    }

    public File getVideoPath() {
        return videoFile;
    }

    /**
     * Needs a non-null mediaRecorder and camera. Both callers make sure of that.
     */
    private void releaseRecorder() {
        mediaRecorder.release();
        mediaRecorder = null;
        camera.lock();
    }

    /**
     * Being synchronized, a frame is never handed to a processor that setFrameProcessor or release
     * is replacing at the same moment.
     */
    private synchronized void onPreviewFrame(byte[] data, Camera camera) {
        if (frameProcessor != null && data != null) {
            frameProcessor.process(data, previewWidth, previewHeight, rotation, graphicOverlay);
        }
    }

    private static int getFrontCameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return id;
            }
        }
        return 0;
    }

    /**
     * The size stored in the preferences for this camera, else the supported size nearest to
     * 640x480.
     */
    private int[] choosePreviewSize(Camera.Parameters parameters, int facing) {
        // Any facing other than front is looked up as back.
        CameraSizes sizes = FaceDetectorPrefs.getCameraSizes(activity,
                facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (sizes != null && sizes.getPreviewSize() != null) {
            return new int[]{sizes.getPreviewSize().getWidth(), sizes.getPreviewSize().getHeight()};
        }
        int[] best = {DEFAULT_PREVIEW_WIDTH, DEFAULT_PREVIEW_HEIGHT};
        List<Camera.Size> supported = parameters.getSupportedPreviewSizes();
        if (supported != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size s : supported) {
                // The gap is the sum of the width and height differences: 640x480 gives 0, 720x480
                // gives 80, 800x600 gives 280. Because the test is a strict less-than, the first
                // size wins a tie. With a null list, 640x480 is returned without any check.
                int diff = Math.abs(s.width - DEFAULT_PREVIEW_WIDTH) + Math.abs(s.height - DEFAULT_PREVIEW_HEIGHT);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = new int[]{s.width, s.height};
                }
            }
        }
        return best;
    }

    private int getDisplayRotationDegrees() {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
