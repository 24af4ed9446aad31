/*
 * Runs the phone-number verification screen. A five-digit code is typed by the user or pushed in
 * through the PinListener, and then it is sent to the presenter's login together with the phone
 * number. That number lives only in the arguments bundle under "phone_number", so newInstance,
 * setPhoneNumber and getPhoneNumber all read or write that one key. The resend controls are
 * disabled while a 30-second timer runs and are enabled again when it finishes. A resend tap
 * notifies the callback first and then asks the presenter to register the number. The binding and
 * resendButtons are set in onCreateView, and onViewCreated and the timer methods depend on that
 * having run first.
 */
package ir.raldero.mobile.android.view.login.verify;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.ui.base.BaseFragment;
import app.ui.binding.FragmentVerifyBinding;
import app.identity.presenter.VerifyCodePresenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.NumberFormatter;
import ir.raldero.mobile.android.util.Toasts;

public class VerifyCodeFragment extends BaseFragment implements VerifyCodeView {
    /**
     * Created lazily by showProgress on first use and reused after that.
     */
    Dialog progressDialog;
    VerifyCodePresenter presenter;
    FragmentVerifyBinding binding;
    /**
     * Replaced on every startResendTimer. onDestroyView cancels it, which stops onFinish from
     * enabling views of a layout that has been torn down.
     */
    CountDownTimer resendTimer;
    /**
     * Holds txtMessage3 and txtMessage4, both set in onCreateView. Only txtMessage4 gets a click
     * listener; the other is only enabled or disabled with it.
     */
    View[] resendButtons;
    /**
     * Set in onTextChanged, and true only when the input holds exactly five characters.
     */
    boolean codeComplete;
    private VerifyCallback callback;
    /**
     * True between onPause and onResume. While it is set, updateCode does not write to the input,
     * and the presenter can read it through isPaused.
     */
    private boolean paused = false;
    /**
     * Holds the last code pushed through the PinListener. onViewCreated applies it if it arrived
     * before the view existed, and onPause clears it.
     */
    private String pendingCode;
    /**
     * A single method reference, so getPinListener returns the same instance every time.
     * PinListener's one method has the same shape as updateCode.
     */
    private final PinListener pinListener = this::updateCode;

