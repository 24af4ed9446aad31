/*
 * AuthStorage backed by TokenStore. Tokens pass straight through, the username is the stored
 * client id and the password is the client secret. clearSession marks the user logged out and
 * resets the first-step state. Only when App.activityProvider yields an activity does it go on to
 * clear caches, close the activity's task and open LoginActivity. onUpdateRequired also needs an
 * activity to show its dialog.
 */
package ir.raldero.mobile.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.auth.AuthStorage;
import app.ui.base.provider.HasContext;

import com.bumptech.glide.Glide;

import ir.raldero.mobile.android.model.service.FirstAppUseModelService;
import ir.raldero.mobile.android.model.service.ProfilePictureService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.util.AppVersionUtils;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.PrefsUtil;
import ir.raldero.mobile.android.util.auth.TokenStore;
import ir.raldero.mobile.android.view.login.LoginActivity;

final class AppSessionManager implements AuthStorage {
    final Context context;
    final TokenStore tokenStore;

    AppSessionManager(Context context) {
        this.context = context;
        // TokenStore.getInstance receives this context wrapped in a ContextSupplier.
        this.tokenStore = TokenStore.getInstance(new ContextSupplier(context));
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        tokenStore.setRefreshToken(refreshToken);
    }

    @Override
    public void clearSession() {
        // This step and the first-step reset run even with no activity; everything after the early
        // return needs one.
        new UserService(new ContextHolder(context)).setLoggedOut();

        // Looks up the activity each time asContext is called and returns null when no provider is
        // set.
        final HasContext currentActivity = () -> {
            App.ActivityProvider provider = App.activityProvider;
            if (provider != null)
                return provider.getActivity();
            return null;
        };
        new FirstAppUseModelService(currentActivity).updateFirstStepState(false);
        App.ActivityProvider activityProvider = App.activityProvider;
        if (activityProvider == null || activityProvider.getActivity() == null) return;
        new ProfilePictureService(() -> App.activityProvider.getActivity()).clearCache();
        Runnable clearCaches = () -> {
            // cleanup runs off the main thread
            Glide.get(App.activityProvider.getActivity()).clearDiskCache();
            // internal cleanup
            PrefsUtil.clearAll(context);
        };
        // The thread is not joined, so the disk cache and prefs may still be clearing while
        // LoginActivity starts.
        new Thread(clearCaches).start();

        // finishAffinity closes this activity and those below it in its task.
        // FLAG_ACTIVITY_NEW_TASK is added because the context need not be an Activity.
        Activity activity = App.activityProvider.getActivity();
        if (activity != null)
            activity.finishAffinity();
        Intent intent = new Intent(context, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    @Override
    public String getUsername() {
        return tokenStore.getClientId();
    }

    @Override
    public void setAccessToken(String token) {
        tokenStore.setAccessToken(token);
    }

    @Override
    public String getAppVersion() {
        return AppVersionUtils.getVersionName(context);
    }

    @Override
    public String getRefreshToken() {
        return tokenStore.getRefreshToken();
    }

    @Override
    public void onUpdateRequired(String downloadLink, String version) {
        App.ActivityProvider activityProvider = App.activityProvider;
        // The dialog needs an activity; without one the notice is dropped.
        if (activityProvider == null || activityProvider.getActivity() == null) return;
        DialogUtils.createForceUpdateDialog(App.activityProvider.getActivity(), downloadLink, version).show();
    }

    @Override
    public String getAccessToken() {
        return tokenStore.getAccessToken();
    }

    @Override
    public String getPassword() {
        return tokenStore.getClientSecret();
    }
}
