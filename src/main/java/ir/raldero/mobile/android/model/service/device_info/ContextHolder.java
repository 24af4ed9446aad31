/*
 * Wraps a Context so it can be passed wherever a HasContext is expected; asContext returns the
 * wrapped instance unchanged.
 */
package ir.raldero.mobile.android.model.service.device_info;

import android.content.Context;

import app.ui.base.provider.HasContext;

public final class ContextHolder implements HasContext {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }

    @Override
    public final Context asContext() {
        return context;
    }
}