    // Re-enables the resend controls once 30 seconds have passed.
    private CountDownTimer createResendTimer() {
        // A fresh timer is built for each start because startResendTimer cancels and drops the old
        // one. The one-second ticks do nothing, so no countdown is shown.
        return new CountDownTimer(30_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                enableResendButtons();
            }
        };
    }

    /**
     * Only the phone number goes into the arguments bundle. The callback is held in a plain field.
     */
    public static VerifyCodeFragment newInstance(String phoneNumber, VerifyCallback callback) {
        VerifyCodeFragment fragment = new VerifyCodeFragment();

        Bundle bundle = new Bundle();
        bundle.putString("phone_number", phoneNumber);
        fragment.setArguments(bundle);

        fragment.setCallback(callback);
        return fragment;
    }

    /**
     * Always records the code, but writes it into the input only when the view exists and the
     * fragment is not paused. A code arriving while paused is stored here, and it reaches the
     * input only if onViewCreated runs again later.
     */
    private void updateCode(String code) {
        pendingCode = code;
        EditText codeInput = binding != null ? binding.edtVerifyCode : null;
        if (codeInput != null && !paused) {
            codeInput.setText(code);
        }
    }

    private void onVerifyClicked(View view) {
        verifyCode();
    }

    /**
     * Resend goes through requestResend, which notifies the callback and asks the presenter to
     * register the number again.
     */
    private void onResendClicked(View view) {
        requestResend();
    }

    /**
     * Fired by the pin input when entry completes. It enables the verify button and calls login at
     * once, without waiting for a tap.
     */
    private void onPinEntered(CharSequence s) {
        binding.btnVerify.setEnabled(true);
        presenter.login(s.toString(), getPhoneNumber());
    }

    /**
     * Called from the timer's onFinish. It relies on resendButtons being set in onCreateView.
     */
    private void enableResendButtons() {
        for (View button : resendButtons) {
            button.setEnabled(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        // Dropping the pending code and clearing the input means nothing entered before leaving is
        // kept. setText("") also fires the TextWatcher with length 0, which disables the verify
        // button.
        pendingCode = null;
        clearCode();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void showRequestFailed() {
        Toasts.createToast(asContext(), getString(R.string.common_failed_request_try_again)).show();
    }

    public PinListener getPinListener() {
        return pinListener;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Re-applies the stored number through setPhoneNumber so the formatted text reaches
            // txtPhoneNumber, now that the binding exists.
            setPhoneNumber(arguments.getString("phone_number", null));
        }

        // A new presenter is made on every view creation, and the resend countdown starts straight
        // after.
        setPresenter(new VerifyCodePresenter(this));
        presenter.startResendTimer();

        binding.edtVerifyCode.focus();
        binding.edtVerifyCode.setOnPinEnteredListener(this::onPinEntered);
        binding.edtVerifyCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The verify button stays disabled until all five digits are entered.
                codeComplete = s.length() == 5;
                // Reaching five characters does not enable the button here; onPinEntered does
                // that. For example, deleting one digit from "12345" leaves length 4 and disables
                // it.
                if (s.length() < 5) {
                    binding.btnVerify.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the error text that showWrongCode made visible.
                binding.txtVerifyCodeErrorMessage.setVisibility(View.INVISIBLE);
            }
        });
        // The pending code is applied last, so the TextWatcher above already sees it.
        if (pendingCode != null) {
            binding.edtVerifyCode.setText(pendingCode);
        }
    }

    public String getPhoneNumber() {
        // Returns null when there are no arguments or when the key is absent.
        return getArguments() != null ? getArguments().getString("phone_number", null) : null;
    }

    public void requestResend() {
        // The callback is told before the presenter registers again. A null callback is skipped,
        // but the register call still happens.
        if (callback != null) {
            callback.onResendRequested();
        }

        presenter.register(getPhoneNumber());
    }

    void verifyCode() {
        // Sends whatever text is in the input, with no length check.
        presenter.login(binding.edtVerifyCode.getText().toString(), getPhoneNumber());
    }

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    public void setPhoneNumber(String phoneNumber) {
        // A fragment created without arguments keeps no number here, so getPhoneNumber keeps
        // returning null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putString("phone_number", phoneNumber);
        }

        // Before onCreateView the binding is null, so only the bundle is updated; onViewCreated
        // shows the number later.
        if (binding != null && binding.txtPhoneNumber != null) {
            binding.txtPhoneNumber.setText(NumberFormatter.format(phoneNumber));
        }
    }

    public void setPresenter(VerifyCodePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showProgress(boolean show) {
        // If no context is available yet, no dialog is made and show or hide does nothing.
        if (progressDialog == null && asContext() != null)
            progressDialog = DialogUtils.createLoadingDialog(asContext());
        if (progressDialog != null) {
            if (show)
                progressDialog.show();
            else
                progressDialog.dismiss();
        }
    }

    @Override
    public void showMessage(String message) {
        Toasts.showToast(asContext(), message);
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public void clearCode() {
        binding.edtVerifyCode.setText("");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToParent is false because the fragment host attaches the returned root itself.
        binding = FragmentVerifyBinding.inflate(inflater, container, false);
        // Must be filled before onViewCreated, where the presenter starts the resend timer that
        // disables these views.
        resendButtons = new View[] {
                binding.txtMessage3,
                binding.txtMessage4};

        binding.btnVerify.setOnClickListener(this::onVerifyClicked);
        binding.txtMessage4.setOnClickListener(this::onResendClicked);

        return binding.getRoot();
    }

    @Override
    public void showWrongCode() {
        binding.txtVerifyCodeErrorMessage.setText(R.string.common_wrong_verify_code);
        binding.txtVerifyCodeErrorMessage.setVisibility(View.VISIBLE);
        binding.edtVerifyCode.setError(true);
    }

    @Override
    public void onDestroyView() {
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void startResendTimer() {
        // Cancelling first keeps an earlier timer from re-enabling the controls in the middle of
        // the new 30-second wait.
        if (resendTimer != null) {
            resendTimer.cancel();
        }

        resendTimer = createResendTimer();
        resendTimer.start();

        // Disabled at once. onFinish enables them again about 30 seconds later.
        for (View button : resendButtons) {
            button.setEnabled(false);
        }
    }

    @Override
    public void showResendSuccess() {
        Toasts.createToast(asContext(), getString(R.string.common_successful_resend_verify_code_message)).show();
    }

    @Override
    public void onVerified() {
        if (callback != null) {
            callback.onVerified();
        }
    }

    /**
     * Hooks for the host. They are told when verification succeeds and when the user asks for a
     * new code.
     */
    public interface VerifyCallback {
        void onVerified();

        void onResendRequested();
    }

    /**
     * Lets outside sources push a received code into the screen through getPinListener.
     */
    public interface PinListener {
        void onCodeReceived(String pin);
    }

}
