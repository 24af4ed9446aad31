/*
 * Shows a paged list of FAQ entries. onCreate builds the view and asks a FaqPresenter to refresh,
 * and the presenter delivers pages back through showFaqs. The adapter's end-reached callback then
 * requests the next page. pageNumber is the cursor shared by both paths and moves forward only
 * when a page brings items. The screen closes itself when the network listener reports a lost
 * connection.
 */
package ir.raldero.mobile.android.view.faq;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.base.BaseActivity;
import app.ui.base.adapter.FaqAdapter;
import app.ui.binding.FaqBinding;
import app.identity.presenter.FaqPresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.Faq;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;

import java.util.List;

public class FaqActivity extends BaseActivity implements FaqView {

    Dialog loadingDialog;

    FaqPresenter presenter;

    FaqAdapter adapter;

    FaqBinding binding;
    
    @Override
    public void showLoading(boolean show) {

        // The loading dialog is built on first use, and the same instance is shown and dismissed
        // after that.
        if (loadingDialog == null) {

            loadingDialog = DialogUtils.createLoadingDialog(this);
        }

        if (show) {

            loadingDialog.show();

        } else {

            loadingDialog.dismiss();
        }
    }

    @Override
    public void showToast(String message) {

        Toasts.showToast(this, message);
    }

    /**
     * Index of the next page to request. It starts at 0 and is advanced after each non-empty
     * page.
     */
    private int pageNumber = 0;

    @Override
    public int getPage() {

        return pageNumber;
    }


    public void setPresenter(FaqPresenter presenter) {

        this.presenter = presenter;
    }




    @Override
    public void showFaqs(List<Faq> faqs) {

        // The first delivered page creates the adapter and wires up the list, and later pages are
        // appended to it. If the first page holds 20 items, pageNumber becomes 1, so the next
        // end-reached event calls loadFaqs(1, 20).
        if (adapter == null) {

            adapter = new FaqAdapter(faqs);

            adapter.setEndReachedListener(this::loadNextPage);

            binding.recyclerFaqs.setLayoutManager(new LinearLayoutManager(this));

            binding.recyclerFaqs.setAdapter(adapter);

            // An empty first page shows the message view and leaves pageNumber at 0.
            if (faqs.size() == 0 && pageNumber == 0) {
                
                showState(ViewState.empty);
                
            } else {

                showState(ViewState.list);

                pageNumber++;
            }

        } else {

            adapter.addFaqs(faqs);

            // An empty later page leaves pageNumber unchanged, so the next end-reached event asks
            // for the same page again.
            if (faqs.size() > 0) pageNumber++;
        }
    }

    @Override
    protected void setupToolbar() {

        setTitle(getString(R.string.common_faq_activity_title));

        setBackButtonVisible(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = FaqBinding.inflate(getLayoutInflater());

        setContentView(binding.getRoot());
        
        setPresenter(new FaqPresenter(this));

        presenter.refresh();

        // A report of no connection closes the activity through finishIfFailed.
        setNetworkStateListener((isConnected) -> finishIfFailed(isConnected));
    }

    private void finishIfFailed(boolean isConnected) {

        if (!isConnected) {

            finish();
        }
    }

    @Override
    public void showState(ViewState state) {

        // Any state other than empty, including retryLoading, shows the list and hides the
        // message.
        if (state == ViewState.empty) {

            binding.txtMessage.setVisibility(View.VISIBLE);
            binding.recyclerFaqs.setVisibility(View.GONE);
            
        } else {

            binding.txtMessage.setVisibility(View.GONE);
            binding.recyclerFaqs.setVisibility(View.VISIBLE);
        }
    }

    private void loadNextPage() {

        // The page size passed here matches the value getPageSize returns.
        presenter.loadFaqs(pageNumber, 20);
    }

    @Override
    public int getPageSize() {

        return 20;
    }

    @Override
    public Context asContext() {

        return this;
    }
}
