/*
 * Shows the about-us screen: the app name with its installed version, an HTML description, three
 * icons that open links in a browser, a loading dialog and toasts. onCreate inflates the view
 * binding and sets it as content. setupToolbar then sets the title and back button, creates the
 * presenter, calls its refresh and attaches the icon click listeners. Each link click reads a URL
 * string resource and hands it to openLink.
 */
package ir.raldero.mobile.android.view.about_us;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.bumptech.glide.Glide;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.base.BaseActivity;
import app.ui.binding.AboutUsBinding;
import app.identity.presenter.AboutUsPresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;

public class AboutUsActivity extends BaseActivity implements AboutUsView {

    /**
     * Assigned in onCreate; every method that touches a view goes through it, so none of them can
     * run before onCreate.
     */
    AboutUsBinding binding;

    /**
     * Created on first use by showLoading and reused afterwards.
     */
    private Dialog loadingDialog;

    private AboutUsPresenter presenter;

    private void openLink(String link) {
        // An implicit ACTION_VIEW intent, so the system picks an installed app that handles the
        // URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(link));
        startActivity(browserIntent);
    }

    @Override
    public Context asContext() {
        return this;
    }

    @Override
    public void loadImages() {
        Glide.with(this).load(R.drawable.ic_instagram_logo).into(binding.imgInstaLink);
        Glide.with(this).load(R.drawable.ic_linkedin).into(binding.imgLinkedinLink);
        Glide.with(this).load(R.drawable.ic_grid_world).into(binding.imgUidLink);
    }

    @Override
    protected void setupToolbar() {
        // Uses binding further down, so this must run after onCreate has inflated it.
        setTitle(getString(R.string.title_activity_about_us));
        setBackButtonVisible(true);
        // The presenter is stored first because refresh on the next line is called through this
        // field.
        setPresenter(new AboutUsPresenter(this));
        presenter.refresh();
        binding.imgUidLink.setOnClickListener(this::onUidLinkClicked);
        binding.imgInstaLink.setOnClickListener(this::onInstaLinkClicked);
        binding.imgLinkedinLink.setOnClickListener(this::onLinkedinLinkClicked);
    }

    @Override
    public void showToast(String message) {
        Toasts.showToast(this, message);
    }

    @Override
    public void showVersion() {
        // Example: the app name, then two spaces, then versionName; if the package lookup fails,
        // the crash reporter records it and the text ends with the two spaces.
        StringBuilder nameAndVersion = new StringBuilder();
        nameAndVersion.append(getString(R.string.app_name_persian));
        nameAndVersion.append("  ");
        try {
            nameAndVersion.append(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        binding.txtVersion.setText(nameAndVersion.toString());
    }

    @Override
    public void showLoading(boolean show) {
        // Lazily created, so repeated calls show and dismiss the same dialog.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this);
        }
        if (show)
            loadingDialog.show();
        else
            loadingDialog.dismiss();
    }

    /**
     * Sets the presenter of this view.
     *
     * @param presenter
     *         the presenter to be injected.
     */
    public void setPresenter(AboutUsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = AboutUsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
    }

    public void onInstaLinkClicked(View view) {
        openLink(getString(R.string.link_instagram));
    }

    public void onLinkedinLinkClicked(View view) {
        openLink(getString(R.string.link_linkedin));
    }

    public void onUidLinkClicked(View view) {
        openLink(getString(R.string.link_uid));
    }

    @Override
    public void showDescription(String text) {
        binding.txtAboutUs.setText(Html.fromHtml(text));
    }


}
