/*
 * Wraps a fixed Context as HasContext; AppSessionManager passes one to TokenStore.getInstance.
 */
package ir.raldero.mobile.android.common;

import android.content.Context;

import app.ui.base.provider.HasContext;

public final class ContextSupplier implements HasContext {

    public final Context context;

    public ContextSupplier(Context context) {
        this.context = context;
    }

    @Override
    public final Context asContext() {
        return context;
    }
}
