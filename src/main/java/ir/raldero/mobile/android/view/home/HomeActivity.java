/*
 * Hosts the main tabbed screen: a home dashboard fragment stacked over a QR scanner fragment in
 * one frame, a bottom tab bar, and a slide-up menu dialog. Tab clicks go to HomeNavigator. The
 * HomeView callbacks then do the switch: changeTab adds or removes the dashboard over the scanner
 * and turns scanning on or off, while updateNavigation only highlights the bar. The tab changes,
 * the menu and the logout dialog all touch the scanner's canScan flag. Each of them restores it
 * from currentTab or from the tab captured when the menu opened.
 */
package ir.raldero.mobile.android.view.home;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.appcompat.app.AlertDialog;
import androidx.transition.TransitionManager;

import app.ui.base.BaseActivity;
import app.ui.base.BaseFragment;
import qr.scanner.QrScannerFragment;
import app.ui.binding.HomeBinding;
import app.ui.binding.HomeMenuDialogBinding;
import app.ui.binding.LogoutDialogBinding;
import app.ui.binding.TabBarBinding;
import app.identity.presenter.HomeNavigator;
import app.identity.presenter.HomeNavigator.Tab;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.view.home.dashboard.HomeFragment;
import ir.raldero.mobile.android.view.login_history.LoginHistoryActivity;
import ir.raldero.mobile.android.view.passcode.setting.PasscodeSettingActivity;
import ir.raldero.mobile.android.view.privacy.PrivacyActivity;
import ir.raldero.mobile.android.view.support.SupportActivity2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class HomeActivity extends BaseActivity implements HomeView {

    HomeBinding binding;

    /**
     * Index 0 holds the dashboard and index 1 holds the scanner, and the rest of the class reads
     * them by these positions.
     */
    List<BaseFragment> fragments = new ArrayList<>();

    HomeNavigator navigator;


    @Override
    public void updateNavigation(Tab tab) {

        // A null tab leaves the bar unchanged.
        if (tab == null) {

            return;
        }

        TabBarBinding tabBinding = binding.tabView;

        // Every tab's text and icon are cleared first, so only the chosen tab ends up highlighted.
        tabBinding.txtTabScan.setActivated(false);
        tabBinding.txtTabHome.setActivated(false);
        tabBinding.txtTabMenu.setActivated(false);

        tabBinding.imgTabHome.setActivated(false);
        tabBinding.imgTabScan.setActivated(false);
        tabBinding.imgTabMenu.setActivated(false);

        switch (tab) {

            case home:
                tabBinding.txtTabHome.setActivated(true);
                tabBinding.imgTabHome.setActivated(true);
                break;

            case scan:
                tabBinding.txtTabScan.setActivated(true);
                tabBinding.imgTabScan.setActivated(true);
                break;

            case menu:
                tabBinding.txtTabMenu.setActivated(true);
                tabBinding.imgTabMenu.setActivated(true);
                break;
        }
    }

    @Override
    protected void setupToolbar() {

        setPresenter(new HomeNavigator(this));

        // The dashboard is created and kept here but not attached. Only the scanner goes into the
        // frame, and changeTab later adds the dashboard on top of it.
        fragments.add(HomeFragment.newInstance());

        fragments.add(QrScannerFragment.newInstance(new HomeActivityListener(this)));

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.replace(binding.frameLayout.getId(), fragments.get(1));

        fragmentTransaction.commit();
    }


    /**
     * Starts as null, so the first changeTab call always runs a transaction.
     */
    private HomeNavigator.Tab currentTab;


    @Override
    public void changeTab(Tab tab) {

        if (currentTab == tab) {

            return;
        }

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        QrScannerFragment qrFragment = (QrScannerFragment) fragments.get(1);

        // The scan tab removes the dashboard to uncover the scanner beneath it, turns scanning on
        // and asks for the camera permission. Any other tab adds the dashboard back over the
        // scanner and pauses scanning.
        if (tab == Tab.scan) {

            fragmentTransaction.remove(fragments.get(0));

            fragmentTransaction.commit();

            qrFragment.setCanScan(true);

            requestCameraPermission();

        } else {

            fragmentTransaction.add(binding.frameLayout.getId(), fragments.get(0));

            fragmentTransaction.commit();

            qrFragment.setCanScan(false);
        }

        currentTab = tab;
    }

    public HomeNavigator.Tab getCurrentTab() {

        return currentTab;
    }

    public void openPrivacy() {

        Intent intent = new Intent(this, PrivacyActivity.class);

        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // Prevent app closing
        if (getCurrentTab() != Tab.home) {

            // Any tab other than home returns to home through the navigator, and the activity
            // stays open.
            navigator.selectTab(Tab.home);

            return;
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        binding = HomeBinding.inflate(getLayoutInflater());

        binding.tabView.layoutTabHome.setOnClickListener(this::onHomeClicked);

        binding.tabView.layoutTabMenu.setOnClickListener(this::onMenuClicked);

        binding.tabView.layoutTabScan.setOnClickListener(this::onScanClicked);

        setContentView(binding.getRoot());

        // loadHome uses the navigator created in setupToolbar, so setupToolbar must have run
        // before this line.
        navigator.loadHome();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request code 8 matches requestCameraPermission. An empty result array is ignored.
        if (requestCode == 8 && grantResults.length > 0) {

            final QrScannerFragment fragment = (QrScannerFragment) fragments.get(1);

            // If granted, the prompt is hidden and the camera starts; if denied, the scanner
            // fragment shows the prompt instead.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                fragment.hidePermissionPrompt();

                fragment.startCameraIfAllowed();

            } else {

                fragment.showPermissionPrompt();
            }
        }
    }

    private void requestCameraPermission() {

        // Runtime permission requests exist only from API 23. Below that, the camera permission is
        // granted at install and no result reaches onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            requestPermissions(new String[]{Manifest.permission.CAMERA}, 8);
        }
    }

    void onScanClicked(View view) {

        navigator.selectTab(Tab.scan);
    }

    void onHomeClicked(View view) {

        navigator.selectTab(Tab.home);
    }

    void onMenuClicked(View view) {

        showMenu();
    }

    public void setPresenter(HomeNavigator presenter) {

        this.navigator = presenter;
    }

    public void showMenu() {

        // The tab that was open before the menu is captured, so the dismiss handler can restore
        // both its highlight and the scanner state.
        final Tab tab = currentTab;

        final QrScannerFragment scanner = (QrScannerFragment) fragments.get(1);

        // Scanning is paused while the menu is visible.
        scanner.setCanScan(false);

        // Decides whether scanning resumes on dismiss: only on the scan tab; the exit item clears it.
        final AtomicBoolean scanEnabled = new AtomicBoolean(tab == Tab.scan);

        updateNavigation(Tab.menu);

        // Holds an action to run after the dialog closes. About Us and Exit set it, so their
        // screen or dialog opens only once the menu is gone.
        final AtomicReference<Runnable> afterDismiss = new AtomicReference<>();

        HomeMenuDialogBinding mBinding = HomeMenuDialogBinding.inflate(getLayoutInflater());

        final AlertDialog dialog = DialogUtils.createViewDialog(mBinding.getRoot());

        final Window window = dialog.getWindow();

        // The dialog sits at the bottom with a transparent background and no window dim.
        // frameDimView supplies the dim instead, shown a few lines below.
        if (window != null) {

            window.setGravity(Gravity.BOTTOM);

            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The dismiss handler fades the dim out, sets scanning from scanEnabled, runs any stored
        // follow-up action and re-highlights the captured tab.
        dialog.setOnDismissListener((d) -> onMenuDismissed(scanner, scanEnabled, afterDismiss, tab, d));

        final List<View> menuItems = new ArrayList<>();

        menuItems.add(mBinding.layoutLockSetting);
        menuItems.add(mBinding.layoutLoginHistory);
        menuItems.add(mBinding.layoutSupport);
        menuItems.add(mBinding.layoutAboutUs);
        menuItems.add(mBinding.layoutExit);

        // Items start fully transparent so the show listener can fade them in.
        for (View menuItem : menuItems) {

            menuItem.setAlpha(0f);
        }

        dialog.setOnShowListener((d) -> animateMenuItemsIn(menuItems, d));

        dialog.show();

        // A tap on the menu's outer layout closes the menu.
        mBinding.menuLayout.setOnClickListener(view -> dialog.dismiss());

        TransitionManager.beginDelayedTransition(binding.contentLayout);

        binding.frameDimView.setAlpha(1f);
        binding.frameDimView.setVisibility(View.VISIBLE);

        View.OnClickListener listener = view -> onMenuItemClicked(afterDismiss, dialog, scanEnabled, view);

        mBinding.layoutLockSetting.setOnClickListener(listener);
        mBinding.layoutLoginHistory.setOnClickListener(listener);
        mBinding.layoutSupport.setOnClickListener(listener);
        mBinding.layoutAboutUs.setOnClickListener(listener);
        mBinding.layoutExit.setOnClickListener(listener);
    }

    private void onMenuDismissed(final QrScannerFragment scanner,
                                 final AtomicBoolean enabled,
                                 final AtomicReference<Runnable> afterDismiss,
                                 final Tab tab,
                                 final DialogInterface d) {

        // The dim fades out over 500 ms and is then removed from the layout.
        binding.frameDimView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                binding.frameDimView.setVisibility(View.GONE);
            }
        }).start();

        // Scanning resumes on the scan tab unless the exit item turned it off.
        scanner.setCanScan(enabled.get());

        if (afterDismiss.get() != null) {

            afterDismiss.get().run();
        }

        // Restores the highlight of the tab that was open before the menu.
        updateNavigation(tab);
    }

    private void onMenuItemClicked(final AtomicReference<Runnable> afterDismiss,
                                   final AlertDialog dialog,
                                   final AtomicBoolean scanEnabled,
                                   final View view) {

        // Lock setting, login history and support start their activity at once and leave the menu
        // open. About Us and Exit store a follow-up action and dismiss, so that action runs from
        // onMenuDismissed.
        switch (view.getId()) {

            case R.id.layoutLockSetting:

                Intent intentSetting = new Intent(view.getContext(), PasscodeSettingActivity.class);

                startActivity(intentSetting);
                break;

            case R.id.layoutLoginHistory:

                Intent intentLogin = new Intent(view.getContext(), LoginHistoryActivity.class);

                startActivity(intentLogin);
                break;

            case R.id.layoutSupport:

                Intent intentSupport = new Intent(view.getContext(), SupportActivity2.class);

                startActivity(intentSupport);
                break;

            case R.id.layoutAboutUs:

                afterDismiss.set(this::openPrivacy);

                dialog.dismiss();
                break;

            case R.id.layoutExit:

                // Clearing the flag keeps the scanner paused when the menu closes; the logout
                // dialog's own dismiss handler decides later.
                scanEnabled.set(false);

                afterDismiss.set(this::showLogoutDialog);

                dialog.dismiss();

                break;
        }
    }

    private void animateMenuItemsIn(final List<View> menuItems, final DialogInterface dialog) {

        final int count = menuItems.size();

        for (int i = 0; i < count; i++) {

            final View view = menuItems.get(i);

            // Each item slides in from the left by a share of the parent's width that grows with
            // its position, and every item ends at 0. With 5 items, item 0 starts at -0.05 of the
            // parent width and item 4 at -0.25.
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, -(0.25f * ((i + 1.0f) / count)),
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f
            );

            animation.setDuration(500);
            animation.setInterpolator(new DecelerateInterpolator());

            // Each item fades to full opacity over 500 ms after a 150 ms delay, and its slide
            // begins at the moment its fade starts.
            ObjectAnimator fadeAnimation = ObjectAnimator.ofFloat(view, View.ALPHA, 1f).setDuration(500);

            fadeAnimation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animator) {

                    view.startAnimation(animation);
                }
            });

            fadeAnimation.setInterpolator(new DecelerateInterpolator());
            fadeAnimation.setStartDelay(150);
            fadeAnimation.start();
        }
    }

    public void showLogoutDialog() {

        LogoutDialogBinding mBinding = LogoutDialogBinding.inflate(getLayoutInflater());

        AlertDialog alertDialog = DialogUtils.createViewDialog(mBinding.getRoot());

        // Closing the logout dialog resumes scanning on the scan tab and fades out the dim.
        alertDialog.setOnDismissListener((d) -> fadeOutOverlay(d));

        Window window = alertDialog.getWindow();

        if (window != null) {

            window.setGravity(Gravity.BOTTOM);
        }

        alertDialog.show();

        // Stops the menu's dim fade-out, which would otherwise hide the dim again.
        binding.frameDimView.animate().cancel();
        binding.frameDimView.setAlpha(1f);
        binding.frameDimView.setVisibility(View.VISIBLE);

        TransitionManager.beginDelayedTransition(binding.contentLayout);


        View btnYes = alertDialog.findViewById(R.id.txtYes);

        if (btnYes != null) {

            // Yes clears the session when one exists; it does not dismiss the dialog itself.
            btnYes.setOnClickListener(view -> {

                if (App.getSession() != null) {

                    App.getSession().clearSession();
                }
            });

        }

        View btnNo = alertDialog.findViewById(R.id.txtNo);

        if (btnNo != null) {

            // No dismisses the dialog, which triggers fadeOutOverlay.
            btnNo.setOnClickListener(view -> alertDialog.dismiss());
        }
    }

    private void fadeOutOverlay(DialogInterface d) {

        // Scanning is turned back on when the logout dialog closes over the scan tab.
        final QrScannerFragment scanner = (QrScannerFragment) fragments.get(1);

        scanner.setCanScan(currentTab == Tab.scan);

        // The same 500 ms fade as the menu's dismiss handler, after which the dim leaves the
        // layout.
        binding.frameDimView.animate().alpha(0f).setDuration(500).setListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {

                binding.frameDimView.setVisibility(View.GONE);
            }
        }).start();
    }

    @Override
    public Context asContext() {

        return this;
    }
}
