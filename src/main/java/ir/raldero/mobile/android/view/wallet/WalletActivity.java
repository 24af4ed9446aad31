/*
 * Acts as the WalletView for a WalletPresenter. The presenter loads, deletes and refreshes items,
 * then calls back here to fill the adapter and switch the empty, retry and progress views. Items
 * travel to child screens as Gson JSON in intent extras, so the two sides must agree on the extra
 * keys.
 */
package ir.raldero.mobile.android.view.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.identity.presenter.WalletPresenter;
import app.ui.base.BaseActivity;
import app.ui.base.adapter.WalletAdapter;
import app.ui.binding.WalletBinding;

import ir.raldero.mobile.android.model.entity.WalletItem;
import ir.raldero.mobile.android.util.GsonFactory;
import ir.raldero.mobile.android.view.doc.show_doc.ShowDocActivity;
import ir.raldero.mobile.android.view.doc.upload_doc.UploadDocActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The user's wallet: a card per document with an uploaded page. A card opens its pages, its menu
 * deletes them all, and the button opens the upload screen. A child screen that returns RESULT_OK
 * makes the list load again.
 */
public class WalletActivity extends BaseActivity implements WalletView {
    /**
     * Request codes that onActivityResult tells apart; a RESULT_OK from either one leads to the
     * same refresh.
     */
    private static final int REQUEST_SHOW_DOC = 1;
    private static final int REQUEST_UPLOAD_DOC = 2;

    WalletAdapter adapter;
    List<View> emptyViews;
    WalletBinding binding;
    private WalletPresenter presenter;

    @Override
    protected void setupToolbar() {
        // onCreate wires listeners through presenter, so this must have run before them:
        // presenter::deleteDocs on a null presenter throws NullPointerException.
        setPresenter(new WalletPresenter(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = WalletBinding.inflate(getLayoutInflater());
        // The image and the text placeholder are grouped so that showEmptyState can toggle them
        // together.
        emptyViews = Arrays.asList(binding.imgEmptyContent, binding.txtEmptyContent);
        setContentView(binding.getRoot());

        // The adapter starts empty; cards arrive later through showWalletItems.
        adapter = new WalletAdapter(new ArrayList<>());
        adapter.setOnItemClickListener(this::openItem);
        // The card menu hands the tapped item to the presenter; onItemDeleted is where the view
        // side removes it.
        adapter.setOnItemMenuListener(presenter::deleteDocs);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerView.setAdapter(adapter);
        // The button only asks the presenter; the screen itself opens through openUploadScreen.
        binding.fab.setOnClickListener(v -> presenter.displayItems());
        binding.layoutRetry.setOnClickListener(v -> presenter.refreshItems());

        // The first load runs only after the binding and adapter exist, so the presenter's
        // callbacks find them ready.
        presenter.loadUploadItems();
    }

    private void openItem(WalletItem item) {
        Intent intent = new Intent(this, ShowDocActivity.class);
        // The item is serialized into the walletItem extra, and ShowDocActivity has to read that
        // same key.
        intent.putExtra("walletItem", GsonFactory.createDefault().toJson(item));
        startActivityForResult(intent, REQUEST_SHOW_DOC);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results leave the list as it is.
        if ((requestCode == REQUEST_SHOW_DOC || requestCode == REQUEST_UPLOAD_DOC) && resultCode == RESULT_OK) {
            presenter.refreshItems();
        }
    }

    @Override
    public void onItemDeleted(WalletItem item) {
        adapter.removeItem(item);
        // When the last card goes, the empty state shows, and that also hides the list.
        if (adapter.getItemCount() == 0) {
            showEmptyState(true);
        }
    }

    @Override
    public void showMessage(String message) {
        showToast(message);
    }

    @Override
    public void showProgress(boolean show) {
        showLoading(show);
    }

    /**
     * true shows the empty placeholders and hides the list; false hides only the placeholders.
     */
    @Override
    public void showEmptyState(boolean show) {
        for (View view : emptyViews) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        // A false argument leaves the list's visibility to setListVisible.
        if (show) {
            binding.recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListVisible(boolean visible) {
        binding.recyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showWalletItems(List<WalletItem> items) {
        // Replaces the adapter's items with this list.
        adapter.setItems(items);
    }

    @Override
    public void showLoadError() {
        // The retry layout stays up until the next load calls onLoadingStarted.
        binding.layoutRetry.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingStarted() {
        binding.layoutRetry.setVisibility(View.GONE);
    }

    @Override
    public void openUploadScreen(List<WalletItem> items) {
        Intent intent = new Intent(this, UploadDocActivity.class);
        // The whole list goes into the walletItems extra for UploadDocActivity to read.
        intent.putExtra("walletItems", GsonFactory.createDefault().toJson(items));
        startActivityForResult(intent, REQUEST_UPLOAD_DOC);
    }

    /**
     * Called from setupToolbar; the field stays null until then.
     */
    public void setPresenter(WalletPresenter presenter) {
        this.presenter = presenter;
    }
}
