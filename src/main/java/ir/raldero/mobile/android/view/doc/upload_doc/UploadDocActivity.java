/*
 * Lets the user pick a wallet item from a nested dropdown, then uploads images for its pages one
 * at a time. Choosing an active leaf item passes it to the presenter's showMissingPages. Page
 * lists come in through showPages, which shows only the first page and keeps the rest in
 * pendingPages. Each successful upload reveals the next page. Tapping a page's import action runs
 * the storage check, then the camera check, then an image chooser. The chosen or captured image is
 * cropped with UCrop, and the crop result is sent as a multipart upload. selectedPage,
 * currentPhotoPath and imageUri carry state across these asynchronous steps.
 */
package ir.raldero.mobile.android.view.doc.upload_doc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.yalantis.ucrop.UCrop;

import app.identity.presenter.UploadDocPresenter;
import app.ui.base.BaseActivity;
import app.ui.base.adapter.WalletItemPageAdapter;
import app.ui.binding.UploadDocBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.SimpleServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.WalletItem;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.FileUtil;
import ir.raldero.mobile.android.util.GsonFactory;
import ir.raldero.mobile.android.util.PageGlideUrls;
import ir.raldero.mobile.android.util.ProgressRequestBody;
import ir.raldero.mobile.android.util.SpinnerFactory;
import ir.raldero.mobile.android.util.Toasts;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadDocActivity extends BaseActivity implements UploadDocView {
    /**
     * Top-level items parsed from the intent. The dropdown resets to this list on every selector
     * click.
     */
    List<WalletItem> walletItems;
    private UploadDocPresenter presenter;
    UploadDocBinding binding;
    /**
     * Built once on the first dropdown. Later calls only swap its contents.
     */
    ArrayAdapter<WalletItem> walletItemAdapter;
    ListPopupWindow walletItemPopup;
    WalletItemPageAdapter pageAdapter;
    /**
     * Pages not yet shown, in order. showPages fills it, and each successful upload moves its head
     * into the adapter.
     */
    List<WalletItemPage> pendingPages;
    /**
     * Page whose import action was tapped. It is read when the cropped image is uploaded.
     */
    private WalletItemPage selectedPage;
    /**
     * Absolute path of the camera temp file from createImageFile. It is the fallback source when a
     * picker result has data but no URI.
     */
    private String currentPhotoPath;
    /**
     * URI of the camera temp file. It is the default picker source and the UCrop destination, and
     * it is then replaced by the crop output.
     */
    private Uri imageUri;

    @Override
    public void onUploadSuccess() {
        // Reports RESULT_OK to the caller once any upload has succeeded.
        setResult(RESULT_OK);
    }

    @Override
    protected void setupToolbar() {
        // Reads binding, so binding must already be inflated when this runs.
        setTitle("آپلود تصویر");
        binding.layoutWalletItemSelector.setOnClickListener(this::onLayoutWalletItemSelectorClicked);
    }

    @Override
    public void showToast(String message) {
        Toasts.showToast(this, message);
    }

    @Override
    public void showPages(List<WalletItemPage> pages) {
        binding.recyclerView.setVisibility(View.VISIBLE);

        // For example, pages [A, B, C] shows A marked clickedForUpload and leaves [B, C] pending.
        // Removing A changes the caller's list, which pendingPages now refers to.
        pendingPages = pages;
        List<WalletItemPage> visiblePages = new ArrayList<>();
        if (pages.size() > 0) {
            WalletItemPage firstPage = pages.get(0);
            firstPage.setPageState(WalletItemPage.PageState.clickedForUpload);
            visiblePages.add(firstPage);
            pages.remove(0);
        }
        pageAdapter = new WalletItemPageAdapter(visiblePages);
        pageAdapter.setPageClickListener(
                (page, imageView) -> loadPageImage(page, imageView));
        pageAdapter.setImportListener(this::onPageSelected);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(pageAdapter);

        // Actions start enabled. showEmpty turns them off for its placeholder page.
        pageAdapter.setActionsEnabled(true);
    }

    public void showWalletItemDropdown(List<WalletItem> walletItems) {
        // Popup and adapter are built only once. The adapter starts with a copy of the first list
        // and is cleared and refilled on every call.
        if (walletItemPopup == null) {
            walletItemPopup = new ListPopupWindow(this);
            walletItemPopup.setAnchorView(binding.layoutWalletItemSelector);
            walletItemPopup.setOnItemClickListener(this::onWalletItemSelected);
            walletItemAdapter = new ArrayAdapter<WalletItem>
                    (this, R.layout.support_simple_spinner_dropdown_item, new ArrayList<>(walletItems)) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {


                    // Dropdown rows reuse getView's layout. Inactive items are drawn disabled in
                    // both the closed and the open view.
                    View view = super.getView(position, convertView, parent);


                    WalletItem item = walletItemAdapter.getItem(position);
                    if (item != null) {

                        view.setEnabled(item.isActive());
                    }
                    return view;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    View view = super.getView(position, convertView, parent);

                    WalletItem item = walletItemAdapter.getItem(position);
                    if (item != null) {
                        view.setEnabled(item.isActive());
                    }
                    return view;
                }

            };
            walletItemPopup.setAdapter(walletItemAdapter);
            // With notify-on-change on, the clear and addAll below refresh the popup right away.
            walletItemAdapter.setNotifyOnChange(true);
        }
        walletItemAdapter.clear();
        walletItemAdapter.addAll(walletItems);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1234 is the request code that openImagePicker uses for the chooser.
        if (requestCode == 1234) {

            if (resultCode == Activity.RESULT_OK) {
                // The default source is the camera temp file. A result whose data has a URI
                // overrides it, and data without a URI falls back to the currentPhotoPath file.
                Uri sourceUri = imageUri;
                if (data != null) {
                    sourceUri = data.getData();
                    if (sourceUri == null) {
                        sourceUri = Uri.fromFile(new File(currentPhotoPath));
                    }
                }
                // The crop writes into imageUri, the temp file, capped at 1920 by 1920 pixels. Its
                // result comes back under UCrop.REQUEST_CROP.
                UCrop crop = UCrop.of(sourceUri, imageUri);
                crop.withMaxResultSize(1920, 1920);
                crop.start(this);

            }
        }
        if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {

            // The crop output becomes imageUri and is uploaded for selectedPage.
            imageUri = UCrop.getOutput(data);


            uploadImage(imageUri);
        }
        // Set on every result, whatever the request code.
        BaseActivity.wasPaused = true;
    }

    private void onUploadProgress(WalletItemPage page, int percent, long bytesWritten, long contentLength) {
        // Progress comes from the request body as it is written. The row update is posted to the
        // UI thread because it redraws views.
        runOnUiThread(() -> updateProgress(page, percent));
    }

    private void selectPage(WalletItemPage page) {
        selectedPage = page;
        // Storage is checked first; it leads to the camera check and then the picker.
        checkStoragePermission();
    }

    /**
     * The callbacks keep the page, adapter and pending pages of the upload they belong to, so a
     * page selected while it runs is not touched by them.
     */
    private void uploadImage(Uri imageUri) {
        WalletItemPage page = selectedPage;
        WalletItemPageAdapter adapter = pageAdapter;
        List<WalletItemPage> pending = pendingPages;

        // FileUtil resolves the URI to a path so the file can be streamed as the request body.
        String filePath = FileUtil.getPath(imageUri, this);
        File file = new File(filePath);
        ProgressRequestBody requestFile = new ProgressRequestBody(RequestBody.create(MediaType.parse("image/*"), file),
                (percent, bytesWritten, contentLength) -> {
                    onUploadProgress(page, percent, bytesWritten, contentLength);

                });

        // Sent as form field "file" under the file's own name. ProgressRequestBody wraps the body
        // to report the percent written.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        presenter.uploadPage(page, body, new ServiceCallback<Void>() {
            @Override
            public void onStart() {

                // The page is marked uploading before the request runs.
                page.setPageState(WalletItemPage.PageState.uploading);

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onSuccessful(Void result) {
                // The page is redrawn as uploaded, and the next pending page, if any, is appended.
                // With none left, no new row appears.
                page.setUploaded(true);

                adapter.refreshPage(page);
                if (!pending.isEmpty()) {
                    adapter.addPage(pending.get(0));
                    pending.remove(0);
                }
            }


            @Override
            public void onError(Response<String> response, ResponseStatus errorType) {
                // On an error response or a failure, the page goes back to clickedForUpload and is
                // redrawn. Then the server message or the error type's message is shown.
                page.setPageState(WalletItemPage.PageState.clickedForUpload);
                adapter.refreshPage(page);
                showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable t, ErrorType errorType) {
                page.setPageState(WalletItemPage.PageState.clickedForUpload);
                adapter.refreshPage(page);
                showToast(errorType.getMessage());

            }

        });
    }

    private void checkCameraAndCapture() {
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            openImagePicker();
        } else {
            // A mutable holder the lambdas can capture. It tells the dismiss listener whether a
            // permission request has taken over opening the picker.
            AtomicBoolean requestNeeded = new AtomicBoolean(false);
            Dialog dialog = DialogUtils.createOkDialog(this, getString(R.string.common_camera_permission_message),
                    (dialog2, which) -> {
                        // Permission is requested only on API 23 and above, and only when
                        // EasyPermissions.permissionPermanentlyDenied is false.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !pub.devrel.easypermissions.EasyPermissions.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
                            requestNeeded.set(true);
                            requestPermissions(new String[]{Manifest.permission.CAMERA},
                                    8585);
                        }
                        dialog2.dismiss();

                    });
            // Any dismissal opens the picker directly, unless a request was made. In that case
            // onRequestPermissionsResult for 8585 opens it.
            dialog.setOnDismissListener(dialog2 -> {
                if (!requestNeeded.get()) {
                    openImagePicker();
                }
            });
            dialog.show();
        }
    }

    private void checkStoragePermission() {
        // The order is storage, then camera, then picker.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkCameraAndCapture();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // The OK button requests storage permission, and the answer arrives in
            // onRequestPermissionsResult under 4321.
            Dialog dialog =
                    DialogUtils.createOkDialog(this, getString(R.string.common_storage_permission_message),
                            (dialog2, which) -> {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        4321);
                                dialog2.dismiss();
                            });

            dialog.show();
        }
    }

    private File createImageFile() throws IOException {
        // App-specific pictures directory; mkdirs makes sure it exists. If it is null,
        // createTempFile uses the system temp directory.
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (storageDir != null) {
            storageDir.mkdirs();
        }
        File image = File.createTempFile(
                "UID_TEMP", /* prefix */
                ".jpg", /* suffix */
                storageDir  /* directory */
        );
        // onActivityResult reads both fields, so they always describe the most recently created
        // temp file.
        currentPhotoPath = image.getAbsolutePath();
        imageUri = Uri.fromFile(image);
        return image;
    }

    @Override
    public void onBackPressed() {
        if (walletItemPopup != null && walletItemPopup.isShowing()) {
            walletItemPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        binding = UploadDocBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // The TypeToken keeps the List<WalletItem> type for Gson. Without the extra, walletItems
        // stays null.
        String walletItemsJson = getIntent().getStringExtra("walletItems");
        if (walletItemsJson != null) {
            walletItems = GsonFactory.createDefault().fromJson(walletItemsJson, new TypeToken<List<WalletItem>>() {
            }.getType());

        }
        setPresenter(new UploadDocPresenter(this));
        presenter.onAllUploaded();

    }

    public void onLayoutWalletItemSelectorClicked(View view) {

        // Each click restarts at the top-level items, dropping any child list shown before.
        showWalletItemDropdown(walletItems);
        if (!walletItemPopup.isShowing()) {
            walletItemPopup.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the camera request the picker opens whatever the user chose.
        if (requestCode == 8585) {
            openImagePicker();
        } else if (requestCode == 4321 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            checkCameraAndCapture();
        } else if (requestCode == 4321 && pub.devrel.easypermissions.EasyPermissions.permissionPermanentlyDenied(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package",
                    getApplicationContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        }

    }

    @Override
    public void showEmpty() {
        // A single placeholder page with uploaded false goes through showPages, which leaves
        // pendingPages empty. Its actions are disabled afterwards.
        List<WalletItemPage> emptyPages = new ArrayList<>();
        emptyPages.add(WalletItemPage.builder().uploaded(false).build());
        showPages(emptyPages);
        if (pageAdapter != null) {
            pageAdapter.setActionsEnabled(false);

        }
    }

    @Override
    public Context asContext() {
        return this;
    }


    private void onWalletItemSelected(AdapterView parent, View view, int position, long id) {

        // Items with children replace the dropdown contents and keep it open, so the user drills
        // down one level at a time.
        WalletItem item = walletItemAdapter.getItem(position);
        List<WalletItem> children = item != null ? item.getChildren() : null;
        if (children != null && !children.isEmpty()) {
            showWalletItemDropdown(children);
            return;
        }
        // Null or inactive leaf items are ignored, and the popup stays open.
        if (item == null || !item.isActive()) {
            return;
        }

        binding.txtSelectedWalletItem.setText(item.getNameFa());

        // The presenter gets the item's missing pages before the popup closes.
        presenter.showMissingPages(item);

        walletItemPopup.dismiss();
    }

    private void updateProgress(WalletItemPage page, int percent) {
        // Stores the percent on the page and redraws its row in the current adapter.
        page.setProgressPercent(percent);
        pageAdapter.refreshPage(page);
    }

    private void loadPageImage(WalletItemPage page, ImageView imageView) {
        // Loads the fetched link into the given view with a spinner placeholder. Other outcomes
        // use SimpleServiceCallback's handling.
        presenter.getLink(page, new SimpleServiceCallback<String>(null) {
            @Override
            public void onSuccessful(String value) {
                page.setImageUrl(value);
                RequestManager requestManager = Glide.with(imageView);
                requestManager.setDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
                requestManager.load(PageGlideUrls.toGlideUrl(page))
                        .placeholder(SpinnerFactory.createSpinner(imageView.getContext()))
                        .into(imageView);
            }
        });

    }

    private void onPageSelected(WalletItemPage page, WalletItemPageAdapter.ImportPhotoViewHolder viewHolder) {
        selectPage(page);
    }


    public void setPresenter(UploadDocPresenter presenter) {
        this.presenter = presenter;
    }

    public void openImagePicker() {
        // The chooser's primary choice is GET_CONTENT, with media pick and camera capture added as
        // extra choices.
        Intent gallImgIntent = new Intent(Intent.ACTION_GET_CONTENT);
        gallImgIntent.setType("image/*");

        Intent galleryIntent = new Intent(
                Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        Intent cameraImgIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

        Intent chooser = Intent.createChooser(gallImgIntent, "Select Image");

        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{galleryIntent, cameraImgIntent});
        File tmpFile = null;
        // The chooser starts only when a camera app resolves and the temp file was created;
        // otherwise nothing opens.
        if (cameraImgIntent.resolveActivity(getPackageManager()) != null) {


            try {

                tmpFile = createImageFile();

            } catch (IOException ex) {
                // The exception is recorded and logged, and tmpFile stays null.
                com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex);
                Log.d("test_file", "exception: " + ex.getMessage());
            }

            // Ensure that the file was created properly
            if (tmpFile != null) {
                // This local shadows the field, which createImageFile set to the file itself. The
                // camera app gets a content URI from the app's FileProvider to write to.
                Uri imageUri = FileProvider.getUriForFile(this, "ir.raldero.mobile.android.fileprovider", tmpFile);
                cameraImgIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
                // EXTRA_OUTPUT is also set on the chooser, so a capture lands in the temp file
                // that onActivityResult falls back to.
                chooser.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                // Set before leaving for the chooser; onActivityResult sets it again on return.
                BaseActivity.wasPaused = true;
                startActivityForResult(chooser, 1234);

            }


        }


    }
}
