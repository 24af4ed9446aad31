/*
 * Lists past logins and lets each entry be removed. setupToolbar creates the presenter and
 * refreshes it at once. The presenter answers through showLoading, showHistoryList and
 * onHistoryRemoved. Remove taps from the adapter go to presenter.removeHistory, and setState
 * switches between the empty message and the list. setupToolbar uses the binding, so it depends on
 * onCreate having inflated it. A false network state finishes the activity.
 */
package ir.raldero.mobile.android.view.login_history;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import app.ui.base.BaseActivity;
import app.ui.base.adapter.LoginHistoryAdapter;
import app.ui.binding.LoginHistoryBinding;
import app.identity.presenter.LoginHistoryPresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.LoginHistory;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.DimenUtil;
import ir.raldero.mobile.android.util.Toasts;

import java.util.ArrayList;
import java.util.List;

public class LoginHistoryActivity extends BaseActivity implements LoginHistoryView, LoginHistoryAdapter.OnHistoryRemoveListener {
    LoginHistoryAdapter adapter;
    Dialog loadingDialog;
    LoginHistoryPresenter presenter;
    LoginHistoryBinding binding;

    /**
     * Registered as the network state listener. Any false value closes the screen.
     */
    private void finishIfNotOk(boolean ok) {
        if (!ok) {
            finish();
        }
    }

    @Override
    public Context asContext() {
        return this;
    }

    @Override
    protected void setupToolbar() {
        setBackButtonVisible(true);
        setTitle(R.string.common_login_history_activity_title);
        // The presenter is created here and refreshed straight away, so loading starts as soon as
        // the toolbar is set up.
        setPresenter(new LoginHistoryPresenter(LoginHistoryActivity.this));
        presenter.refresh();

        // Converts 8 through DimenUtil and uses the result as the padding on all four sides.
        int padding = DimenUtil.getPixels(8);
        binding.recyclerLoginHistory.setPadding(padding, padding, padding, padding);
    }

    @Override
    public void onRemove(LoginHistory history) {
        presenter.removeHistory(history);
    }

    @Override
    public void showLoading(boolean show) {
        // Built once on first use and reused for every later show or hide.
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

    @Override
    public void onHistoryRemoved(LoginHistory history) {
        Toasts.showToast(this, getString(R.string.common_successful_request));

        // If no list has been shown yet, only the toast appears.
        if (adapter != null) {
            adapter.removeItem(history);

            // When the last item goes, an empty list is passed in, which switches to the empty
            // state and replaces the adapter.
            if (adapter.getItemCount() == 0) {
                showHistoryList(new ArrayList<>());
            }
        }
    }

    @Override
    public void showHistoryList(List<LoginHistory> list) {
        // An empty list shows the message text and hides the recycler.
        if (list.size() == 0) {
            setState(ViewState.empty);
        } else {
            setState(ViewState.list);
        }

        // Every call builds a new adapter and layout manager, so the previous adapter and its
        // items are replaced rather than updated.
        adapter = new LoginHistoryAdapter(list);
        adapter.setRemoveListener(this);
        binding.recyclerLoginHistory.setLayoutManager(new LinearLayoutManager(this));
        binding.recyclerLoginHistory.setAdapter(adapter);
    }

    public void setPresenter(LoginHistoryPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setState(ViewState state) {
        switch (state) {
            case empty:
                binding.txtMessage.setVisibility(View.VISIBLE);
                binding.recyclerLoginHistory.setVisibility(View.GONE);
                break;
            // Hides both the message and the list, so neither is visible.
            case nothingShow:
                binding.txtMessage.setVisibility(View.GONE);
                binding.recyclerLoginHistory.setVisibility(View.GONE);
                break;
            case list:
                binding.txtMessage.setVisibility(View.GONE);
                binding.recyclerLoginHistory.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginHistoryBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setNetworkStateListener(this::finishIfNotOk);
    }

}
