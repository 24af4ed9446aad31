/*
 * Controls when the splash screen leaves. It waits for two events that can arrive in either order:
 * the view reporting that it is ready, through a listener registered in the constructor, and the
 * end of the version check. Each event sets its flag and calls proceedIfReady, which navigates
 * only once both flags are true. Navigation opens the home screen for a logged-in user and the
 * login screen otherwise, then closes the splash. start loads the background, shows the app
 * version name and begins the version check.
 */
package app.identity.presenter;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.model.service.VersionService;
import ir.raldero.mobile.android.view.splash.SplashView;

public class SplashPresenter
{
    private final SplashView view;
    private final UserService userService;
    private final VersionService versionService;

    /**
     * The two gates for proceedIfReady. Neither is ever reset back to false.
     */
    private boolean splashReady = false;
    private boolean versionChecked = false;

    public SplashPresenter(SplashView view)
    {
        this.view = view;
        userService = UserService.getInstance(view);
        versionService = new VersionService(view);

        // Registering in the constructor means onSplashReady can fire before start() is called.
        view.registerListener(this::onSplashReady);
    }

    private void checkVersion()
    {
        // A plain success does nothing. An optional update shows a dialog and does not set
        // versionChecked, so the splash waits until onVersionChecked is called. Every other result
        // marks the check done.
        versionService.checkVersionStatus(new VersionService.VersionCheckCallback()
        {
            @Override
            public void onSuccessful(Void data)
            {
            }

            @Override
            public void onOptionalUpdateNeed(String title, String message)
            {
                view.showUpdateDialog(title, message);
            }

            @Override
            public void onNoOptionalUpdateAvailable()
            {
                versionChecked = true;
                proceedIfReady();
            }

            @Override
            public void onError(Response<String> response, ResponseStatus status)
            {
                // Like a failure, an error status (EXPIRED_VERSION or any other) lets the app
                // continue.
                versionChecked = true;
                proceedIfReady();
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType)
            {
                versionChecked = true;
                proceedIfReady();
            }

            @Override
            public void onFinish()
            {
            }

            @Override
            public void onStart()
            {
            }
        });
    }

    private void onSplashReady()
    {
        splashReady = true;
        proceedIfReady();
    }

    /**
     * With a null context it shows nothing. A NameNotFoundException is recorded in Crashlytics and
     * no version is shown. Neither case affects navigation.
     */
    private void showAppVersion()
    {
        try
        {
            Context context = view.asContext();
            if (context == null)
            {
                return;
            }

            String packageName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            String version = pm.getPackageInfo(packageName, 0).versionName;
            view.showMessage(version);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    // Leaves the splash screen only once both the splash and the version check are done.
    public void proceedIfReady()
    {
        // For example, when the splash becomes ready first, this call returns early. The later
        // version callback sets the other flag, calls again and proceeds.
        if (!versionChecked || !splashReady)
        {
            return;
        }

        if (userService.isLoggedIn())
        {
            // The user id is passed to Crashlytics as a string before the home screen opens.
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(userService.getUserId()));
            view.openHomeScreen();
        }
        else
        {
            view.openLoginScreen();
        }

        // The splash is closed after either destination opens.
        view.closeScreen();
    }

    /**
     * Lets a caller mark the version check as done. After the optional-update dialog, this is the
     * only way forward, because that callback leaves the flag false.
     */
    public void onVersionChecked()
    {
        versionChecked = true;
        proceedIfReady();
    }

    /**
     * The version check starts last, after the background and version name are shown.
     */
    public void start()
    {
        view.loadBackground();
        showAppVersion();
        checkVersion();
    }
}
