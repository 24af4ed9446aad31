/*
 * Camera directions; the order matters, because CameraOpener looks values up by the platform's
 * facing index.
 */
package ir.raldero.mobile.android.util.camera.select;

public enum CameraFacing
{
    BACK,
    FRONT
}
