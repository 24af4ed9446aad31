/*
 * Captures a photo of the national ID card with the back camera, writes it to the cache, hands it
 * to the presenter for upload, and shows the presenter's results in full-screen dialogs. onCreate
 * inflates the layout and requests the camera permission. The camera is started on resume or when
 * the permission is granted, and it is released on pause and again before each capture is saved.
 * showStatus and showFailure share one status dialog that is created lazily. The confirmation
 * dialog lists the recognised card fields for approval. Dismissing the preview, status or
 * confirmation dialog restarts the camera.
 */
package ir.raldero.mobile.android.view.take_picture.national_id_card;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.binding.NationalIdCardBinding;
import app.ui.binding.NationalIdCardConfirmBinding;
import app.ui.binding.TakeNationalIdLoadingBinding;
import app.ui.binding.TutorialTakeNationalIdCardBinding;
import app.identity.presenter.NationalIdCardPresenter;
import app.ui.base.BaseActivity;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.VerifiedNationalIdCard;
import ir.raldero.mobile.android.util.DimenUtil;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.FileUtil;
import ir.raldero.mobile.android.view.android.widget.camera.CameraView;
import ir.raldero.mobile.android.view.take_picture.user_face_picture.TakeSelfieActivity;

import pub.devrel.easypermissions.EasyPermissions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;

public class TakeNationalIdCardActivity extends BaseActivity implements NationalIdCardView {

    NationalIdCardBinding binding;
    private Dialog loadingDialog;
    /**
     * Assigned only in setupToolbar. Every presenter call in this class relies on that having run
     * first.
     */
    NationalIdCardPresenter presenter;
    /**
     * Set through setCloseable. It decides whether the status dialog's button finishes the
     * activity or only dismisses the dialog, which restarts the camera.
     */
    private boolean finishOnClose = false;
    /**
     * Built once by createStatusDialog and reused by showStatus and showFailure.
     */
    private Dialog statusDialog;

    /**
     * Created together with the status dialog, so it is only usable after showStatus or
     * showFailure has built that dialog.
     */
    Animation spinnerAnimation;

    @Override
    public Context asContext() {
        return this;
    }

    public void setPresenter(NationalIdCardPresenter presenter) {
        this.presenter = presenter;
    }


