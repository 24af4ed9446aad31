package ir.raldero.mobile.android.camera.facedetector;

import android.content.Context;

/**
 * Receives an event when a face comes into the overlay's frame.
 */
public interface FaceDetectionListener {

    enum Event {
        FACE_IN_RECT
    }

    void onDetectionEvent(Event event);

    void onError(Throwable throwable);

    Context getListenerContext();
}
