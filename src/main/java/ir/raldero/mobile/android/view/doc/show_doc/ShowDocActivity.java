/*
 * Shows the pages of one wallet item, which arrives as a JSON extra. The user can delete pages,
 * and each page's image loads when its row is bound. onCreate parses the item and asks the
 * presenter to load its pages. showPages and showEmpty switch the screen between the list and the
 * empty state. showPages builds a fresh adapter: its select listener opens a delete confirmation,
 * and its bind listener fetches the page link and loads the image with Glide. Deletion wraps the
 * presenter call in the shared loading dialog and sets RESULT_OK after each removal.
 */
package ir.raldero.mobile.android.view.doc.show_doc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;

import app.identity.presenter.WalletItemPresenter;
import app.ui.base.BaseActivity;
import app.ui.base.adapter.WalletPageListAdapter;
import app.ui.binding.ShowDocBinding;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.SimpleServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.WalletItem;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.GsonFactory;
import ir.raldero.mobile.android.util.PageGlideUrls;
import ir.raldero.mobile.android.util.SpinnerFactory;

import java.util.List;

public class ShowDocActivity extends BaseActivity implements ShowDocView {
    WalletPageListAdapter adapter;
    /**
     * Created lazily by showProgress and then reused, so one loading dialog serves the whole
     * screen.
     */
    Dialog loadingDialog;
    ListPopupWindow listPopup;
    WalletItem walletItem;
    private WalletItemPresenter presenter;
    ShowDocBinding binding;
    @Override
    public void showProgress() {
        // Created once and reused. A call while the dialog is already showing does nothing, so
        // overlapping requests don't stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();

        }
    }

    @Override
    protected void setupToolbar() {
        // onCreate calls presenter.loadUploadPages, which reads the field set here.
        setPresenter(new WalletItemPresenter(this));
    }

    @Override
    public void showPages(List<WalletItemPage> pages) {
        // Hides the empty state set by showEmpty before the list is shown.
        binding.emptyImage.setVisibility(View.GONE);
        binding.emptyText.setVisibility(View.GONE);
        binding.recyclerView.setVisibility(View.VISIBLE);
        // A new adapter on every call replaces any earlier list instead of merging into it.
        adapter = new WalletPageListAdapter(pages);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        // Selecting a row asks for confirmation before anything is deleted. Binding a row starts
        // an asynchronous image load for that holder.
        adapter.setSelectListener((page, item) -> showDeleteConfirmDialog(page, item
        ));
        adapter.setBindListener((page, holder) -> showPageImage(page, holder
        ));
    }

    private void onDeleteConfirmed(WalletItemPage page, DialogInterface dialog, int which) {
        deletePage(page);
    }

    private void deletePage(WalletItemPage page) {
        // onStart and onFinish bracket the request with the loading dialog. The result callbacks
        // only update the list or report the message.
        presenter.deleteImage(page, new ServiceCallback<Void>() {

            @Override
            public void onSuccessful(Void value) {
                // Removing the last page switches to the empty state. RESULT_OK is set even when
                // pages remain, so the caller learns the list changed.
                adapter.removePage(page);
                if (adapter.getPages().isEmpty()) {

                    showEmpty();

                }
                setResult(RESULT_OK);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus errorType) {
                showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable t, ErrorType errorType) {
                showToast(errorType.getMessage());
            }

            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onStart() {
                showProgress();
            }
        });
    }

    private void showDeleteConfirmDialog(WalletItemPage page, WalletPageListAdapter.WalletPageViewHolder item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("آیا این مدرک حذف شود؟");
        builder.setPositiveButton("بلی", (dialog, which) -> {
            onDeleteConfirmed(page, dialog, which);
        });
        builder.setNegativeButton("خیر", (dialog, which) -> {

            dialog.dismiss();
        });
        AlertDialog dialog = builder.create();
        // The font is applied after create, once the dialog exists, and before show.
        DialogUtils.applyFont(dialog);
        dialog.show();

    }

    private void showPageImage(WalletItemPage page, WalletPageListAdapter.WalletPageViewHolder holder) {
        // Runs for each bind. Only onSuccessful is overridden here; other outcomes fall to
        // SimpleServiceCallback's own handling.
        presenter.getPageLink(page, new SimpleServiceCallback<String>(null) {

            @Override
            public void onSuccessful(String url) {
                // The link arrives asynchronously. No image is loaded once the screen is finishing,
                // there is no holder to load into, or the holder now shows another page.
                if (holder == null || ShowDocActivity.this.isFinishing()
                        || holder.getAdapterPosition() != adapter.getPages().indexOf(page)) {
                    return;
                }
                // The URL is stored on the page first because PageGlideUrls builds the Glide
                // request from the page.
                page.setImageUrl(url);

                RequestManager requestManager = Glide.with(holder.binding.imgPage);
                // skipMemoryCacheOf(false) keeps Glide's memory cache on for these loads. The
                // spinner shows in the view until the image arrives.
                requestManager.setDefaultRequestOptions(RequestOptions.skipMemoryCacheOf(false));
                requestManager.load(PageGlideUrls.toGlideUrl(page))
                        .placeholder(SpinnerFactory.createSpinner(holder.binding.imgPage.getContext()))
                        .into(holder.binding.imgPage);

            }

        });
    }

    @Override
    public void hideProgress() {
        // Does nothing when the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open popup first, and only a later press leaves the screen.
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ShowDocBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // TypeToken gives Gson the target type for the JSON string extra.
        String walletItemJson = getIntent().getStringExtra("walletItem");
        if (walletItemJson != null) {


            walletItem = GsonFactory.createDefault().fromJson(walletItemJson, new TypeToken<WalletItem>() {
            }.getType());
        }
        // If the extra is missing or parses to null, no pages are requested and the title stays
        // unchanged.
        if (walletItem != null) {
            presenter.loadUploadPages(walletItem);
            setTitle(walletItem.getNameFa());

        }
    }
    @Override
    public void showEmpty() {
        // Reverses the visibility changes made in showPages.
        binding.recyclerView.setVisibility(View.GONE);
        binding.emptyImage.setVisibility(View.VISIBLE);
        binding.emptyText.setVisibility(View.VISIBLE);
    }

    public void setPresenter(WalletItemPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public Context asContext() {
        return this;
    }
}
