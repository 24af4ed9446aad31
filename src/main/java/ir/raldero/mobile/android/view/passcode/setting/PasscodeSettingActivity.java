/*
 * Settings screen that turns a PIN passcode on or off and changes it, using one dialog layout in
 * two modes. Turning the switch on opens a create dialog that takes the PIN twice, and turning it
 * off opens a verify dialog. The edit row first verifies the current PIN and then chains a create
 * dialog. Each dialog reports through a PasscodeDialogCallback, and a per-dialog cancelOnDismiss
 * flag decides, on dismissal, whether the callback hears onCancelled before onFinished. The edit
 * row is visible only while a passcode is stored.
 */
package ir.raldero.mobile.android.view.passcode.setting;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;

import app.identity.presenter.PasscodeSettingPresenter;
import app.ui.base.BaseActivity;
import app.ui.binding.CreatePasscodeDialogBinding;
import app.ui.binding.PasscodeSettingBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.util.auth.PasscodeManager;

import java.util.concurrent.atomic.AtomicBoolean;

public class PasscodeSettingActivity extends BaseActivity implements PasscodeSettingView {
    PasscodeSettingBinding binding;
    PasscodeManager passcodeManager;


    /**
     * Filled lazily by vibrateError and stays null until the first wrong entry.
     */
    Vibrator vibrator;

    private void initPasscodeSwitch() {
        binding.switchPasscode.setChecked(passcodeManager.hasPasscode());

        setPasscodeEnabled(passcodeManager.hasPasscode());

        // Holds the position the handler last accepted, so the setChecked calls made to undo a
        // change can be told apart from user toggles.
        AtomicBoolean switchCheckedState = new AtomicBoolean(binding.switchPasscode.isChecked());

        binding.switchPasscode.setOnCheckedChangeListener((switchButton, checked) ->
                onSwitchChanged(switchCheckedState, switchButton, checked));
    }

    private void onSwitchChanged(AtomicBoolean switchCheckedState, CompoundButton switchButton, boolean checked) {
        // Equal values mean the event came from the handler's own reverting setChecked, and
        // returning here keeps it from opening a second dialog. Example: turning the switch on
        // sets the tracker to true at the end; a cancel then sets it to false, and
        // setChecked(false) fires this listener with false equal to false, so it returns.
        if (checked == switchCheckedState.get())
            return;
        // The guard above makes checked differ from the tracker, so this branch means off to on
        // and the else branch means on to off.
        if (checked && !switchCheckedState.get()) {
            // Switch turned ON
            showNewPasscodeDialog(
                    getString(R.string.common_passcode_create_title),
                    getString(R.string.common_passcode_hint_new),
                    new PasscodeDialogCallback() {
                        @Override
                        public void onCancelled() {
                            // The tracker is reset before the switch, so the change event that
                            // follows is swallowed by the guard.
                            switchCheckedState.set(false);
                            switchButton.setChecked(false);
                        }

                        @Override
                        public boolean onPinEntered(String pin, Dialog dialog) {
                            passcodeManager.savePasscode(pin);
                            setPasscodeEnabled(true);
                            dialog.dismiss();
                            return true;
                        }

                        @Override
                        public void onFinished() {

                        }
                    });

        } else if (switchCheckedState.get()) {
            // Switch turned OFF
            showVerifyPasscodeDialog(
                    getString(R.string.common_passcode_remove_title),
                    getString(R.string.common_passcode_hint_old),
                    new PasscodeDialogCallback() {
                        @Override
                        public void onCancelled() {
                            switchCheckedState.set(true);
                            switchButton.setChecked(true);
                        }

                        @Override
                        public boolean onPinEntered(String pin, Dialog dialog) {
                            // Only a correct current PIN clears the stored passcode; a wrong one
                            // flips the switch back on and leaves the dialog open for another try.
                            if (passcodeManager.verifyPasscode(pin)) {
                                passcodeManager.clearPasscode();
                                setPasscodeEnabled(false);
                                dialog.dismiss();

                                switchCheckedState.set(false);
                                switchButton.setChecked(false);
                                return true;
                            } else {
                                switchCheckedState.set(true);
                                switchButton.setChecked(true);
                                vibrateError();
                                return false;
                            }
                        }

                        @Override
                        public void onFinished() {
                        }
                    });
        }
        // This runs right after the dialog is shown and before any entry, so the tracker holds the
        // new position until a callback above overwrites it.
        switchCheckedState.set(checked);
    }

    @Override
    protected void setupToolbar() {
        setTitle(R.string.common_passcode_activity_title);
        setBackButtonVisible(true);
        binding.layoutPasscodeEditTitle.setOnClickListener(this::onEditPasscodeClick);

        // The binding must already be inflated when this runs, because the switch and edit row are
        // set up here.
        passcodeManager = PasscodeManager.getInstance(this);

        initPasscodeSwitch();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = PasscodeSettingBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setPresenter(new PasscodeSettingPresenter(this));
    }

    public void setPresenter(PasscodeSettingPresenter presenter) {

    }

