/*
 * Adapts the App instance to HasContext and hands out the application itself as the Context
 * through provideContext.
 */
package ir.raldero.mobile.android.common;

import android.content.Context;

import app.ui.base.provider.HasContext;

public final class AppContextSupplier implements HasContext {

    public final App app;

    public AppContextSupplier(App app) {
        this.app = app;
    }

    @Override
    public final Context asContext() {
        return app.provideContext();
    }
}
