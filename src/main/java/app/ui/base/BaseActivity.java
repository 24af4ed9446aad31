/*
 * Base for the app's activities: it locks orientation to portrait, looks up shared action-bar
 * views whenever content is set, and offers helpers for a loading dialog, toasts and network
 * state. Each setContentView overload runs initViews, which finds optional views and then calls
 * the subclass's setupToolbar. On every resume the activity registers itself with App, may open
 * the passcode lock screen, and registers a fresh network receiver that onPause unregisters. Two
 * static flags are shared by all instances, so their values carry across switches between
 * activities.
 */
package app.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.component.android.broadcast.NetworkStateReceiver;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.util.auth.PasscodeManager;
import ir.raldero.mobile.android.view.passcode.lock.PasscodeLockActivity;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Created on the first showLoading call, a hide call included, and reused afterwards.
     */
    protected Dialog progressDialog;

    protected ViewGroup actionbarLayout;
    protected ImageButton backButton;
    protected TextView titleView;
    private NetworkStateReceiver networkReceiver;
    /**
     * Kept so the receiver built on a later onResume starts with the latest listener.
     */
    private NetworkStateReceiver.NetworkStateListener networkStateListener;

    /**
     * Shared by every BaseActivity: onPause sets it, onResume and onStop clear it, and onResume
     * opens the lock only when it is clear. Going from A to B runs A.onPause, B.onResume,
     * A.onStop, so B sees true and no lock appears; returning from the background runs onStop
     * first, so the flag is false and the lock opens.
     */
    protected static boolean wasPaused = false;
    /**
     * When set, a resume that does not open the lock moves the task to the back; opening the lock
     * clears it.
     */
    protected static boolean exitRequested = false;

    // =================================================================================================================

    private void initViews() {
        // Find title TextView
        try {
            // findViewById returns null for a layout without this id; titleView then stays null
            // and setTitle ignores titles.
            titleView = findViewById(R.id.txtTitle);
        } catch (Exception ignored) {
        }
        // Find Actionbar layout & prepare it for usage
        try {
            // Stays null when the layout has no action bar, which turns setActionbarContentView
            // into a no-op.
            actionbarLayout = findViewById(R.id.layoutActionbar);
            setupActionbar();
        } catch (Exception ignored) {
        }
        // Find back button
        try {
            // Without this id the setOnClickListener call throws a NullPointerException that the
            // catch swallows, leaving backButton null, which setBackButtonVisible checks.
            backButton = findViewById(R.id.imgActionbarBackButton);
            backButton.setOnClickListener(this::onBackButtonClick);
        } catch (Exception ignored) {
        }
        // Passes false, which makes setStatusBarTransparent return at once, so the window keeps
        // its theme's status bar.
        applyDefaultStatusBar();
        // Runs after all lookups, so the subclass sees titleView, actionbarLayout and backButton
        // already set or null.
        setupToolbar();
    }

    private void onBackButtonClick(View view) {
        // Routes the action-bar back button to the same handling as the system back key.
        onBackPressed();
    }

    /**
     * Called at the end of every initViews, that is after each setContentView, so it may run more
     * than once per activity.
     */
    protected abstract void setupToolbar();

    private void setupActionbar() {
    }

    // =================================================================================================================

    public void applyDefaultStatusBar() {
        setStatusBarTransparent(false);
    }

    public void setStatusBarTransparent(boolean transparent) {
        // Only for Lollipop and above
        if (!transparent || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;

        // Only reached for true on Lollipop or later; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for setStatusBarColor to take effect.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (hasNavigationBar()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Reads the platform's "config_showNavigationBar" resource.
     *
     * @return true if device has navigation bar, false otherwise
     */
    public boolean hasNavigationBar() {
        Resources resources = getResources();
        // getIdentifier returns 0 when the platform lacks this resource, so such devices report no
        // navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    // =================================================================================================================

    public void showLoading(boolean show) {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createLoadingDialog(this);
        }

        // Show is skipped while the dialog is already showing, so repeated true calls keep a
        // single dialog on screen.
        if (show) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } else {
            progressDialog.dismiss();
        }
    }

    public void showToast(String message) {
        Toasts.showToast(this, message);
    }

    protected void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new receiver is made on each call, carrying whatever listener setNetworkStateListener
        // stored last.
        networkReceiver = new NetworkStateReceiver(networkStateListener);
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Sets a listener to listen for network availability.
     *
     * @param networkStateListener The listener to be informed.
     */
    protected void setNetworkStateListener(@Nullable NetworkStateReceiver.NetworkStateListener networkStateListener) {
        this.networkStateListener = networkStateListener;

        // Null until the first onResume; before that the listener is only stored for the receiver
        // built there.
        if (networkReceiver != null) {
            networkReceiver.setListener(networkStateListener);
        }
    }

    /**
     * Changes the visibility of back button on action bar
     *
     * @param visible New visibility state
     */
    public void setBackButtonVisible(boolean visible) {
        if (backButton == null) return;
        backButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showAlert() {
        Toasts.createInternetCheckToast(this).show();
    }


    // =================================================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onPause() {
        App.hideKeyboard(this);
        super.onPause();

        wasPaused = true;

        // Null only if onResume never ran; this keeps each registration from onResume paired with
        // one unregistration.
        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // App.activityProvider then points at whichever BaseActivity resumed most recently.
        App.activityProvider = new AppCompatActivityProvider(this);

        // The lock opens only when no pause preceded this resume (first launch, or a return after
        // onStop) and PasscodeManager reports hasPasscode.
        if (!wasPaused && PasscodeManager.getInstance(new ActivityContextProvider(BaseActivity.this)).hasPasscode()) {
            exitRequested = false;
            startActivity(new Intent(this, PasscodeLockActivity.class));
        } else {
            if (exitRequested) {
                moveTaskToBack(false);
            }
        }

        // Cleared so the next pause and resume pair is judged on its own.
        wasPaused = false;

        registerNetworkReceiver();
    }

    @Override
    protected void onStop() {
        // Once stopped the flag is false, so a resume not preceded by another pause opens the
        // lock.
        wasPaused = false;
        super.onStop();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Does not call super, so only the layout's txtTitle changes; null titles and layouts
        // without it are ignored.
        if (titleView == null || title == null) return;
        titleView.setText(title.toString());
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload re-runs initViews against the newly set layout.
        initViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initViews();
    }

    public void setActionbarContentView(View contentView) {
        // Returns silently when the layout lacks the action bar or its contentLayout.
        if (actionbarLayout == null) {
            return;
        }
        ViewGroup contentLayout = actionbarLayout.findViewById(R.id.contentLayout);
        if (contentLayout == null) {
            return;
        }
        // Width 0 with weight 1 lets the view fill the space its siblings leave when the parent is
        // a horizontal LinearLayout.
        contentLayout.addView(contentView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    private AppCompatActivity toAppCompat() {
        return this;
    }

    /**
     * getAppCompat, getHostContext and asContext all return this activity; the provider classes
     * reach it through them.
     */
    public AppCompatActivity getAppCompat() {
        return toAppCompat();
    }

    private Context toContext() {
        return this;
    }

    public Context getHostContext() {
        return toContext();
    }

    public Context asContext() {
        return BaseActivity.this;
    }
}
