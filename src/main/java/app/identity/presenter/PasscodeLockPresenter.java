/*
 * Holds nothing: the constructor takes a passcode lock view and discards it.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.view.passcode.lock.PasscodeLockView;

public class PasscodeLockPresenter {

    public PasscodeLockPresenter(PasscodeLockView view) {
        // not used
    }

}
