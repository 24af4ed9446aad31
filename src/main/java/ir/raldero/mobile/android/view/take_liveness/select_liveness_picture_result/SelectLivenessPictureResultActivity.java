/*
 * Shows three liveness result pictures in numbered slots 1 to 3 and lets the user pick one and
 * confirm it, passing each tap to LivenessPicturePresenter. Every view method takes a 1-based step
 * and maps it to index step - 1 in four parallel view lists, which onCreate must build before
 * anything else touches them. The presenter is set only through setPresenter, which setupToolbar
 * calls before it asks for all result images. The slot from the latest updateStep is kept in
 * selectedIndex and submitted when the confirm dialog's OK is pressed. Pose detection runs as a
 * child screen, and its result code is passed straight through to this screen's caller.
 */
package ir.raldero.mobile.android.view.take_liveness.select_liveness_picture_result;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import dmax.dialog.SpotsDialog;

import ir.raldero.mobile.android.R;
import app.ui.base.BaseActivity;
import app.ui.binding.LivenessConfirmDialogBinding;
import app.ui.binding.SelectLivenessPictureResultBinding;
import app.identity.presenter.LivenessPicturePresenter;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.SpinnerFactory;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.view.take_liveness.pose_detection.PoseDetectionActivity;

import java.util.Arrays;
import java.util.List;

