/*
 * Collects the phone number for login. The field is seeded with a fixed "09" prefix that is
 * restored if the text drops below two characters, and the login button is enabled only at exactly
 * 11 characters. Submitting tells the host the phone was entered, which starts SMS retrieval
 * there, then validates and passes valid numbers to RegisterPresenter. The presenter answers
 * through PhoneView: loading, toasts, the pause state, SMS-retriever start and submission, and the
 * last two are forwarded to the host's Listener.
 */
package ir.raldero.mobile.android.view.login.phone;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import app.identity.presenter.RegisterPresenter;
import app.ui.base.BaseFragment;
import app.ui.binding.FragmentLoginBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.DialogUtils;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.util.Validator;

public class PhoneFragment extends BaseFragment implements PhoneView {

    private Listener listener;
    private RegisterPresenter presenter;
    Dialog progressDialog;
    /**
     * Starts true and is false only between onResume and onPause.
     */
    private boolean paused = true;
    FragmentLoginBinding binding;

    /**
     * Hides the cursor and blocks selection and movement so the caret stays at the end of the
     * text.
     */
    private void setupPhoneInput() {
        binding.edtPhoneNumber.setText("09");
        binding.edtPhoneNumber.setSelection(2);
        binding.edtPhoneNumber.setCursorVisible(false);
        binding.edtPhoneNumber.setTextIsSelectable(false);
        binding.edtPhoneNumber.setMovementMethod(null);
        binding.edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            String previousText = null;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the text before each edit and forces the caret to the end.
                previousText = s.toString();
                try {
                    binding.edtPhoneNumber.setSelection(s.length());
                } catch (Exception e) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Deleting into the prefix restores it. Example: "0" becomes "09" with the caret
                // after it.
                if (s.length() < 2) {
                    binding.edtPhoneNumber.setText("09");
                    binding.edtPhoneNumber.setSelection(2);
                } else if (s.length() > 2 && !s.subSequence(0, 2).toString().equals("09")) {
                    if (s.length() > previousText.length()) {
                        char c = s.charAt(0);
                        String updated = previousText + c;
                        previousText = updated;
                        binding.edtPhoneNumber.setText(updated);
                        try {
                            int len = previousText.length();
                            binding.edtPhoneNumber.setSelection(len);
                        } catch (Exception e) {
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Ten characters disable the button and eleven enable it, for example
                // "09123456789". Longer text leaves the last state unchanged.
                if (s.length() < 11) {
                    binding.btnLogin.setEnabled(false);
                } else if (s.length() == 11) {
                    binding.btnLogin.setEnabled(true);
                }
            }
        });
    }

    public static PhoneFragment newInstance(Listener listener) {
        PhoneFragment f = new PhoneFragment();
        f.setListener(listener);
        return f;
    }

    private String getPhoneNumber() {
        // Spaces are removed before the number is reported or validated.
        return binding.edtPhoneNumber.getText().toString().replace(" ", "");
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause: isPaused reports false from here until onPause runs again. The caret also
        // goes back to just after the prefix.
        paused = false;
        binding.edtPhoneNumber.setSelection(2);
    }

    public void onSubmitClick(View v) {
        final String phoneNumber = getPhoneNumber();
        if (this.listener != null) {
            // The listener is told before validation, so SMS retrieval starts even for a number
            // that then fails the check.
            this.listener.onPhoneEntered(phoneNumber);
        }
        if (Validator.isValidPhone(phoneNumber)) {
            presenter.register(phoneNumber);
        } else {
            Toasts.showToast(asContext(), getString(R.string.common_error_phone_number_validation));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPresenter(new RegisterPresenter(this));
        presenter.detach();
        setupPhoneInput();
        // Raises the arrow image 10 pixels above its siblings.
        ViewCompat.setElevation(binding.imgArrow, 10.0F);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setPresenter(RegisterPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void showLoading(boolean show) {
        // The dialog is created on first use and reused for every later show or dismiss.
        if (progressDialog == null && asContext() != null)
            progressDialog = DialogUtils.createLoadingDialog(asContext());
        if (show)
            progressDialog.show();
        else
            progressDialog.dismiss();
    }

    @Override
    public void showToast(String message) {
        Toasts.showToast(asContext(), message);
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Forwards the presenter's request to the host, which starts the SMS Retriever.
     */
    @Override
    public void onStartSmsRetriever() {
        if (listener != null) {
            this.listener.onStartSmsRetriever();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentLoginBinding.inflate(inflater, container, false);
        binding.btnLogin.setOnClickListener(this::onSubmitClick);
        return binding.getRoot();
    }

    @Override
    public void notifyPhoneSubmitted(String phone) {
        if (listener != null) listener.onPhoneSubmitted(phone);
    }


    /**
     * Implemented by the host activity and passed in through newInstance. Every call is skipped
     * while no listener is set.
     */
    public interface Listener {
        void onStartSmsRetriever();


        void onPhoneSubmitted(String phoneNumber);

        void onPhoneEntered(String phoneNumber);
    }


}
