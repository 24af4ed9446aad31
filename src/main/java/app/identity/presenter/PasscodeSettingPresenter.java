/*
 * Holds nothing: the constructor takes a passcode setting view and discards it.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.view.passcode.setting.PasscodeSettingView;

public class PasscodeSettingPresenter {

    public PasscodeSettingPresenter(PasscodeSettingView settingView) {
        // not used
    }

}