public class SelectLivenessPictureResultActivity
        extends BaseActivity
        implements SelectLivenessPictureView {

    /**
     * Inflated first in onCreate because every view list and listener reads its children.
     */
    SelectLivenessPictureResultBinding binding;
    /**
     * Position i in each of the four lists holds a view of slot i + 1: selection markers,
     * pictures, loading spinners and selection overlays.
     */
    List<AppCompatImageView> selectionViews;
    List<AppCompatImageView> pictureViews;
    List<AppCompatImageView> thumbnailViews;
    List<View> indicatorViews;
    LivenessPicturePresenter presenter;
    private AlertDialog progressDialog;
    /**
     * Stays -1 until the presenter calls updateStep, so a confirm before that submits -1.
     */
    private int selectedIndex = -1;
    /**
     * Set only by showFaceImage; the presenter reads it through isPictureTaken.
     */
    boolean pictureTaken = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = SelectLivenessPictureResultBinding.inflate(getLayoutInflater());

        selectionViews = Arrays.asList(
                binding.imageSelection1,
                binding.imageSelection2,
                binding.imageSelection3
        );

        pictureViews = Arrays.asList(
                binding.image1,
                binding.image2,
                binding.image3
        );


        indicatorViews = Arrays.asList(
                binding.overlaySelection1,
                binding.overlaySelection2,
                binding.overlaySelection3
        );

        thumbnailViews = Arrays.asList(
                binding.imgLoading1,
                binding.imgLoading2,
                binding.imgLoading3
        );

        // Confirm only opens the dialog; nothing is submitted until the dialog's OK is pressed.
        binding.btnConfirm.setOnClickListener(this::onConfirmButtonClick);
        binding.btnRetake.setOnClickListener(this::onRetakeButtonClick);
        // A tap on a marker always asks for a retry, while a tap on a picture goes through
        // togglePicture, which can reload instead.
        binding.imageSelection1.setOnClickListener(this::onFirstSelectionClick);
        binding.imageSelection2.setOnClickListener(this::onSecondSelectionClick);
        binding.imageSelection3.setOnClickListener(this::onThirdSelectionClick);

        binding.image1.setOnClickListener(this::onFirstPictureClick);
        binding.image2.setOnClickListener(this::onSecondPictureClick);
        binding.image3.setOnClickListener(this::onThirdPictureClick);

        // The content view is set last, once every list and listener is in place.
        setContentView(binding.getRoot());
    }

    private void onConfirmButtonClick(View view) {
        openConfirmDialog();
    }

    /**
     * Finishes without a result, so the caller gets RESULT_CANCELED; the video screen answers any
     * result other than RESULT_OK by asking for a new upload link.
     */
    private void onRetakeButtonClick(View view) {
        closeScreen();
    }

    /**
     * The three handlers are the same; selectPicture works out the slot from the view id.
     */
    private void onFirstSelectionClick(View view) {
        selectPicture((AppCompatImageView) view);
    }

    private void onSecondSelectionClick(View view) {
        selectPicture((AppCompatImageView) view);
    }

    private void onThirdSelectionClick(View view) {
        selectPicture((AppCompatImageView) view);
    }

    private void onFirstPictureClick(View view) {
        togglePicture((AppCompatImageView) view);
    }

    private void onSecondPictureClick(View view) {
        togglePicture((AppCompatImageView) view);
    }

    private void onThirdPictureClick(View view) {
        togglePicture((AppCompatImageView) view);
    }

    /**
     * Dismisses first, then submits the slot last set by updateStep.
     */
    private void onConfirmClick(androidx.appcompat.app.AlertDialog dialog, View view) {
        dialog.dismiss();
        presenter.submitFinalLiveness(selectedIndex);
    }

    public void openConfirmDialog() {
        showConfirmDialog();
    }

    @Override
    protected void setupToolbar() {
        for (AppCompatImageView view : selectionViews) {
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
        // Builds the presenter with this activity as its view, then starts loading all result
        // images.
        setPresenter(new LivenessPicturePresenter(this));
        onEmptySetup();
        startPresenter();
    }

    private void startPresenter() {
        this.presenter.loadAllResultImages();
    }

    private void onEmptySetup() {

    }

    @Override
    public void showLoading(String message) {

        // One SpotsDialog is created on first use and reused; its message is set after it is
        // shown.
        if (progressDialog == null) {
            progressDialog = new SpotsDialog(
                    this);
        }
        progressDialog.show();
        progressDialog.setMessage(message);
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void updateStep(int step) {
        // The 1-based step becomes the selection. For step 2, all markers are reset to the white
        // circle, marker index 1 gets the check, and overlay index 1 is made visible.
        selectedIndex = step;
        for (ImageView view : selectionViews) {
            view.setImageResource(R.drawable.ic_circle_white_liveness);
        }
        if (step <= selectionViews.size()) {
            Glide
                    .with(this)
                    .load(R.drawable.ic_check_liveness)
                    .into(selectionViews.get(step - 1));
        }

        for (View indicator : indicatorViews) {
            indicator.setVisibility(View.GONE);
        }

        View indicator;
        switch (step) {
            case 2:
                indicator = indicatorViews.get(1);
                break;
            case 3:
                indicator = indicatorViews.get(2);
                break;

            // Any step other than 2 or 3 shows the first overlay.
            default:
                indicator = indicatorViews.get(0);
        }

        indicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void showThumbnail(int step) {
        // Converts the 1-based step, so step 3 uses thumbnail index 2.
        final int index = step - 1;
        if (index < thumbnailViews.size()) {
            ImageView imageView = thumbnailViews.get(index);
            imageView.setVisibility(View.VISIBLE);
            Drawable spinner = SpinnerFactory.createSpinner(this);
            Glide
                    .with(this)
                    .load(spinner)
                    .into(imageView);
        }
    }

    @Override
    public void showPicture(int step, byte[] bytes) {

        AppCompatImageView imageView;
        switch (step) {
            case 1:
                imageView = pictureViews.get(0);
                break;
            case 2:
                imageView = pictureViews.get(1);
                break;
            case 3:
                imageView = pictureViews.get(2);
                break;
            // A step outside 1 to 3 falls back to the first picture.
            default:
                imageView = pictureViews.get(0);
        }

        RequestBuilder<Drawable> request = Glide
                .with(this)
                .load(bytes);
        request.transition(DrawableTransitionOptions.withCrossFade(200));
        // Marking the view activated on success is what togglePicture later reads. Returning false
        // lets Glide put the drawable into the view itself.
        request.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On failure the activated flag is left unchanged.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                imageView.setActivated(true);
                return false;
            }
        });
        request.into(imageView);
    }

    @Override
    public void hideThumbnail(int step) {
        final int index = step - 1;
        if (index < thumbnailViews.size()) {
            ImageView imageView = thumbnailViews.get(index);
            imageView.setVisibility(View.GONE);
            // Skipped while the activity is finishing, so no new Glide load starts for a screen
            // that is closing.
            if (!isFinishing())
                Glide
                        .with(this)
                        .load(new ColorDrawable(0))
                        .into(imageView);
        }
    }

    @Override
    public void clearPicture(int step) {
        final int index = step - 1;
        // Only the drawable is cleared; the activated flag from an earlier load stays as it was.
        if (index < pictureViews.size())
            pictureViews.get(index).setImageDrawable(null);
    }

    @Override
    public void showRetake(int step) {
        final int index = step - 1;
        if (index < pictureViews.size()) {
            // Shows the refresh icon in place of the picture without changing the activated flag.
            pictureViews.get(index).setImageResource(R.drawable.ic_refresh);
        }
    }

    public void setPresenter(LivenessPicturePresenter presenter) {
        this.presenter = presenter;
    }


    @Override
    public Context asContext() {
        return this;
    }

    public void closeScreen() {
        finish();
    }

    public void selectPicture(AppCompatImageView view) {

        // Maps the marker id to a slot: imageSelection2 gives 2, imageSelection3 gives 3, and any
        // other id gives 1.
        final int index;
        switch (view.getId()) {
            case R.id.imageSelection2:
                index = 2;
                break;
            case R.id.imageSelection3:
                index = 3;
                break;
            default:
                index = 1;
        }
        presenter.retryResultImage(index);
    }

    public void togglePicture(AppCompatImageView view) {

        final int index;
        switch (view.getId()) {
            case R.id.image2:
                index = 2;
                break;
            case R.id.image3:
                index = 3;
                break;
            default:
                index = 1;
        }

        // A picture marked activated by a successful showPicture asks for a retry; otherwise the
        // slot is reloaded. For example, a loaded image2 sends retryResultImage(2).
        if (view.isActivated())
            presenter.retryResultImage(index);
        else
            presenter.reloadResultImage(index);
    }

    public void showConfirmDialog() {
        // A new layout and dialog are built on every call; the transparent window background lets
        // the layout's own shape show.
        LivenessConfirmDialogBinding dialogLayoutBinding = LivenessConfirmDialogBinding.inflate(getLayoutInflater());
        androidx.appcompat.app.AlertDialog dialog = DialogUtils
                .createViewDialog(dialogLayoutBinding.getRoot());
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // A tap on the content area outside the buttons closes the dialog without submitting.
        dialogLayoutBinding.contentLayout.setOnClickListener(v -> dialog.dismiss());
        dialogLayoutBinding.contentLayout
                .findViewById(R.id.btnOk)
                .setOnClickListener((v)-> onConfirmClick(dialog, v));
        dialogLayoutBinding.contentLayout
                .findViewById(R.id.btnCancel)
                .setOnClickListener((v)-> dialog.dismiss());

        dialog.show();

    }

    @Override
    public void showFaceImage(byte[] imageAsBytes) {
        // The flag is set before the load starts, whether or not the image then loads.
        this.pictureTaken = true;
        RequestBuilder<Drawable> request = Glide
                .with(this)
                .load(imageAsBytes);
        request.transition(DrawableTransitionOptions.withCrossFade(200));
        request.into(binding.imageResult);
    }

    @Override
    public void showToast(String message) {
        Toasts.createToast(this, message).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 123 is the request code that startPoseDetection uses; the child's result code becomes
        // this screen's result and the screen closes.
        if (requestCode == 123) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    public void startPoseDetection() {
        startActivityForResult(new Intent(this, PoseDetectionActivity.class), 123);
    }

    @Override
    public boolean isPictureTaken() {
        return pictureTaken;
    }

}