    void onEditPasscodeClick(View v) {
        showVerifyPasscodeDialog("تایید رمز ورود",
                getString(R.string.common_passcode_hint_old),
                new PasscodeDialogCallback() {
                    // Set only on a correct PIN and read in onFinished, which runs after the
                    // dismissal, to decide whether to open the new-passcode dialog.
                    AtomicBoolean verified = new AtomicBoolean(false);
                    @Override
                    public boolean onPinEntered(String pin, Dialog dialog) {
                        if (passcodeManager.verifyPasscode(pin)) {
                            verified.set(true);
                            dialog.dismiss();
                            return true;
                        } else {
                            // The verify dialog has already cleared the field, so the user retries
                            // in the same dialog.
                            vibrateError();
                            return false;
                        }
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onFinished() {
                        // Waiting for onFinished means the verify dialog is closed before the
                        // create dialog opens; a cancelled verification leaves verified false and
                        // opens nothing.
                        if (verified.get()) {
                            showNewPasscodeDialog(getString(R.string.common_passcode_edit_title),
                                    getString(R.string.common_passcode_hint_new),
                                    new PasscodeDialogCallback() {
                                        @Override
                                        public void onCancelled() {

                                        }

                                        @Override
                                        public boolean onPinEntered(String pin, Dialog dialog) {
                                            passcodeManager.savePasscode(pin);
                                            setPasscodeEnabled(true);
                                            dialog.dismiss();
                                            return true;
                                        }

                                        @Override
                                        public void onFinished() {

                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * The edit row is shown only while a passcode is stored.
     */
    public void setPasscodeEnabled(boolean enabled) {
        binding.layoutPasscodeEditTitle.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void showNewPasscodeDialog(String title, String hint, PasscodeDialogCallback dialogCallback) {
        // Stays true until a matching PIN is handed to the callback; closing the dialog while it
        // is true reports onCancelled.
        AtomicBoolean cancelOnDismiss = new AtomicBoolean(true);

        CreatePasscodeDialogBinding binding = CreatePasscodeDialogBinding.inflate(getLayoutInflater());
        Dialog dialog = DialogUtils.createViewDialog(binding.getRoot());
        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(cancelOnDismiss, dialogCallback, dialogInterface));
        // The keyboard is requested on show, once the field is attached to the dialog window.
        dialog.setOnShowListener(dialogInterface -> App.showKeyboard(binding.passcodeEditText));
        dialog.show();
        binding.closeImage.setOnClickListener(v -> dialog.dismiss());

        binding.titleText.setText(title);
        // The one-element array lets the lambda keep the first entry between calls; null means the
        // next entry is the first one.
        final String[] enteredPin = {null};
        binding.passcodeEditText.setOnPinEnteredListener(codeSequence ->
                onNewPasscodeEntered(enteredPin, binding, cancelOnDismiss, dialogCallback, dialog, codeSequence));
    }

    private void onNewPasscodeEntered(String[] enteredPin, CreatePasscodeDialogBinding binding,
                                      AtomicBoolean cancelOnDismiss, PasscodeDialogCallback dialogCallback,
                                      Dialog dialog, CharSequence codeSequence) {
        if (enteredPin[0] == null) {
            // first
            enteredPin[0] = codeSequence.toString();
            // Clearing the field and retitling turns the same dialog into the confirmation step.
            binding.passcodeEditText.setText("");
            binding.titleText.setText("تایید رمز ورود");
        } else {
            // Second
            if (enteredPin[0].equals(codeSequence.toString())) {
                // Pass OK
                cancelOnDismiss.set(false);
                // The flag is cleared first because the callback dismisses the dialog, and the
                // dismiss listener must then skip onCancelled.
                dialogCallback.onPinEntered(codeSequence.toString(), dialog);
            } else {
                // On a mismatch the first entry is kept, so only the confirmation is typed again.
                // Example: 1234 then 1243 shows the toast, and a following 1234 passes "1234" to
                // the callback.
                binding.passcodeEditText.setText("");
                Toasts.showToast(this, "رمز عبور و تایید آن برابر نیستند");
            }
        }
    }

    public void showVerifyPasscodeDialog(String title, String hint, PasscodeDialogCallback callback) {
        AtomicBoolean cancelOnDismiss = new AtomicBoolean(true);

        CreatePasscodeDialogBinding binding = CreatePasscodeDialogBinding.inflate(getLayoutInflater());
        Dialog dialog = DialogUtils.createViewDialog(binding.getRoot());
        dialog.setOnDismissListener(dialogInterface -> onDialogDismissed(cancelOnDismiss, callback, dialogInterface));

        dialog.setOnShowListener(dialogInterface -> App.showKeyboard(binding.passcodeEditText));
        dialog.show();
        binding.closeImage.setOnClickListener(v -> dialog.dismiss());

        binding.titleText.setText(title);

        // Each entry clears the field and counts as an answer, so cancelOnDismiss is false from
        // the first attempt on, correct or not; the callback decides whether to dismiss.
        binding.passcodeEditText.setOnPinEnteredListener(codeSequence -> {
            binding.passcodeEditText.setText("");
            cancelOnDismiss.set(false);
            callback.onPinEntered(codeSequence.toString(), dialog);
        });
    }

    /**
     * Runs for every dismissal, whether by the close image, a callback or the system; onFinished
     * always follows, while onCancelled runs only if no PIN was handed over.
     */
    private void onDialogDismissed(AtomicBoolean cancelOnDismiss, PasscodeDialogCallback dialogCallback, DialogInterface dialogInterface) {
        App.hideKeyboard(PasscodeSettingActivity.this);
        if (cancelOnDismiss.get())
            dialogCallback.onCancelled();
        dialogCallback.onFinished();
    }



    @Override
    public Context asContext() {
        return this;
    }

    /**
     * Buzzes for 250 ms after a wrong PIN; the Vibrator is looked up once and kept, and the buzz
     * is skipped if the lookup yields null.
     */
    private void vibrateError() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(250);
        }
    }
}
