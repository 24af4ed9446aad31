/*
 * Holds an opened camera with its numeric id, facing and sensor orientation in degrees, as
 * CameraOpener builds it; the fields are final, and the id appears only in toString.
 */
package ir.raldero.mobile.android.util.camera.select;

import android.hardware.Camera;

public final class CameraSession
{

    private final int          cameraId;
    private final Camera       camera;
    private final CameraFacing facing;
    private final int          orientation;

    public CameraSession(int cameraId, Camera camera, CameraFacing facing, int orientation)
    {
        this.cameraId = cameraId;
        this.camera = camera;
        this.facing = facing;
        this.orientation = orientation;
    }

    public Camera getCamera()
    {
        return camera;
    }

    public CameraFacing getFacing()
    {
        return facing;
    }

    public int getOrientation()
    {
        return orientation;
    }

    @Override
    public String toString() {
        // Example: id 0, BACK and 90 give "Camera #0 : BACK,90".
        return "Camera #" + cameraId + " : " + facing + "," + orientation;
    }
}
