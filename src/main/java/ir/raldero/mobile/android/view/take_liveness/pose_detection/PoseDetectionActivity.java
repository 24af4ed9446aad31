/*
 * Runs a camera liveness check: the user must turn the face toward a randomly chosen pose and hold
 * it for 3 seconds. Pose updates arrive through onPoseStateChanged, which starts or breaks a
 * 3-second progress animation paired with a beeping CountDownTimer; a non-null progressAnimator
 * marks a hold in progress. When the animation ends uninterrupted, the screen returns RESULT_OK
 * and finishes. The camera is torn down in onPause and rebuilt by restartCamera, which the help
 * dialog's dismissal also calls; BeepPlayer supplies the beeps and is released in onDestroy.
 */
package ir.raldero.mobile.android.view.take_liveness.pose_detection;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.text.HtmlCompat;

import com.google.mlkit.vision.face.FaceDetectorOptions;

import app.ui.base.BaseActivity;
import ir.raldero.mobile.android.camera.CameraSource;
import ir.raldero.mobile.android.camera.facedetector.FaceDetectorProcessor;
import ir.raldero.mobile.android.camera.facedetector.PoseStateListener;
import vision.util.FaceDetectorPrefs;
import app.ui.binding.PoseDetectionBinding;
import app.ui.binding.TutorialTakeLivenessVideoBinding;
import app.identity.presenter.BeepPlayer;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.DialogUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class PoseDetectionActivity extends BaseActivity implements PoseDetectionView, PoseStateListener {
    //region CAMERA
    private static final String[] cameraPermissions = new String[]{Manifest.permission.CAMERA};
    //endregion
    PoseDetectionBinding binding;
    BeepPlayer presenter;
    //region CAMERA
    private CameraSource cameraSource = null;
    /**
     * Replaced on every initFaceDetector call, while cameraSource is reused if present.
     */
    FaceDetectorProcessor frameProcessor;
    //endregion
    ValueAnimator progressAnimator;
    View[] hideableViews;
    /**
     * Pose the user must hold; drawn again at random whenever a running hold is broken.
     */
    PoseStateListener.PoseState targetState;
    /**
     * Beeps during a hold; cancelled together with progressAnimator.
     */
    CountDownTimer holdTimer;

    //region Camera
    private void initFaceDetector() {
        // Creates the source only when there is none; releaseCamera nulls it, so the next call
        // after a release builds a fresh one.
        if (cameraSource == null) {
            cameraSource = new CameraSource(this, binding.graphicOverlay);
        }
        try {
            Log.i("LivePreviewActivity", "Using Face Detector Processor");
            FaceDetectorOptions faceDetectorOptions = FaceDetectorPrefs.createFaceDetectorOptions(this);
            frameProcessor = new FaceDetectorProcessor(this, faceDetectorOptions);
            cameraSource.setFrameProcessor(frameProcessor);
        } catch (Exception e) {
            // A failure is reported with a toast and does not close the screen.
            Log.e("LivePreviewActivity", "Can not create image processor: ", e);
            Toast.makeText(
                    getApplicationContext(),
                    "Can not create image processor: " + e.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    private void updateProgress(ValueAnimator animator) {
        // The animator is built with ofInt, so the animated value is a boxed Integer from 0 to
        // 100.
        binding.progressFaceDetection.setProgress((int) animator.getAnimatedValue());
    }

    private void onDialogDismissed(DialogInterface dialogInterface) {
        restartCamera();
    }

    private void startCameraSource() {
        // No source, for example after an IOException dropped it, means there is nothing to start.
        if (cameraSource == null) {
            return;
        }
        try {
            binding.cameraView.start(cameraSource, binding.graphicOverlay);
        } catch (IOException e) {
            Log.e("LivePreviewActivity", "Unable to start camera source.", e);
            // Releases and nulls the broken source so that the next restartCamera creates a new
            // one.
            cameraSource.release();
            cameraSource = null;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure ends the screen through the error dialog.
            onError(e);
        }
    }

    @Override
    public void restartCamera() {
        initFaceDetector();
        startCameraSource();
    }

    public void releaseCamera() {
        // The preview is stopped before the source it shows is released.
        binding.cameraView.stop();
        if (cameraSource != null) {
            cameraSource.stop();
            cameraSource.release();
            cameraSource = null;
        }
    }
    //endregion

    public void showErrorDialog(String message, Runnable onDismiss) {
        // The error layout is inflated into a vertical wrapper that becomes the dialog's content.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.dialog_error, layout, true);
        androidx.appcompat.app.AlertDialog dialog = DialogUtils.createDialog(layout);
        // Cleared once the OK button has run the callback, so the dismiss listener does not run it again.
        AtomicBoolean runOnDismiss = new AtomicBoolean(true);
        layout.findViewById(R.id.btnOk).setOnClickListener(view -> {
            dialog.dismiss();
            runOnDismiss.set(false);
            if (onDismiss != null) {
                onDismiss.run();
            }
        });
        ((TextView) layout.findViewById(R.id.txtMessage)).setText(message);
        dialog.setOnDismissListener(dialogInterface -> {
            if (runOnDismiss.get() && onDismiss != null) {
                onDismiss.run();
            }
        });
        dialog.show();
    }

    @Override
    public void onError(Throwable error) {
        // Fixed internal-error text; once the dialog closes, by OK or otherwise, the activity
        // finishes.
        showErrorDialog("خطای داخلی برنامه", this::finish);
    }

    public void hideViews() {
        for (View view : hideableViews) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDetectionHelp() {
        TutorialTakeLivenessVideoBinding tutorialBinding = TutorialTakeLivenessVideoBinding.inflate(getLayoutInflater());
        Dialog dialog = DialogUtils.createFullScreenDialog(tutorialBinding.getRoot());
        // Every dismissal of the tutorial, whether by OK or by the action bar back button,
        // restarts the camera.
        dialog.setOnDismissListener(this::onDialogDismissed);
        tutorialBinding.actionBar.txtTitle.setText("تشخیص چهره");
        tutorialBinding.btnOk.setOnClickListener(view -> dialog.dismiss());
        tutorialBinding.actionBar.imgActionbarBackButton.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PoseDetectionBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        hideableViews = new View[]{
                binding.btnCapture,
        };
        initFaceDetector();
        attachPresenter(new BeepPlayer(this));

        // Runtime permission requests exist from API 23; below that, the manifest grant applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions(cameraPermissions, 1234);
        hideViews();
        targetState = PoseStateListener.PoseState.getRandomState();
    }

    @Override
    protected void onPause() {
        releaseCamera();
        // Without the camera the pose is lost, so a running hold is cancelled; after onResume
        // restarts the camera, holding the target starts it again.
        onPoseStateChanged(PoseState.UNKNOWN);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.release();
        super.onDestroy();
    }

    @Override
    public void onPoseStateChanged(PoseStateListener.PoseState poseState) {
        // The prompt names targetState in red through HTML font tags; UNKNOWN, meaning no face,
        // gets a different prompt.
        String text = poseState != PoseState.UNKNOWN ? ("صورت خود را<font color='red'> ۳ ثانیه</font> به سمت <font color='red'>" + targetState.getPersianName() + "</font> نگهدارید") : "صورت خود را در کادر بالا قرار دهید";
        binding.txtInfo.setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_COMPACT), TextView.BufferType.SPANNABLE);
        // One tint while no face is tracked, another once a pose is seen.
        int color = poseState == PoseState.UNKNOWN ? 0xFF2DB5BD : 0xFF00EBAB;
        androidx.vectordrawable.graphics.drawable.VectorDrawableCompat drawable = androidx.vectordrawable.graphics.drawable.VectorDrawableCompat.create(getResources(), R.drawable.ic_face_outline, getTheme());
        if (drawable != null) {
            DrawableCompat.setTint(drawable, color);
            binding.overlayFrameDashes.setImageDrawable(drawable);
        }
        // Any pose other than the target, UNKNOWN included, resets the progress bar.
        if (poseState != targetState) {
            binding.progressFaceDetection.setProgress(0);
            // No hold was running, so there is nothing to cancel and the target stays the same.
            if (progressAnimator == null) return;
            targetState = PoseStateListener.PoseState.getRandomState();
            // Listeners go first because cancel() would otherwise call onAnimationEnd, which
            // reports success and finishes.
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
            progressAnimator = null;
            if (holdTimer != null) {
                holdTimer.cancel();
                holdTimer = null;
            }
            // A broken hold bounces the prompt from 1 to 1.5 and back over a second to draw the
            // eye to the new target.
            ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(binding.txtInfo, TextView.SCALE_X, 1f, 1.5f, 1f);
            ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(binding.txtInfo, TextView.SCALE_Y, 1f, 1.5f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
            animatorSet.setDuration(1000);
            animatorSet.setInterpolator(new BounceInterpolator());
            animatorSet.start();
            return;
        }
        // The target is held while a hold is already running, so the hold continues rather than
        // restarting from zero.
        if (progressAnimator != null) return;
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.addUpdateListener(this::updateProgress);
        progressAnimator.setDuration(3000);
        progressAnimator.setInterpolator(new LinearInterpolator());
        // Beeps about every 500 ms across the 3 s and once more at the end, alongside the progress
        // bar.
        holdTimer = new CountDownTimer(3000, 500) {
            @Override
            public void onTick(long millisUntilFinished) {
                presenter.playBeep();
            }

            @Override
            public void onFinish() {
                presenter.playBeep();
            }
        };
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached only on natural completion, since a broken hold strips this listener
                // before cancelling.
                if (holdTimer != null) {
                    holdTimer.cancel();
                    holdTimer = null;
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        progressAnimator.start();
        holdTimer.start();
    }

    @Override
    protected void onResume() {
        presenter.togglePoseStep();
        super.onResume();
    }

    public void attachPresenter(BeepPlayer presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setupToolbar() {
    }

    @Override
    public Context asContext() {
        return this;
    }
}
