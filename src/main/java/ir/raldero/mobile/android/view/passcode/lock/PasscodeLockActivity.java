/*
 * Full-screen passcode gate: the PIN field's listener checks each completed entry against the
 * stored passcode, finishing the activity on a match and vibrating and clearing the field
 * otherwise. Neither the back key nor the close image dismisses the gate; both move the whole task
 * to the background instead.
 */
package ir.raldero.mobile.android.view.passcode.lock;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;

import app.identity.presenter.PasscodeLockPresenter;
import app.ui.base.BaseActivity;
import app.ui.binding.InputPasscodeDialogBinding;

import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.util.auth.PasscodeManager;

public class PasscodeLockActivity extends BaseActivity implements PasscodeLockView {
    InputPasscodeDialogBinding binding;
    PasscodeManager passcodeManager;

    /**
     * The Vibrator is looked up once here and captured by the listener, so every entry reuses the
     * same instance.
     */
    private void setupPinListener() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        binding.passcodeEditText.setOnPinEnteredListener(codeSequence ->
                checkPasscode(vibrator, codeSequence));
    }

    private void checkPasscode(Vibrator vibrator, CharSequence codeSequence) {
        if (passcodeManager.verifyPasscode(codeSequence.toString())) {
            finish();
        } else {
            // The lookup may yield null; then a wrong entry only clears the field.
            if (vibrator != null) {
                vibrator.vibrate(250);
            }
            binding.passcodeEditText.setText("");
        }
    }

    private void showKeyboard() {
        App.showKeyboard(binding.passcodeEditText);
    }

    /**
     * Moving the task back does not finish this activity, so the gate is still in place when the
     * task returns to the front.
     */
    void sendToBackground(View v) {
        exitRequested = true;
        moveTaskToBack(true);
    }

    @Override
    public void onBackPressed() {
        sendToBackground(binding.closeImage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        binding = InputPasscodeDialogBinding.inflate(getLayoutInflater());
        binding.closeImage.setOnClickListener(this::sendToBackground);
        setContentView(binding.getRoot());

        setPresenter(new PasscodeLockPresenter(this));

        passcodeManager = PasscodeManager.getInstance(this);
        setupPinListener();
        // The listener runs after layout passes of the content layout, so the keyboard is
        // requested once the PIN field is attached and measured.
        binding.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this::showKeyboard);
    }

    @Override
    protected void setupToolbar() {

    }

    public void setPresenter(PasscodeLockPresenter presenter) {

    }

    @Override
    public Context asContext() {
        return this;
    }
}
