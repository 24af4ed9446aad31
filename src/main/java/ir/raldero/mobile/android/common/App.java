/*
 * Application subclass that holds process-wide static state: a Handler, an activity provider
 * assigned from outside, a context supplier set in onCreate, and a session created lazily by
 * getSession. onCreate must run before getSession, because the session is built from
 * contextSupplier's context. onCreate also replaces the default typeface, and static helpers hide
 * or show the soft keyboard.
 */
package ir.raldero.mobile.android.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import app.auth.AuthStorage;
import app.ui.base.provider.HasContext;
import base.application.BaseApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.TypefaceOverride;

public class App extends BaseApplication implements HasContext {

    /**
     * The no-argument Handler binds to the looper of the thread that first loads App.
     */
    public static final Handler mainHandler = new Handler();
    /**
     * Stays null until something assigns it; AppSessionManager checks it before it uses an
     * activity.
     */
    public static ActivityProvider activityProvider = null;
    public static HasContext contextSupplier;
    private static AuthStorage sessionManager = null;

    /**
     * configure app and init utils
     */
    @Override
    public void onCreate() {
        super.onCreate();

        contextSupplier = new AppContextSupplier(this);

        // replace the default typeface with the app font
        TypefaceOverride.setTypefaceField("DEFAULT", ResourcesCompat.getFont(this, R.font.yekan5_medium));

    }

    /**
     * hide keyboard
     *
     * @param context context
     */
    public static void hideKeyboard(Context context) {
        // A context that is not an Activity makes the cast throw. That, and any other Exception,
        // is only recorded to Crashlytics.
        try {
            Activity activity = (Activity) context;
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * hide keyboard
     *
     * @param view view
     */
    public static void hideKeyboard(View view) {
        if (view != null)
            try {
                InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
    }

    /**
     * show keyboard
     *
     * @param view view
     */
    public static void showKeyboard(View view) {
        // Unlike hideKeyboard, this has no null check or catch, so a null view throws.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static AuthStorage getSession() {
        // Built on the first call from contextSupplier, so a call before onCreate throws a
        // NullPointerException.
        if (sessionManager == null) {
            sessionManager = createSession(contextSupplier.asContext());
        }
        return sessionManager;
    }

    private static AuthStorage createSession(Context context) {
        return new AppSessionManager(context);
    }

    @Override
    public Context asContext() {
        return this;
    }

    /**
     * AppContextSupplier calls this; it returns the same application object as asContext.
     */
    public Context provideContext() {
        return this;
    }

    /**
     * getActivity may return null, and AppSessionManager checks for that before it shows dialogs
     * or finishes activities.
     */
    public interface ActivityProvider {
        AppCompatActivity getActivity();
    }
}
