package ir.raldero.mobile.android.camera.facedetector;

/**
 * Receives where the detected face lies relative to the overlay's frame.
 */
public interface FaceStateListener {

    enum FaceState {
        NO_FACE, OUT_OF_RECT, FAR, IN_RECT
    }

    void onFaceStateChanged(FaceState state);

    void showInternalError(Throwable error);
}
