/*
 * Opens an android.hardware.Camera and returns it in a CameraSession with its id, facing and
 * sensor orientation. A negative id searches for the first back-facing camera and falls back to
 * camera 0 when there is none. A non-negative id is opened only when it is below the camera count.
 * Null comes back when the device has no camera or an explicit id is out of range.
 */
package ir.raldero.mobile.android.util.camera.select;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;

public final class CameraOpener
{

    public static CameraSession open(int cameraId)
    {
        final int numberOfCameras = Camera.getNumberOfCameras();
        if (numberOfCameras == 0)
        {
            return null;
        }

        // Any negative value, not only -1, selects the search.
        final boolean explicitId = cameraId >=0 ;
        CameraInfo info = null;

        if (!explicitId)
        {
            CameraFacing desiredFacing = CameraFacing.BACK;
            int index = 0;
            while (index < numberOfCameras)
            {
                CameraInfo candidate = new CameraInfo();
                Camera.getCameraInfo(index, candidate);
                if (CameraFacing.values()[candidate.facing] == desiredFacing)
                {
                    info = candidate;
                    break;
                }
                index++;
            }
            // stays at numberOfCameras when no back camera was found
            cameraId = index;
        }
        else if (cameraId < numberOfCameras)
        {
            info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
        }

        Camera camera = null;
        if (cameraId < numberOfCameras)
        {
            camera = Camera.open(cameraId);
        }
        else
        {
            // An explicit out-of-range id ends here with camera still null, so no other camera is
            // opened in its place.
            if (!explicitId)
            {
                camera = Camera.open(0);
                cameraId = 0;
                info = new CameraInfo();
                Camera.getCameraInfo(0, info);
            }
        }

        if (camera == null)
        {
            return null;
        }

        return new CameraSession(cameraId, camera, CameraFacing.values()[info.facing], info.orientation);
    }
}
