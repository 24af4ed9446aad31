/*
 * Hosts a QR camera scanner for a login flow. A QRCodeReaderView sits under a ViewFinderView
 * overlay, and each decoded text is remembered and handed to QrLoginPresenter while canScan is
 * true. The presenter drives the screen back through the QrScannerView methods: progress, toasts,
 * a login-failed dialog, a business-access dialog, or a chain of activities. canScan is the shared
 * gate: setCanScan records it and queues a camera start or stop on one worker, and both dialogs
 * turn it off while showing and back on after dismissal. Activity results chain by request code: 9
 * leads to the liveness video (12), 12 to the national ID card (10), and 10 or 11 repeat the login
 * with the last code.
 */
package qr.scanner;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import androidx.core.util.Pair;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import pub.devrel.easypermissions.EasyPermissions;

import app.ui.binding.QrScannerFragmentBinding;
import app.identity.presenter.QrLoginPresenter;
import app.ui.base.BaseFragment;
import qr.viewfinder.ViewFinderView;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.util.Validator;
import ir.raldero.mobile.android.view.gdpr.GDPR_Activity;
import ir.raldero.mobile.android.view.take_liveness.take_video.TakeLivenessVideoMlkit;
import ir.raldero.mobile.android.view.take_picture.national_id_card.TakeNationalIdCardActivity;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class QrScannerFragment extends BaseFragment implements QrScannerView, QRCodeReaderView.OnQRCodeReadListener {


    /**
     * Created and started in onViewCreated; receives scanned codes and business-access
     * confirmations.
     */
    QrLoginPresenter presenter;
    /**
     * Created on the first showProgress call that has an activity, then reused for every later
     * show and dismiss.
     */
    Dialog progressDialog;

    /**
     * Gates both running the camera and acting on decoded codes. It starts false, so onResume
     * leaves the camera stopped until setCanScan(true) is called.
     */
    boolean canScan = false;

    QRCodeReaderView mScannerView;
    ViewFinderView viewFinderView;

    /**
     * Set in onCreateView; the permission prompt methods read it, so they need the view to exist.
     */
    QrScannerFragmentBinding _binding;

    /**
     * True from showGdprDialog until that dialog is dismissed; reported to callers through
     * isGdprShown.
     */
    private boolean gdprShown = false;

    /**
     * The last code sent to the presenter while scanning was allowed; sent again when request 10
     * or 11 returns RESULT_OK.
     */
    private String lastQrCode;
    /**
     * Built on the first login failure and shown again on later failures, with only the message
     * text replaced.
     */
    AlertDialog failedLoginDialog;

    /**
     * Camera start and stop run off the main thread on one worker, in the order submitted, so the
     * last call decides whether the camera runs. The worker ends after a second idle.
     */
    private final ExecutorService _cameraExecutorService = new ThreadPoolExecutor(0, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<>());

    /**
     * The error list goes through Gson; business name, lid and logo URL are put as plain strings.
     */
    private Intent createGdprIntent(String businessName, String logoUrl, String lid, List<Pair<String, String>> errorList) {
        // openGdprPrompt (request 9) and openGdprResult (request 11) both launch this same intent;
        // only the request code differs, and onActivityResult uses it to pick the next step.
        Intent intent = new Intent(getActivity(), GDPR_Activity.class);
        Gson gson = new Gson();
        intent.putExtra("error_list", gson.toJson(errorList));
        intent.putExtra("business_name", businessName);
        intent.putExtra("error_list", gson.toJson(errorList));
        intent.putExtra("lid", lid);
        intent.putExtra("business_logo_url", logoUrl);
        return intent;
    }

    public static QrScannerFragment newInstance(Listener listener) {
        QrScannerFragment fragment = new QrScannerFragment();
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * The view fills its parent, decodes QR codes, refocuses every 500 ms and reports each decode
     * to onQRCodeRead. The camera is started separately through startCamera.
     */
    private QRCodeReaderView createScannerView(Context context) {
        QRCodeReaderView scannerView = new QRCodeReaderView(context);
        scannerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        scannerView.setQRDecodingEnabled(true);
        scannerView.setAutofocusInterval(500l);
        scannerView.setOnQRCodeReadListener(this);
        return scannerView;
    }

    public interface Listener {
    }

    public void setListener(Listener listener) {
    }

    /**
     * Its result comes back as request 10, which onActivityResult turns into a repeat login with
     * lastQrCode.
     */
    private void openNationalIdCard() {
        Intent intent = new Intent(getActivity(), TakeNationalIdCardActivity.class);
        startActivityForResult(intent, 10);
    }

    private void enableScanning() {
        setCanScan(true);
    }

    /**
     * Runs on the camera worker, submitted by pauseCamera. The null check covers tasks queued
     * before onCreateView has built the view.
     */
    private void stopCamera() {
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    /**
     * Runs on the camera worker, submitted by startCameraIfAllowed, with the same null check as
     * stopCamera.
     */
    private void startCamera() {
        if (mScannerView != null) {
            mScannerView.startCamera();
        }
    }

    /**
     * Runs on every dismissal of the business-access dialog, including the dismiss done by the OK
     * button, so scanning resumes whether or not access was confirmed.
     */
    private void onGdprDismissed(DialogInterface dialogInterface) {
        gdprShown = false;
        enableScanning();
    }

    /**
     * Dismissing first also re-enables scanning through onGdprDismissed before the presenter is
     * asked to confirm access for lid.
     */
    private void onGdprOkClicked(AlertDialog dialog, String lid, View v) {
        dialog.dismiss();
        presenter.confirmBusinessAccess(lid);
    }

    private void onFailedLoginDismissed(DialogInterface dialogInterface) {
        // canScan stays false during this one-second wait, so onQRCodeRead ignores any codes
        // decoded before scanning resumes.
        App.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                enableScanning();
            }
        }, 1000L);
    }

    private void onFailedLoginOk(View v) {
        failedLoginDialog.dismiss();
    }

    /**
     * Builds a new dialog on every call. It inflates the layout into a vertical box and loads the
     * logo without disk caching. The title is HTML and gets a colored segment when verified is
     * true. One text line is added per error, showing only each pair's second value.
     */
    private void buildGdprDialog(String lid, String businessName, String logoUrl, List<Pair<String, String>> errorList, Context context, boolean verified) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        box.setLayoutParams(layoutParams);

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.dialog_gdpr_business_access, box, true);

        ImageView logo = box.findViewById(R.id.imgBusinessLogo);
        Glide.with(this)
                .load(logoUrl)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .into(logo);
        AppCompatTextView title = box.findViewById(R.id.txtTitle);
        // The title text is right-to-left, so it is right-aligned and, on API 17 and above, given
        // an RTL text direction.
        title.setGravity(Gravity.RIGHT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            title.setTextDirection(TextView.TEXT_DIRECTION_ANY_RTL);

        // Built as HTML so the optional verified segment can carry its own font color through
        // Html.fromHtml.
        String strTitle = businessName + " به مشخصات";
        if (verified)
            strTitle += "<font color='#2DB5BD'> احراز شده</font>";
        strTitle += " زیر نیاز دارد";

        title.setText(Html.fromHtml(strTitle));
        ViewGroup content = box.findViewById(R.id.layoutContent);
        Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.vazir);
        int color = context.getResources().getColor(R.color.text_gray_1);

        // An empty errorList leaves the content area with no lines. Each line uses the app's font
        // resource, the gray text color and the font_12 dimension.
        for (Pair<String, String> error : errorList) {
            TextView tv = new TextView(getActivity());
            tv.setText(error.second);
            tv.setTypeface(typeface);
            // getDimension already returns pixels, so the size is applied as PX to avoid scaling
            // it a second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_12));
            tv.setTextColor(color);
            tv.setGravity(Gravity.START);
            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            content.addView(tv, lineParams);
        }

        AlertDialog dialog = DialogUtils.createViewDialog(box);


        dialog.setOnDismissListener(this::onGdprDismissed);
        View btnOk = box.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> onGdprOkClicked(dialog, lid, v));

        // A dialog without a window fails requireNonNull; the exception is recorded to Crashlytics
        // and the dialog is still shown. The second background call replaces the transparent
        // drawable with dialog_bg.
        try {
            Window window = dialog.getWindow();
            Objects.requireNonNull(window);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_bg);
        } catch (NullPointerException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        dialog.show();
    }

    @Override
    public void setCanScan(boolean canScan) {
        // The start or stop is queued on the single worker, so repeated calls take effect in the
        // order they were made.
        Log.d("QrScannerFragment", "setCanScan: " + canScan);
        this.canScan = canScan;
        if (canScan)
            startCameraIfAllowed();
        else
            pauseCamera();
    }

    @Override
    public void onPause() {
        // Stops the camera on the calling thread at once, instead of queueing the stop behind
        // pending worker tasks.
        if (mScannerView != null)  mScannerView.stopCamera();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 8 is the code requestCameraPermission uses. Only the first result is read, because
        // just the camera permission is requested. An empty result array leaves the prompt as it
        // is.
        if (requestCode == 8) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // camera is allowed.
                    hidePermissionPrompt();
                } else {
                    showPermissionPrompt();
                }
            }
        }
    }

    @Override
    public boolean isGdprShown() {
        return gdprShown;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If canScan is false, the start is skipped and a stop is queued; if it is true, only a
        // start is queued.
        startCameraIfAllowed();
        if (!canScan)
            pauseCamera(); // make sure camera is stopped
    }

    /**
     * Gives a transparent border with round joins, no laser and a square frame. Being protected,
     * it can be overridden to supply a different overlay.
     */
    protected ViewFinderView createViewFinder(Context context) {
        ViewFinderView viewFinderView = new ViewFinderView(context);

        viewFinderView.setBorderColor(Color.TRANSPARENT);
        viewFinderView.setLaserEnabled(false);
        viewFinderView.setBorderCornerRounded(true);
        viewFinderView.setSquareViewFinder(true);
        return viewFinderView;
    }

    @Override
    public void openGdprResult(String businessName, String logoUrl, String lid, List<Pair<String, String>> errorList) {
        // With request 11, a RESULT_OK comes back as a repeat login with lastQrCode.
        startActivityForResult(createGdprIntent(businessName, logoUrl, lid, errorList), 11);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The scanner goes in at index 0 and the overlay at index 1, so the overlay draws above
        // the camera preview.
        _binding = QrScannerFragmentBinding.inflate(inflater, container, false);
        _binding.layoutCameraPermission.setOnClickListener(this::onSettingsClicked);

        mScannerView = createScannerView(inflater.getContext());
        _binding.layoutScannerView.addView(mScannerView, 0);

        viewFinderView = createViewFinder(inflater.getContext());
        _binding.layoutScannerView.addView(viewFinderView, 1);

        viewFinderView.setMaskColor(0xCC032E5A); // 80% dark-blue
        return _binding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presenter exists only from this point on; onQRCodeRead, the dialogs and
        // onActivityResult all call it.
        setPresenter(new QrLoginPresenter(this));
        presenter.start();
    }

    public void hidePermissionPrompt() {
        _binding.layoutCameraPermission.setVisibility(View.GONE);
    }

    @Override
    public void openGdprPrompt(String businessName, String logoUrl, String lid, List<Pair<String, String>> errorList) {
        // With request 9, a RESULT_OK starts the liveness video. Its RESULT_OK opens the national
        // ID card, whose RESULT_OK repeats the login.
        startActivityForResult(createGdprIntent(businessName, logoUrl, lid, errorList), 9);
    }


    @Override
    public void showProgress(boolean show) {
        // Without an attached activity nothing is built or shown, so the dialog is only ever
        // created with a live activity.
        if (getActivity() == null) return;
        if (progressDialog == null && getActivity() != null) {
            progressDialog = DialogUtils.createLoadingDialog(getActivity());
        }
        if (show) progressDialog.show();
        else progressDialog.dismiss();
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showToast(String message) {
        Context context = getActivity();
        if (context == null) return;
        Toasts.showToast(context, message);
    }

    /**
     * Once the camera permission is permanently denied, the system no longer shows a request
     * prompt. The user is sent to the app's details settings screen instead.
     */
    public void onSettingsClicked(View v) {
        if (EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
            // open the app's settings screen
            Context context = getActivity();
            if (context == null) return;
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } else {
            // request permission
            requestCameraPermission();
        }
    }


    @Override
    public void showStringResource(int resId) {
        showToast(getString(resId));
    }


    /**
     * The stop is queued behind any pending start, so when this is the last call the camera ends
     * up stopped.
     */
    public void pauseCamera() {
        _cameraExecutorService.submit(() -> stopCamera());
    }

    public void requestCameraPermission() {
        String permission = Manifest.permission.CAMERA;
        requestPermissions(new String[]{permission}, 8);
    }

    public void startCameraIfAllowed() {
        // canScan is checked when the task is submitted, not when it runs. A start already queued
        // still runs after setCanScan(false), but the stop that call queues follows it.
        if (canScan) _cameraExecutorService.submit(() -> startCamera());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that is not RESULT_OK ends the chain without further action.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            openNationalIdCard();
        } else if (requestCode == 9 && resultCode == Activity.RESULT_OK) {
            openLivenessVideo();
        } else if ((requestCode == 10 || requestCode == 11) && resultCode == Activity.RESULT_OK) {
            if (lastQrCode != null) presenter.loginWithQrCode(lastQrCode);
        }
    }

    public void setPresenter(QrLoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void openLivenessVideo() {
        Intent intent = new Intent(getActivity(), TakeLivenessVideoMlkit.class);
        // Request 12: a RESULT_OK opens the national ID card next.
        startActivityForResult(intent, 12);
    }

    public void showPermissionPrompt() {
        _binding.layoutCameraPermission.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGdprDialog(String lid, String businessName, String logoUrl, List<Pair<String, String>> errorList, boolean showEndelesa) {
        // Clears Glide's in-memory cache before buildGdprDialog loads the logo, and that load also
        // skips the disk cache. showEndelesa is passed on as the verified flag.
        Context context = getActivity();
        if (context == null) return;
        Glide.get(context).clearMemory();
        // gdprShown is set before scanning is turned off, so isGdprShown is already true when the
        // camera stop is queued.
        gdprShown = true;
        setCanScan(false);
        buildGdprDialog(lid, businessName, logoUrl, errorList, context, showEndelesa);
    }

    @Override
    public void showLoginFailed(String errorMsg) {
        Context context = getActivity();
        if (context == null) return;
        // The dialog is built once and reused on later failures.
        setCanScan(false);
        if (failedLoginDialog == null) {
            LinearLayout box = new LinearLayout(context);
            box.setOrientation(LinearLayout.VERTICAL);
            box.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            box.setLayoutParams(layoutParams);

            LayoutInflater inflater = getLayoutInflater();
            inflater.inflate(R.layout.dialog_failed_qr_login, box, true);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(null);
            builder.setView(box);

            // Dismissal resumes scanning one second later through onFailedLoginDismissed.
            builder.setOnDismissListener(this::onFailedLoginDismissed);

            failedLoginDialog = builder.create();

            Window window = failedLoginDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(R.drawable.dialog_bg);
            }

            View btnOk = box.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(this::onFailedLoginOk);
        }
        failedLoginDialog.show();
        // The message view is looked up after show(). A blank errorMsg keeps whatever text the
        // view already holds: the layout's default the first time, the previous message after
        // that.
        TextView msg = failedLoginDialog.findViewById(R.id.txtMessage);
        if (msg != null && !Validator.isBlank(errorMsg)) {
            msg.setText(errorMsg);
        }
    }


    @Override
    public void onQRCodeRead(String text, PointF[] points) {
        Log.d("QrScannerFragment", "onQRCodeRead: " + text);
        // Decodes that arrive while canScan is false, such as while a dialog is open, are dropped
        // and lastQrCode is left unchanged. Nothing here turns canScan off, so each further decode
        // while it is true sends another login request.
        if (canScan) {
            this.lastQrCode = text;
            presenter.loginWithQrCode(lastQrCode);
        }
    }
}
