/*
 * Runs the profile screen: three tabs (personal, address, contact) that edit one user, plus a
 * round profile picture and flows that capture images and documents. The ProfilePresenter loads
 * and saves data and calls back through the ProfileView methods here, for example to show the
 * user, loading state, errors and picture bytes. On save, each tab builds its own part of the user
 * and collectUser merges these parts for presenter.updateProfile. Camera and gallery capture share
 * captureSource, imageUri and imagePath across three steps: the capture start, the permission
 * result and onActivityResult, where the image is cropped to a square with UCrop. The presenter is
 * assigned only in setupToolbar, and onCreate and onResume call it.
 */
package ir.raldero.mobile.android.view.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.yalantis.ucrop.UCrop;

import app.ui.base.BaseActivity;
import app.ui.binding.ProfileBinding;
import app.identity.presenter.ProfilePresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.model.entity.Profile;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.util.DensityUtils;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.PageGlideUrls;
import ir.raldero.mobile.android.util.SpinnerFactory;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.util.Validator;
import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;
import ir.raldero.mobile.android.view.take_picture.national_id_card.TakeNationalIdCardActivity;
import ir.raldero.mobile.android.view.take_picture.user_face_picture.TakeSelfieActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class ProfileActivity extends BaseActivity implements ProfileView {

    /**
     * onRequestPermissionsResult reads these two entries by index, in grantResults and in this
     * array, so the order and the count of two must stay as they are.
     */
    private static final String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    /**
     * onActivityResult tests each request code in its own independent if, so these values must
     * differ from each other and from UCrop.REQUEST_CROP.
     */
    private static final int CAMERA_CAPTURE_REQUEST_CODE = 12;
    private static final int GALLERY_CAPTURE_REQUEST_CODE = 123;
    private static final int SELFIE_CAPTURE_REQUEST_CODE = 2;
    private static final int NATIONAL_CARD_ACTIVITY_REQUEST_CODE = 3;
    private static final int PICK_DOC_RESULT = 5;
    ProfileBinding binding;
    ProfilePresenter presenter;
    ProfileTab selectedTab = null;
    /**
     * Keeps repeated showLoading(true) calls from calling show() again on a dialog that is already
     * up.
     */
    boolean progressShown = false;
    /**
     * Records which capture the user asked for, so that once permission is granted
     * onRequestPermissionsResult can run the same action again.
     */
    private CaptureSource captureSource;
    /**
     * Set by createImageFile. It is the crop destination, the fallback crop source when the camera
     * returns no data, and after cropping it holds UCrop's output.
     */
    private Uri imageUri;
    private String imagePath;
    private Dialog loadingDialog;
    private ProfilePagerAdapter pagerAdapter;

    /**
     * The field keys and labels form parallel arrays, where label i names field i, so each pair
     * must keep the same length and order when fields are added.
     */
    private final String[] personalFields = {"nationalCode", "name", "family", "birthDate",
            "fatherName", "expireDate", "placeOfIssue", "passportCode", "sex"};
    private final String[] personalLabels = {"کد ملی", "نام", "نام خانوادگی", "تاریخ تولد", "نام پدر",
            "تاریخ انقضا", "محل تولد", "شماره شناسنامه", "جنسیت"};

    private final String[] addressFields = {"postalCode", "fullAddress"};
    private final String[] addressLabels = {"کد پستی", "آدرس کامل"};
    private final String[] contactFields = {"phoneNumber", "email", "prefix", "telephone"};
    private final String[] contactLabels = {"شماره موبایل", "ایمیل", "کد شهر", "شماره تلفن"};
    /**
     * One listener is shared by all three tabs, so an edit on any tab shows the single save
     * button.
     */
    private ProfileFragment.EditListener editListener = new ProfileFragment.EditListener() {
        @Override
        public void onEdit() {
            binding.btnUpdateProfile.setVisibility(View.VISIBLE);
        }
    };

    private void onSaveClick(View view) {
        saveProfile();
    }

    /**
     * Registered as the network state listener. The screen closes only when the flag reports no
     * connection to the server.
     */
    private void finishOnFailure(boolean isConToServer) {
        if (!isConToServer) {
            finish();
        }
    }

    /**
     * Request code 1 is the value that onRequestPermissionsResult checks before it reruns the
     * capture.
     */
    private void requestStoragePermissions(DialogInterface dialog, int which) {
        requestPermissions(PERMISSIONS, 1);
        dialog.dismiss();
    }

    private void onSelfieDialogClick(View view, AlertDialog dialog) {
        // open selfie activty
        startSelfieActivity();
        dialog.dismiss();
    }

    private void onSelfieOptionClick(View view, AlertDialog dialog) {
        startSelfieActivity();
        dialog.dismiss();
    }

    private void onDeletePictureClick(View view, AlertDialog dialog) {
        dialog.dismiss();
        presenter.deleteProfilePicture();
    }

    private void initGlide() {
        Glide.with(this);
    }

    private void openCamera() {
        // captureSource is set before the permission check so that a later grant can route back
        // here.
        captureSource = CaptureSource.camera;
        if (hasPermissions())
            startCaptureIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
                    CAMERA_CAPTURE_REQUEST_CODE);
        else showPermissionRationale();
    }

    private void openGallery() {
        captureSource = CaptureSource.gallery;
        if (hasPermissions()) {
            //using intent to pick image from gallery
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startCaptureIntent(intent, GALLERY_CAPTURE_REQUEST_CODE);
        } else showPermissionRationale();
    }

    /**
     * Below Android M nothing is shown or requested, so a capture without permission does nothing
     * on those versions.
     */
    private void showPermissionRationale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DialogUtils.createOkDialog(this, getString(R.string.common_camera_and_storage_permission_message),
                    (dialog1, which) -> requestStoragePermissions(dialog1, which)).show();
        }
    }

    /**
     * Makes a temp file and passes its FileProvider URI as the capture output. If the file can't
     * be made, the error is logged and recorded and the intent is never started, so the user sees
     * no response.
     */
    private void startCaptureIntent(Intent intent, int captureRequestCode) {
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("test_file", "exception: " + e.getMessage());
        }
        if (photoFile != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, "ir.raldero.mobile.android.fileprovider", photoFile));
            wasPaused = true;
            startActivityForResult(intent, captureRequestCode);
        }
    }

    private void setupViewPager() {
        // A limit of 3 on three pages keeps every tab's view alive, so unsaved edits survive tab
        // switches.
        binding.viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        binding.viewPager.setAdapter(pagerAdapter);
        binding.tabLayout.setUpWithViewPager(binding.viewPager);

        binding.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                App.hideKeyboard(getCurrentFocus());
            }
        });
    }

    /**
     * Creates a uniquely named UID_TEMP*.jpg file in the app's external pictures folder. As a side
     * effect it updates imagePath and imageUri for the later result. If storageDir is null,
     * createTempFile falls back to the default temp directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null && !storageDir.exists()) {
            if (storageDir.isDirectory()) {
                boolean created = storageDir.mkdirs();
                if (!created) {
                    throw new IOException();
                }
            }
        }

        // Each call makes a new file, so every capture gets a fresh file and an earlier file is
        // never overwritten.
        File image = File.createTempFile(
                "UID_TEMP",
                ".jpg",
                storageDir);

        imagePath = image.getAbsolutePath();
        imageUri = Uri.fromFile(image);
        return image;
    }

    @SuppressLint("RtlHardcoded")
    private Button createOptionButton(String text) {
        // Right-aligned borderless button with 14dp padding on each side, used for each row of the
        // options dialog.
        Button button = new Button(this, null, 0, R.style.Widget_AppCompat_Button_Borderless_Colored);
        int edgeSize = DensityUtils.dpToPx(this, 14);
        button.setPadding(edgeSize, edgeSize, edgeSize, edgeSize);
        button.setGravity(Gravity.RIGHT);
        button.setText(text);
        button.setTextColor(getResources().getColor(R.color.text_gray_3));
        button.setBackgroundResource(R.drawable.button_background_selector);
        return button;
    }

    @SafeVarargs
    private final AlertDialog createOptionsDialog(Pair<String, OnOptionClickListener>... options) {
        LinearLayout rootView = new LinearLayout(this);
        rootView.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView titleTextView = new TextView(this);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_16));
        titleTextView.setTextColor(Color.BLACK);
        titleTextView.setText(R.string.common_profile_picture_dialog_title);
        int padding = DensityUtils.dpToPx(this, 8);
        titleTextView.setPadding(padding, padding, padding, padding);

        rootView.addView(titleTextView, params);

        ImageView line = new ImageView(this);
        line.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.text_gray_2)));

        int height = DensityUtils.dpToPx(this, 1);
        rootView.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

        AlertDialog dialog = DialogUtils.createViewDialog(rootView);

        for (Pair<String, OnOptionClickListener> option : options) {
            Button optionButton = createOptionButton(option.first);
            if (option.second != null)
                optionButton.setOnClickListener(v -> option.second.onClick(v, dialog));
            rootView.addView(optionButton, params);
        }

        return dialog;
    }

    /**
     * Merges the partial user from each tab into one builder, in pager order: personal, then
     * address, then contact.
     */
    private User collectUser() {
        User.UserBuilder userBuilder = User.builder();
        for (ProfileFragment fragment : pagerAdapter.fragments) {
            userBuilder.fillWithUser(fragment.buildUser());
        }
        return userBuilder.build();
    }

    private void startSelfieActivity() {
        startActivityForResult(new Intent(this, TakeSelfieActivity.class), SELFIE_CAPTURE_REQUEST_CODE);
    }

    private boolean hasPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    private void onPictureClick(View view) {
        refreshProfile();
    }

    @Override
    public void showPictureDialog() {

        // Camera opens the selfie activity and delete goes to the presenter. In both cases the
        // dialog is dismissed, before the presenter call for delete and after the activity start
        // for the camera.
        createOptionsDialog(
                new Pair<>("دوربین", (OnOptionClickListener) (v, dialog) -> onSelfieOptionClick(v, dialog)),
                new Pair<>("حذف تصویر", (OnOptionClickListener) (v, dialog) -> onDeletePictureClick(v, dialog))
        ).show();
    }

    @Override
    public void loadProfilePicture(String pictureUrl) {
        // Skips the load once the activity is finishing or the image view is gone, so no Glide
        // request targets a dead screen.
        if (binding.imgProfilePicture == null || isFinishing()) {
            return;
        }

        // A blank URL is replaced with a non-empty string before the authorized URL is built.
        if (Validator.isBlank(pictureUrl)) {
            pictureUrl = "fake";
        }

        RequestBuilder<Drawable> requestBuilder = Glide.with(this)
                .load(PageGlideUrls.toAuthorizedUrl(pictureUrl));

        // Disk and memory caches are both off, so each call fetches the picture again and never
        // shows a stale one.
        RequestOptions options = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);

        requestBuilder = requestBuilder.apply(options.placeholder(SpinnerFactory.createSpinner(asContext())));

        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        requestBuilder.listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                if (binding.imgProfilePicture == null) {
                    return false;
                }
                // Posts a load of the default icon into the same target on the main handler.
                // Returning false still lets Glide apply its own failure handling first, and the
                // posted request then replaces it.
                App.mainHandler.post(() -> {
                    RequestBuilder<Drawable> requestBuilder =
                            Glide.with(ProfileActivity.this).load(R.drawable.ic_profile_picture)
                                    .apply(RequestOptions.circleCropTransform());
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                    requestBuilder.into(target);
                });
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // The cast assumes Glide decoded a BitmapDrawable. The bitmap is encoded again as
                // a JPEG at quality 100 and passed to presenter.saveProfilePicture, so each
                // successful URL load also hands the bytes to the presenter.
                Bitmap realImage = ((BitmapDrawable) resource).getBitmap();

                // Then convert it to byte[]
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                realImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();

                presenter.saveProfilePicture(imageBytes);

                return false;
            }
        });
        requestBuilder.into(binding.imgProfilePicture);
    }

    void saveProfile() {
        presenter.updateProfile(collectUser());
    }

    /**
     * A tap on the picture leads here and only asks the presenter for the approval status. It does
     * not open the picture dialog directly.
     */
    void refreshProfile() {
        presenter.checkApprovalStatus();
    }

    @Override
    public void setCameraIconVisible(boolean show) {
        if (show) {
            binding.imgCameraIcon.setVisibility(View.VISIBLE);
        } else {
            binding.imgCameraIcon.setVisibility(View.GONE);
        }
    }

    public void setPresenter(ProfilePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void setupToolbar() {
        // The presenter is created here, so this must run before any presenter call in onCreate,
        // onResume or the pager adapter's getConfig.
        setPresenter(new ProfilePresenter(this));

        setStatusBarTransparent(false);
        setTitle(R.string.common_profile_activity_title);
        setBackButtonVisible(true);

        initGlide();

        setupListeners();
        setupViewPager();

        // The background pattern is loaded into a CustomTarget on layoutRoot. onLoadCleared is
        // empty, so the last background stays when Glide clears the request.
        Glide.with(this).load(R.drawable.bg_profile_pattern).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                findViewById(R.id.layoutRoot).setBackground(resource);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
    }

    @Override
    public void setSelectedTab(ProfileTab tab) {
        if (selectedTab == null) {
        }
        // Only stores the tab. Nothing here switches the pager to it.
        selectedTab = tab;
    }

    @Override
    public void showLoading(boolean show) {
        // Created lazily on first use and reused. show(true) while shown is a no-op, and
        // show(false) always dismisses and resets the flag.
        if (loadingDialog == null)
            loadingDialog = DialogUtils.createLoadingDialog(this);

        if (show && !progressShown) {
            loadingDialog.show();
            progressShown = true;
        } else if (!show) {
            loadingDialog.dismiss();
            progressShown = false;
        }
    }

    @Override
    public void showToast(String message) {
        Toasts.showToast(this, message);
    }

    @Override
    public void showToastRes(int stringRes) {
        showToast(getString(stringRes));
    }


    @Override
    public void showProfilePicture(byte[] imageBytes) {
        if (binding.imgProfilePicture == null) {
            return;
        }

        // Shows bytes the presenter already has. Unlike loadProfilePicture, success does nothing
        // more, so the bytes are not sent back to the presenter.
        RequestBuilder<Drawable> requestBuilder = Glide.with(binding.imgProfilePicture).load(imageBytes);
        RequestOptions options = RequestOptions.circleCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        requestBuilder = requestBuilder.apply(options.placeholder(SpinnerFactory.createSpinner(asContext())));

        requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
        requestBuilder.listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // On decode failure the same default-icon fallback is posted as in
                // loadProfilePicture.
                App.mainHandler.post(() -> {
                    RequestBuilder<Drawable> requestBuilder =
                            Glide.with(ProfileActivity.this).load(R.drawable.ic_profile_picture)
                                    .apply(RequestOptions.circleCropTransform());
                    requestBuilder.transition(DrawableTransitionOptions.withCrossFade());
                    requestBuilder.into(target);
                });
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        });

        requestBuilder.into(binding.imgProfilePicture);
    }

    @Override
    public void showSelfieDialog() {
        // Offers only the camera option, which opens the selfie activity.
        createOptionsDialog(
                new Pair<>("دوربین", (OnOptionClickListener) (v, dialog) -> onSelfieDialogClick(v, dialog))
        ).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Chooses the crop source. With no result data (usual for a camera capture that used
        // EXTRA_OUTPUT) it uses imageUri. With data it uses the returned URI, for example the
        // gallery item, and falls back to the file at imagePath when that URI is null.
        if ((requestCode == CAMERA_CAPTURE_REQUEST_CODE || requestCode == GALLERY_CAPTURE_REQUEST_CODE) && resultCode == RESULT_OK) {
            Uri sourceUri = imageUri;
            if (data != null) {
                sourceUri = data.getData();
                if (sourceUri == null) {
                    sourceUri = Uri.fromFile(new File(imagePath));
                }
            }
            // The crop writes to imageUri, replacing the temp file, with a 1:1 ratio and at most
            // 1920x1920 pixels.
            UCrop cr = UCrop.of(sourceUri, imageUri);
            cr.withAspectRatio(1f, 1f);
            cr.withMaxResultSize(1920, 1920);
            cr.start(this);
        }

        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            // The cropped URI is only stored here. Nothing in this class uploads it.
            imageUri = UCrop.getOutput(data);
        }

        // Runs for any selfie result, including a cancelled one, so the approval check always
        // follows the selfie screen.
        if (requestCode == SELFIE_CAPTURE_REQUEST_CODE) {
            presenter.checkApproval();
        }

        if (requestCode == NATIONAL_CARD_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            presenter.refreshUser();
        }

        // A document pick result leads straight into the national card capture, whose own result
        // then refreshes the user.
        if (requestCode == PICK_DOC_RESULT && resultCode == RESULT_OK) {
            startNationalCardActivity();
        }

        // Set after every result, whatever the request, just as before each capture starts.
        wasPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The binding must be inflated before the click listeners and content view are set,
        // because both use its views.
        binding = ProfileBinding.inflate(getLayoutInflater());
        binding.imgProfilePicture.setOnClickListener(this::onPictureClick);
        binding.btnUpdateProfile.setOnClickListener(this::onSaveClick);

        setContentView(binding.getRoot());

        // Loads the user and opens the personal tab. It relies on the presenter that setupToolbar
        // assigned.
        presenter.refreshAndOpenPersonal();

        setNetworkStateListener(this::finishOnFailure);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1) {
            // Both permissions must be granted, in PERMISSIONS order, before the saved capture
            // action runs again.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                switch (captureSource) {
                    case camera:
                        openCamera();
                        break;
                    case gallery:
                        openGallery();
                        break;
                }
            } else {
                // If either permission is permanently denied, the app's system settings page
                // opens, since asking again would show no prompt. After an ordinary denial nothing
                // happens.
                if (EasyPermissions.permissionPermanentlyDenied(this, PERMISSIONS[0])
                        || EasyPermissions.permissionPermanentlyDenied(this, PERMISSIONS[1])) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from any started activity, so the approval
        // state is refreshed after each capture flow.
        presenter.checkApproval();
    }

    @Override
    public void showValidationError(UserValidationException userValidationException) {
        // The error goes to every tab, and each tab shows whichever of its fields the error
        // concerns.
        for (ProfileFragment fragment : pagerAdapter.fragments) {
            fragment.showValidationError(userValidationException);
        }
    }

    @Override
    public Context asContext() {
        return this;
    }

    public void startNationalCardActivity() {
        startActivityForResult(new Intent(this, TakeNationalIdCardActivity.class), NATIONAL_CARD_ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void showProfile(User user) {
        Log.d("profileActivity", "showProfile: " + user);
        // Each tab binds the same user, even a null one, before the header is updated.
        for (ProfileFragment fragment : pagerAdapter.fragments) {
            fragment.bindUser(user);
        }
        if (user != null) {
            Profile profile = user.getProfile();
            if (profile != null) {
                // A null name or family becomes empty. For example, name "A" with a null family
                // gives "A " with a trailing space. If the profile is null, the header text stays
                // unchanged.
                String name = (profile.getName() != null ? profile.getName() : "") + " " + (profile.getFamily() != null ? profile.getFamily() : "");
                binding.txtUsername.setText(name);
            }
        }
    }

    private void setupListeners() {

    }

    /**
     * The dialog is passed along with the clicked view so that the handler can dismiss it.
     */
    interface OnOptionClickListener {
        void onClick(View view, AlertDialog dialog);
    }

    enum CaptureSource {
        gallery,
        camera
    }

    /**
     * Builds three fixed tabs, each a ProfileFragment with its own field/label arrays and the
     * shared edit listener. The fragments list order must match the titles in getPageTitle.
     */
    class ProfilePagerAdapter extends FragmentPagerAdapter {

        List<ProfileFragment> fragments = new ArrayList<>();

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);
            // Tabs the fragment manager restored after a recreate are dropped, so the pager shows
            // the ones held here, which carry the listener and year ranges.
            for (Fragment restored : fm.getFragments())
                if (restored instanceof ProfileFragment) fm.beginTransaction().remove(restored).commitNow();

            ProfileFragment personalFragment = ProfileFragment.newInstance(personalFields, personalLabels);
            personalFragment.setEditListener(editListener);
            fragments.add(personalFragment);

            ProfileFragment addressFragment = ProfileFragment.newInstance(addressFields, addressLabels);
            addressFragment.setEditListener(editListener);
            fragments.add(addressFragment);

            ProfileFragment contactFragment = ProfileFragment.newInstance(contactFields, contactLabels);
            contactFragment.setEditListener(editListener);
            fragments.add(contactFragment);

            // Set birth year/expire year range
            presenter.getConfig(config -> {
                personalFragment.setBirthDateRange(1300, new PersianCalendar(config.getServerTime().getTime()).getYear());
                personalFragment.setExpireDateRange(1300, new PersianCalendar(config.getServerTime().getTime()).getYear() + 20);
            });
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the list order: personal, address, contact. Any other position gets an
            // empty title.
            switch (position) {
                case 0:
                    return "اطلاعات فردی";
                case 1:
                    return "اطلاعات مکانی";
                case 2:
                    return "اطلاعات تماس";
                default:
                    return "";
            }
        }
    }
}
