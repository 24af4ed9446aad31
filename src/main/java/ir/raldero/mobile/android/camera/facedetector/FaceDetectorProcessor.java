/*
 * Turns camera frames into state-change callbacks. process skips frames while FaceDetectorPrefs
 * reports recording, works out the upright image rect, takes the overlay rect and queues
 * asynchronous ML Kit detection. onFaces then classifies the first face into a FaceState and a
 * PoseState and notifies only when a state differs from the last one. Each public constructor sets
 * one listener and leaves the other two null; errors go to whichever listener is set. After stop
 * closes the detector, process can no longer be used.
 */
package ir.raldero.mobile.android.camera.facedetector;

import android.graphics.Rect;

import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import ir.raldero.mobile.android.camera.facedetector.FaceStateListener.FaceState;
import ir.raldero.mobile.android.camera.facedetector.PoseStateListener.PoseState;
import ir.raldero.mobile.android.mlkit.component.GraphicOverlay;

import java.util.List;

import vision.util.FaceDetectorPrefs;
import vision.util.VisionImageUtil;

/**
 * Runs the face detector on each camera frame and tells its listener when the result changes:
 * the face state (in the overlay's frame, too far, outside it, none), the head direction, or a
 * detection event when the face comes into the frame. Frames that arrive while a recording runs
 * are skipped.
 */
public class FaceDetectorProcessor {

    /** Head angle, in degrees, from which the head counts as turned. */
    private static final float TURN_ANGLE = 20f;

    private final FaceDetector detector;
    private FaceStateListener faceStateListener;
    private PoseStateListener poseStateListener;
    private FaceDetectionListener detectionListener;
    /**
     * Both last states start as null, and the getters never return null, so the first result is
     * always reported.
     */
    private FaceState lastFaceState;
    private PoseState lastPoseState;

    public FaceDetectorProcessor(FaceStateListener listener, FaceDetectorOptions options) {
        this(options);
        faceStateListener = listener;
    }

    public FaceDetectorProcessor(PoseStateListener listener, FaceDetectorOptions options) {
        this(options);
        poseStateListener = listener;
    }

    public FaceDetectorProcessor(FaceDetectionListener listener, FaceDetectorOptions options) {
        this(options);
        detectionListener = listener;
    }

    private FaceDetectorProcessor(FaceDetectorOptions options) {
        detector = FaceDetection.getClient(options);
    }

    /**
     * @param rotation the clockwise turn that makes the frame upright
     */
    public void process(byte[] nv21, int width, int height, int rotation, GraphicOverlay overlay) {
        if (FaceDetectorPrefs.isRecording()) {
            return;
        }
        // Width and height swap for a quarter turn: 640x480 at rotation 90 becomes 480x640, the
        // upright frame the face boxes refer to.
        Rect imageRect = rotation % 180 == 0 ? new Rect(0, 0, width, height) : new Rect(0, 0, height, width);
        // The overlay rect is taken now, so the result is checked against the overlay's size when
        // the frame arrived.
        Rect previewRect = overlay.getPreviewRect();
        detector.process(InputImage.fromByteArray(nv21, width, height, rotation, InputImage.IMAGE_FORMAT_NV21))
                .addOnSuccessListener(faces -> onFaces(faces, imageRect, previewRect))
                .addOnFailureListener(this::onError);
    }

    public void stop() {
        detector.close();
    }

    private void onFaces(List<Face> faces, Rect imageRect, Rect previewRect) {
        // Only the first face counts. An empty list yields NO_FACE and UNKNOWN.
        Face face = faces.isEmpty() ? null : faces.get(0);
        FaceState faceState = getFaceState(face, imageRect, previewRect);
        if (faceState != lastFaceState) {
            lastFaceState = faceState;
            if (faceStateListener != null) {
                faceStateListener.onFaceStateChanged(faceState);
            }
            // The event fires only on the change into IN_RECT, so a face that stays in frame fires
            // once, and leaving and coming back fires again.
            if (detectionListener != null && faceState == FaceState.IN_RECT) {
                detectionListener.onDetectionEvent(FaceDetectionListener.Event.FACE_IN_RECT);
            }
        }
        PoseState poseState = getPoseState(face);
        if (poseState != lastPoseState) {
            lastPoseState = poseState;
            if (poseStateListener != null) {
                poseStateListener.onPoseStateChanged(poseState);
            }
        }
    }

    private static FaceState getFaceState(Face face, Rect imageRect, Rect previewRect) {
        if (face == null) {
            return FaceState.NO_FACE;
        }
        Rect box = face.getBoundingBox();
        if (VisionImageUtil.isFaceInFrame(box, imageRect, previewRect)) {
            return FaceState.IN_RECT;
        }
        // Checked only after the in-frame test fails: a box shorter than the minimum rect means
        // FAR, anything else is OUT_OF_RECT.
        if (box.height() < VisionImageUtil.computeMinRect(imageRect, previewRect).height()) {
            return FaceState.FAR;
        }
        return FaceState.OUT_OF_RECT;
    }

    private static PoseState getPoseState(Face face) {
        if (face == null) {
            return PoseState.UNKNOWN;
        }
        float yaw = face.getHeadEulerAngleY();
        float pitch = face.getHeadEulerAngleX();
        // Yaw 25 and pitch 10 give a larger angle of 25, which is at least 20, so the head is
        // turned. Yaw leads and is positive, so the result is LEFT. Yaw 10 and pitch -30 give
        // DOWN. Equal sizes go to yaw, and exactly 20 is not STRAIGHT.
        if (Math.max(Math.abs(yaw), Math.abs(pitch)) < TURN_ANGLE) {
            return PoseState.STRAIGHT;
        }
        if (Math.abs(yaw) >= Math.abs(pitch)) {
            return yaw > 0 ? PoseState.LEFT : PoseState.RIGHT;
        }
        return pitch > 0 ? PoseState.UP : PoseState.DOWN;
    }

    private void onError(Throwable error) {
        if (faceStateListener != null) {
            faceStateListener.showInternalError(error);
        }
        if (poseStateListener != null) {
            poseStateListener.onError(error);
        }
        if (detectionListener != null) {
            detectionListener.onError(error);
        }
    }
}
