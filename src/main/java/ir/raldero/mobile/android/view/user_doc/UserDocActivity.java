/*
 * Shows one upload card per page of a user document and runs each page's upload, removal and
 * download flows. loadPages parses the pages from the "user_doc" intent extra, and onPagesLoaded
 * sorts and renders them as WalletPhotoUploadView cards that report their actions back to this
 * activity. The upload flow fetches a link, asks for storage and then camera permission, opens a
 * gallery/camera chooser, crops with UCrop and posts a multipart file. The download flow fetches
 * the page URL and queues it in DownloadManager. The fields selectedItemView, uploadLink,
 * cameraUri and pendingPage carry state between these asynchronous steps.
 */
package ir.raldero.mobile.android.view.user_doc;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;

import app.ui.base.BaseActivity;
import app.wallet.pages.view.WalletPhotoUploadView;
import app.ui.binding.UserDocBinding;
import app.identity.presenter.UserDocPresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.model.SimpleServiceCallback;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.FileUtils;
import ir.raldero.mobile.android.util.PageGlideUrls;
import ir.raldero.mobile.android.util.Toasts;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UserDocActivity extends BaseActivity implements UserDocView, WalletPhotoUploadView.UploadActionListener {

    /**
     * Permission request codes matched in onRequestPermissionsResult; the two storage codes keep
     * the upload flow apart from the download flow.
     */
    private final static int CAMERA_PERMISSION = 8585;
    private final static int STORAGE_PERMISSION = 4321;
    private final static int STORAGE_PERMISSION_DOWNLOAD = 4322;

    UserDocBinding binding;
    /**
     * Last result of loadPages; it stays null when the extra is missing or cannot be parsed.
     */
    List<WalletItemPage> pages = null;
    /**
     * Card whose upload flow was last started; onDeleteRequested sets it, and showUploadState and
     * onActivityResult act on it.
     */
    WalletPhotoUploadView selectedItemView;
    /**
     * uploadLink holds the link fetched before the picker opens. cameraFilePath and cameraUri
     * point at the file from createImageFile, and cameraUri is also the crop destination until the
     * crop output replaces it.
     */
    private String uploadLink, cameraFilePath;
    private Uri cameraUri;
    private Dialog loadingDialog;
    /**
     * Page waiting for storage permission before its download URL is fetched.
     */
    private WalletItemPage pendingPage = null;
    UserDocPresenter presenter;

    /**
     * Sorts the list in place and titles the screen with the first page's getNameFa name, then
     * renders. With an empty list get(0) throws; the catch logs it and rendering still runs,
     * leaving no cards.
     */
    private void setupPages(List<WalletItemPage> pages) {
        Collections.sort(pages, PageComparator.INSTANCE);
        try {
            setTitle(pages.get(0).getDocumentType().getNameFa());

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        renderPages(pages);
    }

    private void uploadPhoto(WalletPhotoUploadView view, Uri uri) {
        String path = FileUtils.getPath(uri, UserDocActivity.this);
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        WalletItemPage itemPage = view.getWalletItemPage();
        presenter.uploadImage(uploadLink, itemPage.getDocumentType().getType(), itemPage.getPage(), body);

    }

    private void renderPages(List<WalletItemPage> itemPages) {

        // Old cards are removed first, so calling this again does not duplicate them; each new
        // card reports to this activity through UploadActionListener.
        binding.layoutContent.removeAllViews();
        for (int i = 0; i < itemPages.size(); i++) {
            WalletPhotoUploadView uploadView = new WalletPhotoUploadView(UserDocActivity.this);
            uploadView.setWalletItemPage(itemPages.get(i));
            uploadView.setOnUploadDocInteraction(this);
            binding.layoutContent.addView(uploadView);
        }
    }

    /**
     * With the camera permission already held, the picker opens at once. Otherwise a dialog
     * explains, and the AtomicBoolean, a mutable holder both lambdas can capture, records whether
     * a real request was sent. If none was sent (below API 23 or denied for good), dismissing the
     * dialog opens the picker anyway. If one was sent, onRequestPermissionsResult opens it.
     */
    private void requestCameraAccess() {

        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            openImagePicker();
            return;
        }
        final AtomicBoolean permissionRequested = new AtomicBoolean(false);

        Dialog cameraPermissionDialog = DialogUtils.createOkDialog(this,
                getString(R.string.common_camera_permission_message),
                (dialogInterface, i) -> onCameraPermissionDialog(permissionRequested, dialogInterface, i)
        );
        cameraPermissionDialog.setOnDismissListener(dialogInterface -> onCameraDialogDismissed(permissionRequested, dialogInterface));
        cameraPermissionDialog.show();

    }

    /**
     * Storage is checked before camera access. Without it, the explaining dialog, and so the
     * request, exists only on API 23+.
     */
    private void ensureStorageForCamera() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            requestCameraAccess();
        else {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Dialog storagePermissionDialog = DialogUtils.createOkDialog(this,
                        getString(R.string.common_storage_permission_message),
                        (dialogInterface, i) -> onStoragePermissionDialog(dialogInterface, i)
                );
                storagePermissionDialog.show();
            }


        }
    }

    /**
     * With storage granted, the URL for pendingPage is fetched right away. Otherwise the dialog's
     * OK requests storage under STORAGE_PERMISSION_DOWNLOAD, and onRequestPermissionsResult
     * resumes the download on a grant.
     */
    private void ensureStorageForDownload() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (pendingPage != null)
                fetchDownloadUrl(pendingPage);
        } else {


            Dialog storagePermissionDialog = DialogUtils.createOkDialog(this,
                    getString(R.string.common_storage_permission_message),
                    (dialogInterface, i) -> onStorageDownloadDialog(dialogInterface, i)
            );
            storagePermissionDialog.show();


        }
    }

    /**
     * Creates a file in the app's external Pictures directory and records its path and file URI
     * for onActivityResult. createTempFile adds a random part between "UID_TEMP" and ".jpg", so
     * earlier files are not overwritten. If getExternalFilesDir returns null, createTempFile uses
     * the system temp directory.
     */
    private File createImageFile() throws IOException {
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null)
            storageDir.mkdirs();
        File imageFile = File.createTempFile("UID_TEMP", ".jpg", storageDir);
        cameraFilePath = imageFile.getAbsolutePath();
        cameraUri = Uri.fromFile(imageFile);
        return imageFile;
    }

    /**
     * Without a session nothing is queued and no toast appears. Otherwise the request is handed to
     * the system DownloadManager.
     */
    private void enqueueDownload(WalletItemPage itemPage) {

        if (App.getSession() == null)
            return;

        Toasts.showToast(this, getString(R.string.common_message_downloading));

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        downloadManager.enqueue(DownloadRequestFactory.createDownloadRequest(itemPage));
    }

    /**
     * Stores the fetched link as the page's image URL before queuing, because the download request
     * is built from that page object.
     */
    private void fetchDownloadUrl(WalletItemPage itemPage) {
        presenter.fetchLink(itemPage.getDocumentType().getType(), itemPage.getPage(), new SimpleServiceCallback<String>(null) {
            @Override
            public void onSuccessful(String data) {
                itemPage.setImageUrl(data);
                enqueueDownload(itemPage);
            }
        });
    }

    /**
     * On API 23+, and unless the prompt was blocked for good, this marks the request as sent and
     * asks for CAMERA. The dialog is dismissed in every case, which fires onCameraDialogDismissed.
     */
    private void onCameraPermissionDialog(AtomicBoolean permissionRequested, DialogInterface dialogInterface, int i) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
                && !pub.devrel.easypermissions.EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
            permissionRequested.set(true);
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION);
        }
        dialogInterface.dismiss();
    }

    /**
     * When no request went out the flow continues straight to the picker; after a request,
     * onRequestPermissionsResult opens it instead.
     */
    private void onCameraDialogDismissed(AtomicBoolean permissionRequested, DialogInterface dialogInterface) {
        if (!permissionRequested.get()) {
            openImagePicker();
        }
    }

    private void onStoragePermissionDialog(DialogInterface dialogInterface, int i) {
        // This dialog is built only on API 23+, so requestPermissions is available here.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION);
        dialogInterface.dismiss();
    }

    private void onStorageDownloadDialog(DialogInterface dialogInterface, int i) {
        // requestPermissions exists only from API 23; on older versions the dialog just closes.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_DOWNLOAD);
        }
        dialogInterface.dismiss();
    }

    public void setPresenter(UserDocPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showUploadState(WalletPhotoUploadView.UploadState state, String message) {
        selectedItemView.setUploadState(state, message);
    }

    /**
     * Builds a chooser around GET_CONTENT for images, with gallery PICK and camera capture as
     * extra options. The chooser starts only when a camera app resolves and the temp file was
     * created; otherwise nothing opens.
     */
    public void openImagePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent getCameraImage = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooserIntent = Intent.createChooser(intent, "Select Image");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{pickIntent, getCameraImage});

        if (getCameraImage.resolveActivity(getPackageManager()) != null) {
            File imageFile = null;
            try {
                imageFile = createImageFile();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                Log.d("test_file", "exception: " + e.getMessage());
            }

            if (imageFile != null) {
                Uri imageUri = FileProvider.getUriForFile(this, "ir.raldero.mobile.android.fileprovider", imageFile);

                getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                wasPaused = true;
                // Result code 1234 is matched in onActivityResult.
                startActivityForResult(chooserIntent, 1234);
            }
        }
    }

    @Override
    public void onUploadRequested(WalletPhotoUploadView view, WalletItemPage walletItemPage) {
        pendingPage = walletItemPage;
        ensureStorageForDownload();
    }

    @Override
    protected void setupToolbar() {
        setBackButtonVisible(true);
    }

    /**
     * Null is ignored. Otherwise sorting and rendering are posted to App.mainHandler, so view
     * changes run on the main thread whatever thread calls this.
     */
    @Override
    public void onPagesLoaded(List<WalletItemPage> pages) {

        if (pages == null)
            return;

        App.mainHandler.post(() -> setupPages(pages));
    }

    @Override
    public List<WalletItemPage> loadPages() {

        // The anonymous TypeToken subclass keeps the List element type, so Gson builds
        // WalletItemPage objects. A parse error is logged and the old value of pages, initially
        // null, is returned.
        try {
            pages = new Gson().fromJson(getIntent().getStringExtra("user_doc"), new com.google.gson.reflect.TypeToken<List<WalletItemPage>>() {
            }.getType());
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return pages;
    }

    @Override
    public void showProgress(boolean show) {
        if (loadingDialog == null)
            loadingDialog = DialogUtils.createLoadingDialog(this);
        if (show)
            loadingDialog.show();
        else
            loadingDialog.dismiss();
    }

    @Override
    public void showMessage(String text) {
        // A null text falls back to the generic server-error string.
        Toasts.showToast(this, text == null ? getString(R.string.common_internal_server_error_message) : text);
    }

    public void showMessageRes(int rCode) {
        showToast(getString(rCode));
    }

    @Override
    public void onRemoveConfirmed(WalletPhotoUploadView view, WalletItemPage walletItemPage) {
        presenter.deletePage(walletItemPage, new SimpleServiceCallback<Void>(null) {
            @Override
            public void onSuccessful(Void data) {
                showMessageRes(R.string.common_photo_removed_successfully);
                walletItemPage.setUploaded(false);
                view.setWalletItemPage(walletItemPage);
                view.setUploadState(WalletPhotoUploadView.UploadState.readyToUpload, "");
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Two steps: 1234 is the picker result and UCrop.REQUEST_CROP the crop result.
        if (requestCode == 1234 && resultCode == RESULT_OK) {

            // The camera file is the default source. A result with data uses its URI, and falls
            // back to the camera file path when the data carries no URI, as a camera capture with
            // EXTRA_OUTPUT can return.
            Uri sourceUri = cameraUri;


            if (data != null) {
                sourceUri = data.getData();

                if (sourceUri == null) {
                    sourceUri = Uri.fromFile(new File(cameraFilePath));
                }
            }

            // Crops into cameraUri, capped at 1920x1920; for a camera photo, source and
            // destination are the same file.
            UCrop cropper = UCrop.of(sourceUri, cameraUri);
            cropper.withMaxResultSize(1920, 1920);
            cropper.start(this);
        }

        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            // The crop output replaces cameraUri and is uploaded for selectedItemView. It is then
            // shown with Glide's disk cache off, so an older cached image for the same URI is not
            // displayed.
            cameraUri = UCrop.getOutput(data);
            uploadPhoto(selectedItemView, cameraUri);

            com.bumptech.glide.Glide.with(this).load(cameraUri).apply(com.bumptech.glide.request.RequestOptions.diskCacheStrategyOf(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE))
                    .into(selectedItemView.getImgContent());
        }

        wasPaused = true;


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = UserDocBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The presenter is set before reload is called on it.
        setPresenter(new UserDocPresenter(this));
        presenter.reload();

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The camera code opens the picker whether or not it was granted. A storage grant
        // continues to camera access, a storage denial for good opens the app settings page, and a
        // plain denial does nothing. The download code resumes only on a grant.
        if (requestCode == CAMERA_PERMISSION) {
            openImagePicker();
        } else if (requestCode == STORAGE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestCameraAccess();
        } else if (requestCode == STORAGE_PERMISSION) {

            if (pub.devrel.easypermissions.EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

        } else if (requestCode == STORAGE_PERMISSION_DOWNLOAD && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (pendingPage != null)
                fetchDownloadUrl(pendingPage);
        }
    }


    @Override
    public void onDeleteRequested(WalletPhotoUploadView view, WalletItemPage walletItemPage) {
        // Stores the fetched link in uploadLink and remembers the view before starting the photo
        // flow. uploadPhoto sends uploadLink along with the page.
        presenter.fetchLink(walletItemPage.getDocumentType().getType(), walletItemPage.getPage(),
                new SimpleServiceCallback<String>(null) {

                    @Override
                    public void onSuccessful(String data) {
                        uploadLink = data;
                        selectedItemView = view;
                        ensureStorageForCamera();
                    }

                });
    }

    @Override
    public Context asContext() {
        return this;
    }

    /**
     * Builds a DownloadManager request for one page. It allows Wi-Fi or mobile data, keeps the
     * notification after completion and uses the getNameFa title. It sends type and page headers
     * and saves to Downloads as getName plus ".jpg", so pages of one document type share that file
     * name.
     */
    static class DownloadRequestFactory {
        static DownloadManager.Request createDownloadRequest(WalletItemPage itemPage) {

            String url = PageGlideUrls.toGlideUrl(itemPage).toStringUrl();

            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request downloadRequest = new DownloadManager.Request(downloadUri);
            downloadRequest.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            downloadRequest.setTitle(itemPage.getDocumentType().getNameFa());
            downloadRequest.setVisibleInDownloadsUi(true);

            // The bearer header is added only when a session exists; enqueueDownload already
            // returns early without one.
            if (App.getSession() != null)
                downloadRequest.addRequestHeader("Authorization", "Bearer " + App.getSession().getAccessToken());

            downloadRequest.addRequestHeader("type", itemPage.getDocumentType().getType().toString());
            downloadRequest.addRequestHeader("page", itemPage.getPage().toString());
            downloadRequest.allowScanningByMediaScanner();

            // Creates the public Downloads directory if it is missing before it is set as the
            // destination.
            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if(downloadDir != null)
                downloadDir.mkdirs();
            downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                    itemPage.getDocumentType().getName() + ".jpg");

            return downloadRequest;
        }
    }
}
