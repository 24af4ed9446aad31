/*
 * Shows the privacy policy. setupToolbar creates the presenter and starts the load, and the
 * presenter answers through the PrivacyView methods with a loading dialog, the policy text or a
 * toast. One loading dialog is created on first use and reused for every show and hide.
 */
package ir.raldero.mobile.android.view.privacy;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;

import app.identity.presenter.PrivacyPresenter;
import app.ui.base.BaseActivity;
import app.ui.binding.PrivacyBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;

public class PrivacyActivity extends BaseActivity implements PrivacyView {

    PrivacyPresenter presenter;
    PrivacyBinding binding;
    Dialog loadingDialog;

    @Override
    public void showPolicyText(String text) {
        // The text is parsed as HTML, so its markup is rendered as styled text rather than shown
        // literally.
        binding.txtPrivacy.setText(Html.fromHtml(text));
    }

    @Override
    protected void setupToolbar() {
        setTitle(getString(R.string.common_privacy_activity_title));
        // The presenter has to be stored before loadPrivacy is called, since that call uses the
        // field and the load reports back through this view.
        setPresenter(new PrivacyPresenter(this));
        presenter.loadPrivacy();
    }

    @Override
    public void showLoading(boolean show) {
        // Created on the first call, whether that call shows or hides.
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

    public void setPresenter(PrivacyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PrivacyBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    @Override
    protected void onDestroy() {
        // A load still running must not leave its dialog on a window that is going away.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public Context asContext() {
        return this;
    }
}
