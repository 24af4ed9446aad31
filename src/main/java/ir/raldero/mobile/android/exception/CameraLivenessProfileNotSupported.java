package ir.raldero.mobile.android.exception;

/**
 * The device has no camcorder profile the liveness recording can use.
 */
public class CameraLivenessProfileNotSupported extends Exception {
}
