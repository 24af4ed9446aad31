/*
 * Runs a front-camera selfie screen. It asks for camera permission, captures a photo, then fixes
 * its EXIF rotation and crops it to the overlay frame on a single background thread. The result
 * appears in a full-screen confirmation dialog. Confirm writes the image to the cache file "temp"
 * and hands that path to ProfilePicturePresenter for upload; Retake closes the dialog, whose
 * dismiss listener restarts the camera. Capture processing and confirmation both write the same
 * "temp" file, so each capture overwrites the last, and setSuccessful decides which result code
 * finish reports to the caller.
 */
package ir.raldero.mobile.android.view.take_picture.user_face_picture;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.exifinterface.media.ExifInterface;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.base.BaseActivity;
import app.ui.binding.SelfieCameraBinding;
import app.ui.binding.TakeSelfieResultBinding;
import app.identity.presenter.ProfilePicturePresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.BitmapEditor;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.DimenUtil;
import ir.raldero.mobile.android.util.FileUtils;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.util.image.crop.ImageCropper;
import ir.raldero.mobile.android.util.image.crop.Size;
import ir.raldero.mobile.android.view.android.widget.camera.CameraView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TakeSelfieActivity extends BaseActivity implements TakeSelfieView {

    /**
     * Views of the camera layout, set in onCreate; cameraView, captureButton and overlayFrame are
     * read from it, including from the worker thread during cropping.
     */
    SelfieCameraBinding binding;

    ProfilePicturePresenter presenter;

    /**
     * Changed only through setSuccessful; finish turns it into RESULT_OK or RESULT_CANCELED plus
     * the isSuccessful extra.
     */
    private boolean successful = false;
    /**
     * Created lazily by getLoadingDialog, so capture and showLoading show and dismiss one shared
     * instance.
     */
    private Dialog loadingDialog;

    /**
     * Single worker thread created in setupToolbar that runs picture decoding, rotating and
     * cropping off the UI thread; onDestroy shuts it down.
     */
    ExecutorService executor;

    /**
     * Shown after a denied camera request. On API 23+ the dialog is not cancelable, so it closes
     * only through its buttons: positive asks again, negative leaves the screen. Below API 23
     * nothing is shown.
     */
    private void showCameraPermissionDialog() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dialog dialog = DialogUtils.createConfirmDialog(this, getString(R.string.common_camera_permission_message),
                    (dialogInterface, i) -> onPermissionDialogPositive(dialogInterface, i),
                    (dialogInterface, i) -> onPermissionDialogNegative(dialogInterface, i)
            );
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void onPermissionDialogPositive(DialogInterface dialog, int id) {
        // After a "don't ask again" denial a new request would be refused without a prompt, so the
        // app's system settings page opens and this screen closes. Otherwise the permission is
        // requested again under code 8585, which onRequestPermissionsResult checks.
        if (pub.devrel.easypermissions.EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
            finish();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 8585);
        }
        dialog.dismiss();
    }

    private void onPermissionDialogNegative(DialogInterface dialog, int id) {
        finish();
    }

    /**
     * Dismiss listener of the confirmation dialog. Retake and a successful Confirm both dismiss
     * it, and either way the camera stopped in showPreview starts again.
     */
    private void onDialogDismissed(DialogInterface dialog) {
        binding.cameraView.start();
    }

    /**
     * Overwrites the shared "temp" cache file with the bitmap as JPEG at quality 100, then passes
     * that file's path to the presenter. A write failure is sent to the crash log and shown, and
     * nothing is uploaded; the dialog stays open for another try.
     */
    private void saveAndConfirmPhoto(Bitmap bitmap, Dialog confirmationDialog, View view) {
        try {
            File tempFile = new File(getCacheDir(), "temp");
            FileOutputStream fos = new FileOutputStream(tempFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            } finally {
                // Closing in finally releases the file even when compress or flush throws.
                fos.close();
            }
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            onCode(R.string.common_failed_request_try_again);
            return;
        }
        // The dialog closes only after the file is written, so a failed write leaves it open with
        // its Confirm button.
        confirmationDialog.dismiss();
        presenter.uploadPicture(FileUtils.getPath(Uri.fromFile(new File(getCacheDir(), "temp")), this));
    }

    /**
     * Besides the toolbar hook, this creates the presenter and the executor and selects the front
     * camera; presenter and executor stay null until it runs.
     */
    @Override
    protected void setupToolbar() {
        setPresenter(new ProfilePicturePresenter(this));
        binding.cameraView.useFrontCamera();

        executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void showLoading(boolean show) {

        // Goes through getLoadingDialog so this toggles the same dialog that
        // onCaptureButtonClicked opened.
        if (show) {
            getLoadingDialog().show();
        } else
            getLoadingDialog().dismiss();

    }

    @Override
    public void showPreview(Bitmap bitmap) {
        // The camera preview is stopped while the result dialog is shown; onDialogDismissed starts
        // it again.
        binding.cameraView.stopPreview();

        TakeSelfieResultBinding resultBinding = TakeSelfieResultBinding.inflate(getLayoutInflater());
        Dialog confirmationDialog = DialogUtils.createFullScreenDialog(resultBinding.getRoot());
        confirmationDialog.setOnDismissListener(dialogInterface -> onDialogDismissed(dialogInterface));
        confirmationDialog.show();

        resultBinding.contentLayout.setBackgroundColor(Color.WHITE);

        int borderSize = DimenUtil.dpToPx(12);
        com.bumptech.glide.RequestBuilder<android.graphics.drawable.Drawable> glideRequest = com.bumptech.glide.Glide.with(resultBinding.imgResult).load(bitmap).apply(RequestOptions.bitmapTransform(new RoundedCorners(borderSize)));
        glideRequest.transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade());
        glideRequest.into(resultBinding.imgResult);

        // The listener captures this bitmap and this dialog, so Confirm saves exactly the picture
        // the dialog displays.
        resultBinding.contentLayout.findViewById(R.id.btnConfirm).setOnClickListener(view -> saveAndConfirmPhoto(bitmap, confirmationDialog, view));

        // Retake only dismisses; restarting the camera is left to the dismiss listener.
        resultBinding.contentLayout.findViewById(R.id.btnRetake).setOnClickListener(view -> confirmationDialog.dismiss());


    }

    @Override
    public void showToast(String message) {
        Toasts.showToast(this, message);
    }

    @Override
    public void onCode(int rCode) {
        showToast(getString(rCode));
    }

    /**
     * Every call to finish, including the ones from the permission dialogs, sets a result first.
     * It sends RESULT_OK with isSuccessful=true only after setSuccessful(true) and RESULT_CANCELED
     * with isSuccessful=false otherwise, and the extra is put on the launching intent itself.
     */
    @Override
    public void finish() {

        if (successful) {

            setResult(Activity.RESULT_OK, getIntent().putExtra("isSuccessful", successful));
        } else {
            setResult(Activity.RESULT_CANCELED, getIntent().putExtra("isSuccessful", successful));

        }
        super.finish();
    }

    public Dialog getLoadingDialog() {
        if (loadingDialog == null)
            loadingDialog = DialogUtils.createLoadingDialog(this);
        return loadingDialog;

    }

    /**
     * Shows the loading dialog, then asks the camera for a photo. onCaptureStarted and
     * onFocusFailed do nothing. The dialog closes in dismissAndPresent once processing ends.
     */
    public void onCaptureButtonClicked(View view) {
        getLoadingDialog().show();
        binding.cameraView.capturePhoto(new CameraView.CaptureCallback() {
            @Override
            public void onCaptureStarted() {

            }

            @Override
            public void onFocusFailed() {
            }

            @Override
            public void onPictureTaken(byte[] bytes) {

                // The captured bytes go to the single worker thread, so consecutive captures are
                // processed one at a time in order.
                executor.submit(() -> processPicture(bytes));
            }

            // Runs on the UI thread through runOnUiThread; it closes the loading dialog and gives
            // the finished bitmap to presenter.showPicture.
            private void dismissAndPresent(Bitmap bitmap) {
                getLoadingDialog().dismiss();
                presenter.showPicture(bitmap);
            }

            // Writes the bytes to the cache file, reads the EXIF orientation from it, decodes it
            // upright, then crops it. If any step before cropping throws, the raw bytes are
            // decoded without rotation and cropping still runs.
            private void processPicture(byte[] bytes) {
                Bitmap picture;

                try {
                    File tempFile = new File(getCacheDir(), "temp");
                    // append=false truncates the file, so no tail of a longer earlier capture
                    // stays behind.
                    try (FileOutputStream out = new FileOutputStream(tempFile, false)) {
                        out.write(bytes);
                    }

                    int degrees;
                    try (FileInputStream fst = new FileInputStream(tempFile)) {
                        ExifInterface exif = new ExifInterface(fst);
                        // ORIENTATION_NORMAL is used when the tag is missing.
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        // For example ORIENTATION_ROTATE_90 gives 90 and ORIENTATION_NORMAL gives
                        // 0; a result of 0 skips the rotation step below.
                        degrees = com.yalantis.ucrop.util.BitmapLoadUtils.exifToDegrees(orientation);
                    }

                    // A new stream is opened because the one above was read by ExifInterface and
                    // closed.
                    try (FileInputStream fis = new FileInputStream(tempFile)) {
                        if (degrees != 0) {
                            BitmapEditor editor = new BitmapEditor();
                            picture = editor.rotate(new WeakReference<>(BitmapFactory.decodeStream(fis)), degrees);
                        } else {
                            picture = BitmapFactory.decodeStream(fis);
                        }
                    }

                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Fallback decode straight from memory; BitmapFactory returns null here if the
                    // bytes are not a decodable image.
                    picture = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
                }

                // The preview Size is given height first and width second, the reverse order of
                // the overlay Size that follows; the overlay's getRectF rectangle is passed as the
                // third argument.
                picture = ImageCropper.cropBitmap(
                        picture,
                        new Size(binding.cameraView.getPreviewHeight(), binding.cameraView.getPreviewWidth()),
                        new Size(binding.overlayFrame.getWidth(), binding.overlayFrame.getHeight()),
                        binding.overlayFrame.getRectF()
                );

                // The lambda needs an effectively final variable, and picture is reassigned above.
                Bitmap finalPicture = picture;
                // View and dialog work must go back to the main thread.
                runOnUiThread(() -> dismissAndPresent(finalPicture));

            }
        });
    }

    /**
     * Inflates the layout and wires the capture button. On API 23+ it requests the camera under
     * code 8585, and onRequestPermissionsResult starts the camera on a grant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = SelfieCameraBinding.inflate(getLayoutInflater());

        binding.captureButton.setOnClickListener(this::onCaptureButtonClicked);
        setContentView(binding.getRoot());

        getIntent().getBooleanExtra("verifyNationalIdCard", false);
        presenter.release();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.CAMERA}, 8585);
        }
    }

    @Override
    protected void onPause() {
        // Releases the camera whenever the screen leaves the foreground; onResume starts it again.
        binding.cameraView.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // shutdown lets an already queued picture finish but refuses new tasks.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Only code 8585 is handled: a grant starts the camera. A denial or an empty result, which
     * Android returns for an interrupted request, shows the permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 8585) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                binding.cameraView.start();
            else {
                showCameraPermissionDialog();
            }
        }
    }

    @Override
    protected void onResume() {
        // Starts the camera on each return to the foreground, pairing with release in onPause.
        super.onResume();
        binding.cameraView.start();
    }

    @Override
    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public void setPresenter(ProfilePicturePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context asContext() {
        return this;
    }
}
