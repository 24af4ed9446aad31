/*
 * A view contract that supplies a Context and adds showAlert.
 */
package app.ui.base;

import app.ui.base.provider.HasContext;

public interface BaseView<T> extends HasContext {
    void showAlert();
}
