/*
 * Records a short liveness video once a face is held in the on-screen frame. The activity passes
 * itself to FaceDetectorProcessor as the FaceStateListener, and in onFaceStateChanged an IN_RECT
 * state runs a 2-second progress fill. When the fill ends, recording starts along with a 5-second
 * countdown, and the video path goes to presenter.uploadVideo when the countdown finishes. Any
 * other state cancels a fill that has not finished. FaceDetectorPrefs' recording flag is set and
 * cleared in step with cameraSource recording. The camera is released on pause and started again
 * only through restartDetection. The result screen is opened with request code 123, and the result
 * it returns either finishes this screen or asks for a new upload link.
 */
package ir.raldero.mobile.android.view.take_liveness.take_video;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.mlkit.vision.face.FaceDetectorOptions;

import dmax.dialog.SpotsDialog;

import ir.raldero.mobile.android.R;
import app.ui.base.BaseActivity;
import ir.raldero.mobile.android.camera.CameraSource;
import ir.raldero.mobile.android.camera.facedetector.FaceDetectorProcessor;
import ir.raldero.mobile.android.camera.facedetector.FaceStateListener;
import ir.raldero.mobile.android.camera.facedetector.FaceStateListener.FaceState;
import vision.util.FaceDetectorPrefs;
import app.ui.binding.TakeLivenessVideoBinding;
import app.ui.binding.TutorialTakeLivenessVideoBinding;
import app.identity.presenter.LivenessVideoPresenter;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.view.take_liveness.select_liveness_picture_result.SelectLivenessPictureResultActivity;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TakeLivenessVideoMlkit
        extends BaseActivity
        implements TakeLivenessView, FaceStateListener {

    /**
     * Used both for the runtime request and for the permanently-denied check.
     */
    private static final String[] cameraPermissions = {Manifest.permission.CAMERA};
    TakeLivenessVideoBinding binding;
    LivenessVideoPresenter presenter;
    AlertDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.binding = TakeLivenessVideoBinding.inflate(getLayoutInflater());
        // Only logs the overlay's bounds; it does not change the layout.
        binding.overlayFrame.addOnLayoutChangeListener((view, l, t, r, b, ol, ot, or, ob) -> {
            Log.d("TestOverlay", "width: " + (r - l) + " ,height: " + (b - t));
            Log.d("TestOverlay", "rect : " + l + t + r + b);
        });
        setContentView(binding.getRoot());

        // The capture button is the only indicator; it is hidden at the end of onCreate and shown
        // when the fill completes.
        indicatorViews = new View[]{
                binding.btnCapture
        };

        // Creates the camera source and processor but does not start the camera; startCameraSource
        // runs only from restartDetection.
        createProcessor();

        this.countdownTimer = new CountDownTimer(5000, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds to the nearest second, so 4300 ms left shows 00:04 and 4600 ms shows
                // 00:05; values below 10 get a leading zero.
                int seconds = Math.round(millisUntilFinished / 1000f);
                String secondText = (seconds < 10 ? "0" : "") + seconds;
                String timerText = "00:" + secondText;
                binding.txtTimer.setText(timerText);
            }

            @Override
            public void onFinish() {
                binding.txtTimer.setText("00:00");
                // Recording is stopped and the flag cleared before the path is read for upload.
                TakeLivenessVideoMlkit.this.cameraSource.stopRecording();
                FaceDetectorPrefs.setRecording(false);
                presenter.uploadVideo(cameraSource.getVideoPath());
            }
        };


        setPresenter(new LivenessVideoPresenter(this));
        presenter.release();

        // Runtime requests exist only from API 23; the grant result then drives the flow in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(cameraPermissions, 1234);
        }

        hideIndicators();
    }

    // Camera
    private CameraSource cameraSource = null;

    private void startCameraSource() {
        // Does nothing without a source. An IOException releases and drops the source so
        // createProcessor builds a new one; any other exception is only printed and the source is
        // kept.
        if (cameraSource != null) {
            try {
                binding.cameraView.start(cameraSource, binding.graphicOverlay);
            } catch (IOException e) {
                Log.e("LivePreviewActivity", "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void restartDetection() {
        // Recreate the entire processor
        createProcessor();
        // Resume camera
        startCameraSource();
    }

    @Override
    public void releaseCamera() {
        // The preview stops first, then recording and its flag, then the source is stopped,
        // released and dropped.
        binding.cameraView.stop();
        if (cameraSource != null) {
            cameraSource.stopRecording();
            FaceDetectorPrefs.setRecording(false);
            cameraSource.stop();
            cameraSource.release();
            cameraSource = null;
        }
    }

    private void showPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dialog dialog = DialogUtils.createConfirmDialog(
                    this,
                    getString(R.string.common_camera_permission_message),
                    this::onPermissionDialogOk,
                    this::onPermissionDialogCancel
            );
            // Not cancelable, so the user must choose OK, which retries or opens settings, or
            // cancel, which finishes the screen.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void createProcessor() {
        // An existing source is reused, but a new processor replaces the old one on every call.
        if (cameraSource == null) {
            cameraSource = new CameraSource(this, binding.graphicOverlay);
        }
        try {
            Log.i("LivePreviewActivity", "Using Face Detector Processor");
            FaceDetectorOptions options = FaceDetectorPrefs
                    .createFaceDetectorOptions(this);
            processor = new FaceDetectorProcessor(this, options);
            cameraSource.setFrameProcessor(processor);
        } catch (Exception e) {
            // On failure the error is only logged and shown as a toast; the source keeps whatever
            // processor it had.
            Log.e("LivePreviewActivity", "Can not create image processor: ", e);
            Toast.makeText(
                    getApplicationContext(), "Can not create image processor: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private AlertDialog buildLoadingDialog() {
        return new SpotsDialog(
                this,
                false,
                null);
    }


    private void onPermissionDialogOk(DialogInterface dialog, int whichButton) {
        // If the camera was permanently denied, this opens the app's settings page and closes the
        // screen; otherwise it asks again. The dialog is dismissed in both cases.
        if (pub.devrel.easypermissions.EasyPermissions.somePermissionPermanentlyDenied(this, Arrays.asList(cameraPermissions))) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            finish();
        }
        else {
            requestPermissions(cameraPermissions, 1234);
        }

        dialog.dismiss();

    }

    private void onPermissionDialogCancel(DialogInterface dialog, int whichButton) {
        finish();
    }


    private void updateProgress(ValueAnimator valueAnimator) {
        // The animator yields ints from 0 to 100, which fill the progress bar directly.
        int value = (int) valueAnimator.getAnimatedValue();
        binding.progressFaceDetection.setProgress(value);
    }


    FaceDetectorProcessor processor;
    CountDownTimer countdownTimer;

    @Override
    protected void setupToolbar() {

    }

    @Override
    public Context asContext() {
        return this;
    }

    public void setPresenter(LivenessVideoPresenter presenter) {
        this.presenter = presenter;
    }


    View[] indicatorViews;

    public void showIndicators() {
        for (View indicator : indicatorViews) {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideIndicators() {
        for (View indicator : indicatorViews) {
            indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void showErrorDialog(String message, Runnable onDismiss) {
        LinearLayout errorLayout = new LinearLayout(this);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.dialog_error, errorLayout, true);
        androidx.appcompat.app.AlertDialog dialog = DialogUtils
                .createViewDialog(errorLayout);

        // OK clears the flag and runs the callback itself, so the dismiss listener skips it; any
        // other dismissal leaves the flag set and the listener runs it.
        final AtomicBoolean runOnDismiss = new AtomicBoolean(true);

        errorLayout.findViewById(R.id.btnOk)
                .setOnClickListener((v) -> {
                    dialog.dismiss();
                    runOnDismiss.set(false);
                    if (onDismiss != null)
                        onDismiss.run();
                });

        TextView dialogMessage = errorLayout.findViewById(R.id.txtMessage);
        dialogMessage.setText(message);

        dialog.setOnDismissListener(dismissedDialog -> {
            if (runOnDismiss.get()) {
                if (onDismiss != null)
                    onDismiss.run();
            }
        });
        dialog.show();
    }

    @Override
    public void showLinkError(String message, Runnable onCancel, Runnable onOk) {
        LinearLayout errorLayout = new LinearLayout(this);
        errorLayout.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater layoutInflater = getLayoutInflater();
        layoutInflater.inflate(R.layout.dialog_liveness_link_error, errorLayout, true);
        androidx.appcompat.app.AlertDialog dialog = DialogUtils
                .createViewDialog(errorLayout);
        // Not cancelable, so only OK or Cancel closes it, each running its own callback when one
        // is given.
        dialog.setCancelable(false);

        View okButton = errorLayout.findViewById(R.id.btnOk);
        okButton.setOnClickListener((v) -> {
            dialog.dismiss();
            if (onOk != null)
                onOk.run();
        });

        View cancelButton = errorLayout.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener((v) -> {
            dialog.dismiss();
            if (onCancel != null)
                onCancel.run();
        });

        TextView dialogMessage = errorLayout.findViewById(R.id.txtMessage);
        dialogMessage.setText(message);

        dialog.show();
    }

    @Override
    public void openResultScreen(List<String> images) {
        // 123 is the request code that onActivityResult matches.
        startActivityForResult(new Intent(this, SelectLivenessPictureResultActivity.class), 123);
    }

    @Override
    public void showLoading(boolean show) {
        // Nothing is shown for a finishing screen; the dialog is built on first use and reused.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = buildLoadingDialog();
        }

        if (show) {
            loadingDialog.show();
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setLoadingWithMessage(boolean show, String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = buildLoadingDialog();
        }

        if (show) {
            loadingDialog.show();
            loadingDialog.setMessage(message);
        } else {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onFaceStateChanged(FaceState state) {
        Log.d("TestRecorder", "Started recording");

        // The recording icon is visible only while the face is in the frame.
        binding.imgRecording.setVisibility(state == FaceState.IN_RECT ? View.VISIBLE : View.INVISIBLE);

        int color = state == FaceState.IN_RECT
                ? 0xFF00EBAB
                : 0xFF2DB5BD;

        // The outline drawable is created and tinted again on every state change, with one tint
        // for IN_RECT and another for all other states.
        VectorDrawableCompat face = VectorDrawableCompat.create(getResources(), R.drawable.ic_face_outline, getTheme());
        if (face != null) {
            androidx.core.graphics.drawable.DrawableCompat.setTint(face, color);
            binding.overlayFrameDashes.setImageDrawable(face);
        }


        if (state == FaceState.IN_RECT) {
            // Only one fill runs at a time, so repeated IN_RECT reports during the 2 seconds do
            // not restart it. Once the fill ends, leaving the frame no longer stops the recording
            // or the countdown.
            if (this.progressAnimator == null) {
                this.progressAnimator = ValueAnimator.ofInt(0, 100);
                this.progressAnimator.addUpdateListener(this::updateProgress);
                this.progressAnimator.setDuration(2000);
                this.progressAnimator.setInterpolator(new LinearInterpolator());
                this.progressAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        TakeLivenessVideoMlkit.this.progressAnimator = null;
                        TakeLivenessVideoMlkit.this.showIndicators();
                        FaceDetectorPrefs.setRecording(true);
                        TakeLivenessVideoMlkit.this.cameraSource.startRecording();

                        TakeLivenessVideoMlkit.this.countdownTimer.start();
                    }
                });
                this.progressAnimator.start();
            }
        } else {
            // Listeners are removed before cancel because cancelling an animator also calls
            // onAnimationEnd, which would start recording.
            binding.progressFaceDetection.setProgress(0);
            if (this.progressAnimator != null) {
                this.progressAnimator.removeAllListeners();
                this.progressAnimator.cancel();
                this.progressAnimator = null;
            }

        }

        // FAR gets its own prompt; every other state gets the second one.
        if (state == FaceState.FAR) {
            binding.txtInfo.setText("\u0635\u0648\u0631\u062a \u062e\u0648\u062f \u0631\u0627 \u0646\u0632\u062f\u06cc\u06a9\u200c\u062a\u0631 \u0628\u06af\u06cc\u0631\u06cc\u062f");
        } else {
            binding.txtInfo.setText("\u0635\u0648\u0631\u062a \u062e\u0648\u062f \u0631\u0627 \u062f\u0631 \u06a9\u0627\u062f\u0631 \u0628\u0627\u0644\u0627 \u0642\u0631\u0627\u0631 \u062f\u0647\u06cc\u062f");
        }
    }

    ValueAnimator progressAnimator;

    @Override
    public void showInternalError(Throwable error) {
        String message = "\u062e\u0637\u0627\u06cc \u062f\u0627\u062e\u0644\u06cc \u0628\u0631\u0646\u0627\u0645\u0647";
        // Dismissing the dialog in any way finishes the screen.
        showErrorDialog(message, this::finish);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            switch (resultCode) {
                // RESULT_OK is passed on and closes the screen; any other result asks the
                // presenter for a new upload link.
                case Activity.RESULT_OK: {
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
                }
                default: {
                    this.presenter.getUploadLink();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume, including the first one after onCreate.
        this.presenter.showNextStep();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and restarted only through restartDetection. The
        // fill and the countdown stop with it; a face held in the frame after that starts both
        // again.
        releaseCamera();
        countdownTimer.cancel();
        // NO_FACE takes the non-IN_RECT branch, so the bar goes back to 0 and a pending fill is
        // dropped before it can start recording.
        onFaceStateChanged(FaceState.NO_FACE);
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 1234 matches both permission requests; a grant asks for an upload link, while a
            // denial or an empty result shows the explanation dialog.
            case 1234: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    presenter.getUploadLink();

                } else {
                    showPermissionDialog();
                }
                return;
            }
        }
    }


    private void onHelpDialogDismissed(DialogInterface dialog) {
        // However the tutorial is closed, the processor is rebuilt and the camera starts.
        restartDetection();
    }

    @Override
    public void showFaceHelpDialog() {
        TutorialTakeLivenessVideoBinding tutorialBinding = TutorialTakeLivenessVideoBinding.inflate(getLayoutInflater());
        Dialog tutorialDialog = DialogUtils.createFullScreenDialog(tutorialBinding.getRoot());
        tutorialDialog.setOnDismissListener(this::onHelpDialogDismissed);

        tutorialBinding.actionBar.txtTitle.setText("\u062a\u0634\u062e\u06cc\u0635 \u0686\u0647\u0631\u0647");
        tutorialBinding.btnOk.setOnClickListener((v) -> tutorialDialog.dismiss());
        tutorialBinding.actionBar.imgActionbarBackButton.setOnClickListener((v) -> tutorialDialog.dismiss());
        tutorialDialog.show();
    }
}
