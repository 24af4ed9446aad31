/*
 * View contract for the passcode gate, typed to its presenter.
 */
package ir.raldero.mobile.android.view.passcode.lock;

import app.identity.presenter.PasscodeLockPresenter;
import app.ui.base.BaseView;

public interface PasscodeLockView extends BaseView<PasscodeLockPresenter> {

}
