/*
 * Reads camera sizes and ML Kit face detector settings from the app's default shared preferences,
 * using keys taken from string resources, and holds a process-wide recording flag. The flag is a
 * volatile static, so a value set on one thread is visible to other threads that call isRecording.
 * setEnabled does nothing, and isLiveFaceEnabled returns true for any context.
 * createFaceDetectorOptions builds a new FaceDetectorOptions from the stored values on each call
 * and uses defaults for unset keys.
 */
package vision.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.google.mlkit.vision.face.FaceDetectorOptions;

import ir.raldero.mobile.android.R;

import vision.camera.CameraSizes;

/**
 * Utility class to retrieve shared preferences.
 */
public class FaceDetectorPrefs {


    public static void setEnabled(boolean enabled) {
    }

    private static volatile boolean recording = false;

    /**
     * Marks that a video is being recorded; the face detector skips frames meanwhile.
     */
    public static void setRecording(boolean isRecording) {
        recording = isRecording;
    }

    public static boolean isRecording() {
        return recording;
    }

    public static boolean isLiveFaceEnabled(Context applicationContext) {
        return true;
    }

    // cameraFacing: Camera.CameraInfo.CAMERA_FACING_BACK (rear camera) or CAMERA_FACING_FRONT
    public static CameraSizes getCameraSizes(Context context, int cameraFacing) {
        // Only the back and front values are accepted; anything else throws IllegalArgumentException.
        if (cameraFacing != Camera.CameraInfo.CAMERA_FACING_BACK && cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT) {
            throw new IllegalArgumentException();
        }
        final String previewKey;
        final String pictureKey;
        // The facing value picks either the rear or the front pair of preference keys for the
        // preview and picture sizes.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            previewKey = context.getString(R.string.pref_key_rear_camera_preview_size);
            pictureKey = context.getString(R.string.pref_key_rear_camera_picture_size);
        } else {
            previewKey = context.getString(R.string.pref_key_front_camera_preview_size);
            pictureKey = context.getString(R.string.pref_key_front_camera_picture_size);
        }

        // Any exception while reading or parsing the two stored size strings is caught and returns
        // null instead of a CameraSizes, so callers must handle null.
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            return new CameraSizes(
                    com.google.android.gms.common.images.Size.parseSize(sharedPreferences.getString(previewKey, null)),
                    com.google.android.gms.common.images.Size.parseSize(sharedPreferences.getString(pictureKey, null)));
        } catch (Exception e) {
            return null;
        }
    }


    public static FaceDetectorOptions createFaceDetectorOptions(Context context) {


        // Each mode defaults to its NONE value (FAST for performance) when unset. A stored value
        // that is not an integer throws NumberFormatException, which is not caught here.
        int landmarkMode = getIntPref(context, R.string.pref_key_live_preview_face_detection_landmark_mode, FaceDetectorOptions.LANDMARK_MODE_NONE);
        int contourMode = getIntPref(context, R.string.pref_key_live_preview_face_detection_contour_mode, FaceDetectorOptions.CONTOUR_MODE_NONE);
        int classificationMode = getIntPref(context, R.string.pref_key_live_preview_face_detection_classification_mode, FaceDetectorOptions.CLASSIFICATION_MODE_NONE);
        int performanceMode = getIntPref(context, R.string.pref_key_live_preview_face_detection_performance_mode, FaceDetectorOptions.PERFORMANCE_MODE_FAST);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Face tracking is on unless the preference has been explicitly set to false.
        boolean trackingEnabled = sharedPreferences.getBoolean(context.getString(R.string.pref_key_live_preview_face_detection_face_tracking), true);

        String minFaceSizeStr = sharedPreferences.getString(
                context.getString(
                        R.string.pref_key_live_preview_face_detection_min_face_size), "0.1");
        // The minimum face size is stored as text with a default of "0.1"; a non-numeric value
        // throws NumberFormatException out of this method.
        float minFaceSize = Float.parseFloat(minFaceSizeStr);


        FaceDetectorOptions.Builder optionsBuilder = new FaceDetectorOptions.Builder();
        optionsBuilder.setLandmarkMode(landmarkMode);
        optionsBuilder.setContourMode(contourMode);
        optionsBuilder.setClassificationMode(classificationMode);
        optionsBuilder.setPerformanceMode(performanceMode);
        optionsBuilder.setMinFaceSize(minFaceSize);

        // Tracking is only ever switched on here; the builder is left as it is when the preference
        // is false.
        if (trackingEnabled) {
            optionsBuilder.enableTracking();
        }

        return optionsBuilder.build();
    }

    /**
     * Integer settings are stored as strings, so the default is turned into text and every result
     * is parsed back. For example, a default of 2 is looked up as "2" and returns 2 when the key
     * is unset.
     */
    private static int getIntPref(Context context, int prefKeyId, int defaultValue) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String prefKey = context.getString(prefKeyId);
        return Integer.parseInt(sharedPreferences.getString(prefKey, String.valueOf(defaultValue)));
    }


}
