/*
 * Wraps a BaseActivity as App's activity provider; BaseActivity installs a fresh one on every
 * resume, and getActivity returns that same activity instance.
 */
package app.ui.base;

import androidx.appcompat.app.AppCompatActivity;

import ir.raldero.mobile.android.common.App;

public final class AppCompatActivityProvider implements App.ActivityProvider {
    public final BaseActivity activity;

    public AppCompatActivityProvider(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public AppCompatActivity getActivity() {
        return activity.getAppCompat();
    }
}
