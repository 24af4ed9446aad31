/*
 * Declares the setting screen's view contract and the callback through which each passcode dialog
 * reports an entry, a cancellation and its dismissal.
 */
package ir.raldero.mobile.android.view.passcode.setting;

import android.app.Dialog;

import app.identity.presenter.PasscodeSettingPresenter;
import app.ui.base.BaseView;

public interface PasscodeSettingView extends BaseView<PasscodeSettingPresenter> {
    interface PasscodeDialogCallback {
        boolean onPinEntered(String pin, Dialog dialog);
        void onCancelled();
        void onFinished();
    }
}
