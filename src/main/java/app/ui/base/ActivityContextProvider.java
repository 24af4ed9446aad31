/*
 * Adapts a BaseActivity to HasContext; asContext returns the activity itself through
 * getHostContext, as onResume needs for PasscodeManager.
 */
package app.ui.base;

import android.content.Context;

import app.ui.base.provider.HasContext;

public final class ActivityContextProvider implements HasContext {
    public final BaseActivity activity;

    public ActivityContextProvider(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public Context asContext() {
        return activity.getHostContext();
    }
}