    /**
     * Only sets the result code. The activity keeps running until closeScreen is called.
     */
    @Override
    public void finishWithResult(boolean isOk) {
        if (isOk) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Creates the presenter with this activity as its view and selects the back camera before any
     * preview starts.
     */
    @Override
    protected void setupToolbar() {

        setPresenter(new NationalIdCardPresenter(this));

        Executors.newSingleThreadExecutor();

        binding.cameraView.useBackCamera();

    }

    /**
     * Dismissing the status dialog triggers onStatusDismissed, so the camera restarts before the
     * runnable runs. A null runnable just dismisses the dialog.
     */
    @Override
    public void runAfterDismiss(Runnable runnable) {
        if (statusDialog != null) {
            statusDialog.dismiss();
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Passing null button text makes showFailure label the button with common_retry.
     */
    @Override
    public void showError(String message) {
        showFailure(message, null);
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * The code is used as a string resource id.
     */
    @Override
    public void onCode(int code) {
        showToast(getString(code));
    }


    @Override
    public void openSelfieScreen() {
        Intent selfieIntent = new Intent(this, TakeSelfieActivity.class);
        startActivityForResult(selfieIntent, 123);
    }

    /**
     * Stops the preview and shows the captured bytes in a non-cancelable full-screen dialog with 8
     * dp rounded corners. Confirm sends the bytes to the presenter. Both confirm and retake
     * dismiss the dialog, and its dismiss listener restarts the camera.
     */
    @Override
    public void showImagePreview(byte[] imageBytes) {
        binding.cameraView.stopPreview();

        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        getLayoutInflater().inflate(R.layout.dialog_image_view, rootView, true);
        rootView.setBackgroundColor(Color.WHITE);

        AppCompatImageView imageView = rootView.findViewById(R.id.imgTest);
        int radiusPx = DimenUtil.dpToPx(8);
        Glide.with(imageView).load(imageBytes)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(radiusPx)))
                .into(imageView);

        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
        dialog.setOnDismissListener(di -> onCardDismissed(di));

        View btnConfirm = rootView.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> onConfirmPicture(imageBytes, dialog, v));

        View btnRetake = rootView.findViewById(R.id.btnRetake);
        btnRetake.setOnClickListener(v -> dialog.dismiss());
    }

    private void onCardDismissed(DialogInterface di) {
        binding.cameraView.start();
    }

    /**
     * The presenter call is made before dismissal, so the request starts before the camera
     * restarts.
     */
    private void onConfirmPicture(byte[] imageBytes, Dialog dialog, View v) {
        presenter.fetchCardDetails(imageBytes);
        dialog.dismiss();
    }

    /**
     * Hides the message and retry button so that only the title and icon show. The loading case
     * attaches and starts the endless rotation, and the other two cases cancel it before loading
     * their icon.
     */
    @Override
    public void showStatus(String message, Status status) {
        if (statusDialog == null) {
            createStatusDialog();
        }

        statusDialog.show();

        TakeNationalIdLoadingBinding dialogBinding = TakeNationalIdLoadingBinding.bind(statusDialog.findViewById(R.id.rootLayout));
        ImageView image = dialogBinding.imgLoading;
        TextView txtTitle = dialogBinding.txtTitle;
        TextView txtMessage = dialogBinding.txtMessage;
        Button btnRetake = dialogBinding.btnRetake;

        txtMessage.setVisibility(View.GONE);
        btnRetake.setVisibility(View.GONE);

        txtTitle.setText(message);

        RequestManager requestManager = Glide.with(this);
        switch (status) {
            case failure:
                spinnerAnimation.cancel();
                requestManager.load(R.drawable.ic_alert).into(image);
                break;

            case loading:
                requestManager.load(R.drawable.ic_loading_1).into(image);
                image.setAnimation(spinnerAnimation);
                spinnerAnimation.start();
                break;

            case successful:
                spinnerAnimation.cancel();
                requestManager.load(R.drawable.ic_check_green).into(image);
                break;
        }

    }

    /**
     * The back button and OK both only dismiss the tutorial dialog.
     */
    @Override
    public void showInfoDialog() {
        TutorialTakeNationalIdCardBinding dialogBinding = TutorialTakeNationalIdCardBinding.inflate(getLayoutInflater());

        Dialog dialog = DialogUtils.createFullScreenDialog(dialogBinding.getRoot());

        dialogBinding.actionBar.txtTitle.setText("تایید مشخصات");

        dialogBinding.actionBar.imgActionbarBackButton.setOnClickListener((v) -> dialog.dismiss());
        dialogBinding.btnOk.setOnClickListener((v) -> dialog.dismiss());

        dialog.show();
    }

    @Override
    public void setCloseable(boolean isCloseable) {
        finishOnClose = isCloseable;
    }

    /**
     * Created on first use and reused. It is shown when focusing fails and dismissed once the
     * capture has been saved or has failed.
     */
    public Dialog getLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this);
        }

        return loadingDialog;
    }

    @Override
    public void closeScreen() {
        finish();
    }

    /**
     * A focus failure shows the loading dialog while the capture continues. The taken picture's
     * bytes go straight to saveCapturedImage.
     */
    public void onCaptureButtonClicked(View view) {
        binding.cameraView.capturePhoto(new CameraView.CaptureCallback() {
            @Override
            public void onCaptureStarted() {

            }

            @Override
            public void onFocusFailed() {
                getLoadingDialog().show();
            }

            @Override
            public void onPictureTaken(byte[] bytes) {
                saveCapturedImage(bytes);
            }
        });
    }

    /**
     * Releases the camera first, then writes the bytes over the cache file "temp" (append is
     * false) and resolves its path through FileUtil before uploading. Any Throwable is reported to
     * Crashlytics, shown as a toast and followed by a camera restart. On success the camera stays
     * released until a dialog dismissal or onResume starts it.
     */
    private void saveCapturedImage(byte[] bytes) {
        binding.cameraView.release();

        Log.d("cameraTag", "onCameraTakePicture: picture taken");


        File tempFile = new File(getCacheDir(), "temp");
        Log.d("cameraTag", "onCameraTakePicture: saving image started");

        try {

            // The stream is closed before the path is resolved and uploaded.
            try (FileOutputStream fos = new FileOutputStream(tempFile, false)) {
                fos.write(bytes);
            }


            File capturedFile = new File(FileUtil.getPath(Uri.fromFile(tempFile), this));

            getLoadingDialog().dismiss();
            presenter.uploadCard(capturedFile);

        } catch (Throwable t) {
            FirebaseCrashlytics.getInstance().recordException(t);
            Toast.makeText(this, "خطا در ذخیره تصویر\nدوباره تلاش کنید", Toast.LENGTH_SHORT).show();
            getLoadingDialog().dismiss();
            binding.cameraView.start();
        }
    }

    /**
     * On API 23 and later, the camera permission is requested with code 8585, which
     * onRequestPermissionsResult matches.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = NationalIdCardBinding.inflate(getLayoutInflater());
        binding.captureButton.setOnClickListener(this::onCaptureButtonClicked);
        setContentView(binding.getRoot());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_PERMISSION = 8585;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }
    }

    /**
     * The camera is released before the superclass pause runs.
     */
    @Override
    protected void onPause() {
        binding.cameraView.release();

        super.onPause();
    }

    /**
     * Only the first grant result is checked because one permission is requested. An empty result
     * array goes to the permission dialog, the same as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 8585) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                binding.cameraView.start();
            } else {
                showPermissionDialog();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        binding.cameraView.start();
    }

    /**
     * The dialog is non-cancelable, so the user must choose OK, which opens settings or asks
     * again, or cancel, which closes the screen.
     */
    private void showPermissionDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dialog dialog = DialogUtils.createConfirmDialog(this, getString(R.string.common_camera_permission_message),
                    (di, which) -> onPermissionDialogOk(di, which),
                    (di, which) -> onPermissionDialogCancel(di, which));
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Gives the dialog a transparent window and wires its button to onStatusDialogButton. The
     * spinner turns from 0 to 360 degrees around its centre, one linear turn every 1000 ms,
     * repeating without end.
     */
    private void createStatusDialog() {
        TakeNationalIdLoadingBinding statusBinding = TakeNationalIdLoadingBinding.inflate(getLayoutInflater());
        statusDialog = DialogUtils.createFullScreenDialog(statusBinding.getRoot());
        statusDialog.setCancelable(false);
        statusDialog.setOnDismissListener(di -> onStatusDismissed(di));

        Window window = statusDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        View btnRetake = statusBinding.layoutContent.findViewById(R.id.btnRetake);
        btnRetake.setOnClickListener(v -> onStatusDialogButton(v));

        spinnerAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spinnerAnimation.setRepeatMode(Animation.RESTART);
        spinnerAnimation.setRepeatCount(Animation.INFINITE);
        spinnerAnimation.setDuration(1000);
        spinnerAnimation.setInterpolator(new LinearInterpolator());
    }


    /**
     * The delayed transition on the message's parent animates the message and button appearing.
     * The button shows btnText when given, or common_retry otherwise.
     */
    @Override
    public void showFailure(String message, String btnText) {
        if (statusDialog == null) {
            createStatusDialog();
        }

        statusDialog.show();

        TakeNationalIdLoadingBinding dialogBinding = TakeNationalIdLoadingBinding.bind(statusDialog.findViewById(R.id.rootLayout));
        ImageView image = dialogBinding.imgLoading;
        TextView txtTitle = dialogBinding.txtTitle;
        TextView txtMessage = dialogBinding.txtMessage;
        Button btnRetake = dialogBinding.btnRetake;

        androidx.transition.TransitionManager.beginDelayedTransition((ViewGroup) txtMessage.getParent());

        spinnerAnimation.cancel();
        RequestManager requestManager = Glide.with(this);
        requestManager.load(R.drawable.ic_alert).into(image);

        txtMessage.setText(message);
        txtTitle.setText("پردازش ناموفق");
        txtMessage.setVisibility(View.VISIBLE);
        btnRetake.setVisibility(View.VISIBLE);

        if (btnText != null) {
            btnRetake.setText(btnText);
        } else {
            btnRetake.setText(R.string.common_retry);
        }
    }


    /**
     * Stops the preview and shows the recognised fields disabled, so they cannot be edited.
     * Confirm dismisses the dialog and hands the card to the presenter. Back and retake also
     * dismiss it, and every dismissal restarts the camera through onDialogDismissed.
     */
    @Override
    public void showConfirmation(byte[] imageBytes, VerifiedNationalIdCard card) {
        binding.cameraView.stopPreview();
        NationalIdCardConfirmBinding dialogBinding = NationalIdCardConfirmBinding.inflate(getLayoutInflater());

        Dialog dialog = DialogUtils.createFullScreenDialog(dialogBinding.getRoot());
        dialog.setOnDismissListener((d) -> onDialogDismissed(d));

        View rootView = dialogBinding.contentLayout;
        rootView.setBackgroundColor(Color.WHITE);

        dialogBinding.actionBar.imgActionbarBackButton.setOnClickListener((v) -> dialog.dismiss());
        dialogBinding.actionBar.txtTitle.setText("بررسی اطلاعات");

        dialogBinding.txtNationalCode.setEnabled(false);
        dialogBinding.txtName.setEnabled(false);
        dialogBinding.txtLastName.setEnabled(false);
        dialogBinding.txtBirthDate.setEnabled(false);
        dialogBinding.txtExpireDate.setEnabled(false);
        dialogBinding.txtFatherName.setEnabled(false);

        dialogBinding.txtNationalCode.setValue(card.getNationalCode());
        dialogBinding.txtName.setValue(card.getName());
        dialogBinding.txtLastName.setValue(card.getLastName());
        dialogBinding.txtBirthDate.setValue(card.getBirthDate());
        dialogBinding.txtExpireDate.setValue(card.getExpireDate());
        dialogBinding.txtFatherName.setValue(card.getFatherName());

        View btnConfirm = dialogBinding.contentLayout.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> onConfirmCard(dialog, card, v));

        View btnRetake = dialogBinding.contentLayout.findViewById(R.id.btnRetake);
        btnRetake.setOnClickListener((v) -> onRetakeCard(dialog, v));

        dialog.show();

    }

    /**
     * If the camera permission is permanently denied, opens this app's settings page and finishes
     * the screen. Otherwise it asks again with code 8585. The dialog is dismissed in both cases.
     */
    private void onPermissionDialogOk(DialogInterface di, int which) {
        if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            this.startActivity(intent);
            closeScreen();
        } else {
            int REQUEST_PERMISSION = 8585;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION);
        }

        di.dismiss();
    }

    private void onPermissionDialogCancel(DialogInterface di, int which) {
        closeScreen();
    }

    private void onStatusDialogButton(View view) {
        if (finishOnClose) {
            finish();
        } else {
            statusDialog.dismiss();
        }
    }

    private void onStatusDismissed(DialogInterface di) {
        binding.cameraView.start();
    }

    private void onDialogDismissed(DialogInterface di) {
        binding.cameraView.start();
    }

    /**
     * Dismissal restarts the camera through onDialogDismissed before the presenter approves and
     * saves the card.
     */
    private void onConfirmCard(Dialog dialog, VerifiedNationalIdCard card, View v) {
        dialog.dismiss();
        presenter.approveAndSaveProfile(card);
    }

    private void onRetakeCard(Dialog dialog, View v) {
        dialog.dismiss();
        binding.cameraView.start();
    }
}
