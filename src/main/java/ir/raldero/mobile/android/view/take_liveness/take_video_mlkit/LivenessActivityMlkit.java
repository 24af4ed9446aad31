/*
 * Shows a face-detecting camera preview and records a five-second video each time the detector
 * reports an event. onCreate binds the preview and overlay views, attaches a face detection
 * processor to a camera controller, and prepares a countdown timer. onResume rebuilds the
 * processor and starts the preview. This activity is the processor's FaceDetectionListener: an
 * event enables detection prefs, starts recording and starts the timer, and the timer's finish
 * stops recording and disables the prefs again. onDestroy releases the controller.
 */
package ir.raldero.mobile.android.view.take_liveness.take_video_mlkit;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.mlkit.vision.face.FaceDetectorOptions;

import ir.raldero.mobile.android.camera.CameraSource;
import ir.raldero.mobile.android.camera.facedetector.FaceDetectionListener;
import ir.raldero.mobile.android.camera.facedetector.FaceDetectorProcessor;

import vision.util.FaceDetectorPrefs;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.mlkit.component.CameraSourcePreview;
import ir.raldero.mobile.android.mlkit.component.GraphicOverlay;

import java.io.IOException;

public class LivenessActivityMlkit extends AppCompatActivity implements FaceDetectionListener {

    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;

    /**
     * Replaced on every startProcessor call and handed this activity as its first constructor
     * argument, which is how detection events reach onDetectionEvent.
     */
    FaceDetectorProcessor processor;

    /*
     * Controls the behavior of the camera
     */
    private CameraSource cameraSource = null;


    /**
     * Created in onCreate, so onPause's cancel and onDetectionEvent's start both depend on
     * onCreate having run.
     */
    CountDownTimer recordingTimer;

    /**
     * The controller is created only when null. startCameraSource sets it to null after an
     * IOException, so the next resume builds a fresh one. If building the options or the processor
     * throws, the error is logged and shown in a long toast, and the frame processor set earlier
     * stays attached.
     */
    private void startProcessor() {
        if (cameraSource == null)
            cameraSource = new CameraSource(this, graphicOverlay);


        try {
            Log.i("LivePreviewActivity", "Using Face Detector Processor");
            FaceDetectorOptions faceDetectorOptions = FaceDetectorPrefs.createFaceDetectorOptions(this);
            processor = new FaceDetectorProcessor(this, faceDetectorOptions);
            cameraSource.setFrameProcessor(processor);
        } catch (Exception e) {
            Log.e("LivePreviewActivity", "Can not create image processor: ", e);
            Toast.makeText(
                    getApplicationContext(),
                    "Can not create image processor: " + e.getMessage(),
                    Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Does nothing while the controller is null. A null preview or overlay is only logged before
     * start is attempted.
     */
    private void startCameraSource() {
        if (cameraSource != null) {
            try {
                if (preview == null)
                    Log.d("LivePreviewActivity", "resume: Preview is null");

                if (graphicOverlay == null)
                    Log.d("LivePreviewActivity", "resume: graphOverlay is null");

                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                // Dropping the controller lets startProcessor create a new one on the next resume.
                // Exceptions other than IOException keep the current controller.
                Log.e("LivePreviewActivity", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The event's contents are ignored. Recording starts before the timer so that the five seconds
     * are counted from the start of recording.
     */
    @Override
    public void onDetectionEvent(FaceDetectionListener.Event event) {
        FaceDetectorPrefs.setEnabled(true);
        cameraSource.startRecording();
        recordingTimer.start();
    }

    @Override
    public void onError(Throwable throwable) {

    }

    @Override
    public Context getListenerContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_liveness_video_mlkit);

        preview = findViewById(R.id.cameraView);

        graphicOverlay = findViewById(R.id.graphic_overlay);

        startProcessor();

        // Runs for 5000 ms and ticks every 1000 ms. onTick is empty, so only onFinish matters:
        // recording stops and detection prefs are disabled five seconds after the timer starts.
        recordingTimer = new CountDownTimer(5000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                cameraSource.stopRecording();
                FaceDetectorPrefs.setEnabled(false);
                Toast.makeText(LivenessActivityMlkit.this, "recording finished", Toast.LENGTH_SHORT).show();

            }
        };

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraSource != null) {
            cameraSource.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            preview.stop();
        }
        // Stopping the preview ends the recording, so its timer stops too; the next detection
        // event after onResume starts both again.
        recordingTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("LivePreviewActivity", "onResume");
        // The processor is rebuilt before the preview restarts. onPause stops the preview and the
        // recording timer, and only onDestroy releases the controller.
        startProcessor();
        startCameraSource();
    }

}
