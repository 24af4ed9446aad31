/*
 * Runs login as two stacked fragments: phone entry, then code verification, after which it opens
 * HomeActivity and finishes. It also drives the SMS Retriever. The receiver is registered in
 * onResume and unregistered in onPause, and retrieval starts on resume, on phone entry and on
 * resend. A received code is cached in smsCode and pushed into the verify fragment, either at once
 * if the fragment exists or when it is next fetched. The presenter checks the login state on each
 * resume and decides when to call showVerifyFragment.
 */
package ir.raldero.mobile.android.view.login;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

import app.identity.presenter.LoginPresenter;
import app.ui.base.BaseActivity;
import app.ui.binding.LoginBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.component.android.broadcast.MySMSBroadcastReceiver;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.login.phone.PhoneFragment;
import ir.raldero.mobile.android.view.login.verify.VerifyCodeFragment;

public class LoginActivity extends BaseActivity implements LoginView {
    private static final String FRAGMENT_REGISTER_TAG = "fragment_register";
    private static final String FRAGMENT_VERIFY_TAG = "fragment_verify";
    /**
     * Guards against registering twice or unregistering a receiver that was never registered.
     */
    private boolean receiverRegistered = false;
    private SmsRetrieverClient smsRetrieverClient;
    /**
     * Non-null means a retrieval is already pending, so startSmsRetriever will not start another.
     * It is cleared when an SMS arrives.
     */
    Task<Void> smsRetrieverTask;
    private MySMSBroadcastReceiver smsReceiver;
    LoginPresenter presenter;
    private VerifyCodeFragment verifyFragment;
    /**
     * Holds the last received code so a verify fragment shown after the SMS still gets it. It is
     * reset whenever retrieval restarts.
     */
    private String smsCode;
    LoginBinding binding;


    /**
     * Issues one pop per back-stack entry so the phone screen starts from an empty stack.
     */
    private void clearBackStack() {
        final FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++) {
            fm.popBackStack();
        }
    }

    /**
     * The verify fragment and its callback are created once and reused. Later calls only update
     * the phone number and replay any cached code.
     */
    private VerifyCodeFragment getVerifyFragment(final String phoneNumber) {
        if (verifyFragment == null) {
            verifyFragment = VerifyCodeFragment.newInstance(phoneNumber, new VerifyCodeFragment.VerifyCallback() {
                @Override
                public void onVerified() {
                    Intent intent = new Intent(LoginActivity.this, HomeActivity.class);
                    startActivity(intent);
                    // Finishing removes login from the task, so back from home does not return
                    // here.
                    LoginActivity.this.finish();
                }

                @Override
                public void onResendRequested() {
                    // A resend restarts retrieval, which also discards the cached code.
                    startSmsRetriever();
                }
            });
        }
        verifyFragment.setPhoneNumber(phoneNumber);
        if (smsCode != null) {
            verifyFragment.getPinListener().onCodeReceived(smsCode);
        }
        return verifyFragment;
    }

    private void onKeyboardVisibilityChanged(boolean visible) {
        // Inverted: the box is hidden while the keyboard shows.
        binding.imgBox.setVisibility((visible) ? View.GONE : View.VISIBLE);
    }

    /**
     * The receiver object is built once and kept. If registration throws, the exception goes to
     * Crashlytics and the flag stays false, so the next onResume tries again.
     */
    private void registerSmsReceiver() {
        if (smsReceiver == null) {
            smsReceiver = new MySMSBroadcastReceiver(new MySMSBroadcastReceiver.SmsListener() {
                @Override
                public void onSmsReceived(String code) {
                    // The code is cached first, so a verify fragment created later still receives
                    // it. Clearing the task lets the next start request open a new retrieval.
                    smsCode = code;
                    smsRetrieverTask = null;
                    if (verifyFragment != null) {
                        verifyFragment.getPinListener().onCodeReceived(code);
                    }
                }

                @Override
                public void onTimeout() {

                }
            });
        }
        if (!receiverRegistered) {
            try {
                registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
                receiverRegistered = true;
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                receiverRegistered = false;
            }
        }
    }

    /**
     * Always discards the cached code, but only starts a new retrieval when none is pending.
     * Example: onResume starts a task; a following onPhoneEntered only clears smsCode, because the
     * task is still set.
     */
    private void startSmsRetriever() {
        smsCode = null;
        if (smsRetrieverClient == null) {
            smsRetrieverClient = SmsRetriever.getClient(this);
        }
        if (smsRetrieverTask == null) {
            smsRetrieverTask = smsRetrieverClient.startSmsRetriever();
        }
    }

    private void unregisterSmsReceiver() {
        if (receiverRegistered) {
            try {
                unregisterReceiver(smsReceiver);
            } catch (Throwable t) {
                FirebaseCrashlytics.getInstance().recordException(t);
            }
            // Reset even when unregistering fails, so the next pause does not retry and the next
            // resume registers afresh.
            receiverRegistered = false;
        }
    }

    @Override
    public void showVerifyFragment(String phone) {
        // add rather than replace keeps the phone fragment underneath, and the back-stack entry
        // lets back return to it.
        setBackButtonVisible(true);
        final androidx.fragment.app.FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
        ts.add(R.id.frameLayout, getVerifyFragment(phone), FRAGMENT_VERIFY_TAG);
        ts.addToBackStack(FRAGMENT_VERIFY_TAG);
        ts.commit();
    }

    @Override
    protected void setupToolbar() {
        // Shows the first screen and installs the keyboard listener. Failures installing the
        // listener are recorded to Crashlytics rather than thrown.
        showRegisterFragment();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                KeyboardVisibilityEvent.setEventListener(this, visible -> onKeyboardVisibilityChanged(visible)); //install the listener
            } catch (Throwable e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void navigateHome() {
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * Bridges PhoneFragment events into this activity: phone entry and the fragment's request both
     * start SMS retrieval, and submission is routed through the presenter.
     */
    final PhoneFragment.Listener registerListener = new PhoneFragment.Listener() {

        @Override
        public void onStartSmsRetriever() {
            startSmsRetriever();
        }

        @Override
        public void onPhoneSubmitted(String phoneNumber) {
            presenter.showVerifyScreen(phoneNumber);
        }

        @Override
        public void onPhoneEntered(String phoneNumber) {
            startSmsRetriever();
        }
    };

    public void showRegisterFragment() {
        setBackButtonVisible(false);
        // Uses replace with no back-stack entry, so the phone screen is the root and back from it
        // leaves the activity.
        clearBackStack();
        final androidx.fragment.app.FragmentTransaction ts = getSupportFragmentManager().beginTransaction();
        ts.replace(R.id.frameLayout, PhoneFragment.newInstance(registerListener), FRAGMENT_REGISTER_TAG);
        ts.commit();
    }

    @Override
    public void onBackPressed() {
        // The count is read before the pop. With 2 entries, one remains after popping, so the
        // button stays visible. With 1 entry, none remain, so it is hidden.
        setBackButtonVisible(getSupportFragmentManager().getBackStackEntryCount() > 1);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = LoginBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setPresenter(new LoginPresenter(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterSmsReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this screen while already logged in can redirect.
        presenter.checkLoggedIn();
        // The receiver is registered before retrieval starts so the retrieved broadcast has a
        // listener.
        registerSmsReceiver();
        startSmsRetriever();
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;

    }

    @Override
    public Context asContext() {
        return this;
    }
}
