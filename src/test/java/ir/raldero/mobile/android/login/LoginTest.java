/*
 * Exercises sign-in against the backend's Store, which records each request and the SMS code
 * issued for each phone number. The phone step validates the number, asks for a code and switches
 * to the code field. Filling that field, whether by setText or from an SMS Retriever broadcast,
 * checks the code with no button press. A right code stores the tokens, user id and config and
 * opens Home, while a wrong one shows an error and stores no token. Logging out from Home's menu
 * clears the session, so Splash then routes to Login; the last test pins down the phone number
 * rules.
 */
package ir.raldero.mobile.android.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.Store;
import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.model.repository.config.ConfigLocalRepo;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.util.NumberFormatter;
import ir.raldero.mobile.android.util.Validator;
import ir.raldero.mobile.android.util.auth.TokenStore;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.login.LoginActivity;
import ir.raldero.mobile.android.view.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The Store of the backend started for each test, read for codes, user ids, device models and
     * the request log.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppDriver.startBackend().store();
        AppDriver.online();
    }




    /**
     * True only once the code field exists and is shown, so it can be polled while the phone step
     * is still up.
     */
    private static boolean verifyShown(LoginActivity login) {
        View code = login.findViewById(R.id.edtVerifyCode);
        return code != null && code.isShown();
    }

    /**
     * Drops the first two characters before appending, so 09126000002 is typed as 126000002, and
     * returns once the code step shows.
     */
    private static LoginActivity submitPhone(String phone) {
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edtPhoneNumber)).append(phone.substring(2));
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.until(() -> verifyShown(login));
        return login;
    }


    @Test
    public void phoneStepAsksForCodeAndOpensVerifyStep() {
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent());
        EditText field = login.findViewById(R.id.edtPhoneNumber);
        View button = login.findViewById(R.id.btnLogin);
        // Eight digits leave the button disabled; the ninth digit enables it.
        field.append("12600000");
        assertFalse(button.isEnabled());
        field.append("1");
        assertTrue(button.isEnabled());

        // The field now has thirteen digits, so the click shows the validation toast and no code
        // is issued.
        field.append("2345");
        button.performClick();
        AppDriver.idle(300);
        assertEquals(login.getString(R.string.common_error_phone_number_validation), ShadowToast.getTextOfLatestToast());
        assertNull("no code asked for", store.lastOtp("09126000001"));

        // setText replaces the whole field, leading 09 included, and this number passes.
        field.setText("09126000001");
        button.performClick();
        AppDriver.until(() -> verifyShown(login));
        assertNotNull("the stand-in sent an SMS code", store.lastOtp("09126000001"));
        assertTrue(verifyShown(login));
        // The code step shows the number as NumberFormatter formats it.
        assertEquals(NumberFormatter.format("09126000001"), ((TextView) login.findViewById(R.id.txtPhoneNumber)).getText().toString());
    }

    @Test
    public void rightCodeSignsInAndOpensHome() {
        // Setting the code next submits it by itself; no button is pressed.
        LoginActivity login = submitPhone("09126000002");
        ((EditText) login.findViewById(R.id.edtVerifyCode)).setText(store.lastOtp("09126000002"));
        // Waits up to 20 s for Home to start.
        assertEquals(HomeActivity.class.getName(), AppDriver.startedClass(20000));
        assertTrue(login.isFinishing());

        UserService users = new UserService(App.contextSupplier);
        assertTrue(users.isLoggedIn());
        assertEquals(store.userId("09126000002"), users.getUserId());
        TokenStore tokens = TokenStore.getInstance(App.contextSupplier);
        assertTrue(tokens.getAccessToken().startsWith("at-"));
        assertTrue(tokens.getRefreshToken().startsWith("rt-"));
        // The config may be saved after Home opens, so the test polls for it rather than checking
        // at once.
        AppDriver.until(() -> new ConfigLocalRepo(App.contextSupplier).hasConfig());
        assertTrue("config stored", new ConfigLocalRepo(App.contextSupplier).hasConfig());
    }

    @Test
    public void deviceModelReachesStandInAfterSignIn() {
        LoginActivity login = submitPhone("09126000003");
        ((EditText) login.findViewById(R.id.edtVerifyCode)).setText(store.lastOtp("09126000003"));
        long id = store.userId("09126000003");
        // The device model can arrive after sign-in completes, so the test polls for it.
        AppDriver.until(() -> store.deviceModel(id) != null);
        assertNotNull("the worker sent the device model", store.deviceModel(id));
        // The value contains Build.MODEL and ends with " / " followed by the SDK constant name.
        assertTrue(store.deviceModel(id).contains(Build.MODEL));
        assertTrue("the constant name of SDK 35, the tests' SDK", store.deviceModel(id).endsWith(" / VANILLA_ICE_CREAM"));
    }

    @Test
    public void wrongCodeShowsWrongCodeError() {
        LoginActivity login = submitPhone("09126000004");
        // Any code other than the issued one works: 00000, or 11111 if 00000 was the code issued.
        String wrong = "00000".equals(store.lastOtp("09126000004")) ? "11111" : "00000";
        ((EditText) login.findViewById(R.id.edtVerifyCode)).setText(wrong);
        TextView error = login.findViewById(R.id.txtVerifyCodeErrorMessage);
        AppDriver.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(login.getString(R.string.common_wrong_verify_code), error.getText().toString());
        // A wrong code leaves no access token stored.
        assertNull(TokenStore.getInstance(App.contextSupplier).getAccessToken());
        assertFalse(login.isFinishing());
    }

    @Test
    public void resendAsksForNewCodeAfterTimer() {
        LoginActivity login = submitPhone("09126000005");
        View resend = login.findViewById(R.id.txtMessage4);
        assertFalse(resend.isEnabled());
        // The resend link stays disabled while the timer runs; 31 s of main-looper time passes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(resend.isEnabled());

        // Requests made from here on belong to the resend, so the check looks only at the log past
        // this index.
        int before = store.requests().size();
        resend.performClick();
        AppDriver.until(() -> login.getString(R.string.common_successful_resend_verify_code_message).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // A resend sends a fresh POST /users.
        assertTrue(store.requests().subList(before, store.requests().size()).contains("POST /users"));
        assertEquals(login.getString(R.string.common_successful_resend_verify_code_message), ShadowToast.getTextOfLatestToast());
        assertFalse("the timer runs again", resend.isEnabled());
    }

    @Test
    public void smsRetrieverCodeFillsField() {
        LoginActivity login = submitPhone("09126000006");
        String otp = store.lastOtp("09126000006");
        Bundle extras = new Bundle();
        extras.putParcelable(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        // A message in SMS Retriever form carrying the issued code; only that code is expected to
        // end up in the field.
        extras.putString(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your code: " + otp + "\nFA+9qCX9VSu");
        login.sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtras(extras));
        AppDriver.idle(300);
        assertEquals(otp, ((EditText) login.findViewById(R.id.edtVerifyCode)).getText().toString());
        // The filled code submits as if it had been typed, so Home opens.
        assertEquals(HomeActivity.class.getName(), AppDriver.startedClass(20000));
    }

    @Test
    public void logoutFromHomeMenuClearsSessionAndOpensLogin() {
        AppDriver.withCamera();
        AppDriver.signIn("09126000007");
        HomeActivity home = AppDriver.launch(HomeActivity.class, new Intent());
        // Menu tab, then the exit item, then yes in the confirm dialog; the test idles after each
        // step so the next dialog is showing.
        home.findViewById(R.id.layoutTabMenu).performClick();
        AppDriver.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.layoutExit).performClick();
        AppDriver.idle(700);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtYes).performClick();
        AppDriver.idle(500);

        assertEquals(LoginActivity.class.getName(), AppDriver.startedClass(20000));
        assertTrue(home.isFinishing());
        UserService users = new UserService(App.contextSupplier);
        assertFalse(users.isLoggedIn());
        // After logout neither a cached user nor a refresh token remains.
        assertNull(users.getCachedUser());
        assertNull(TokenStore.getInstance(App.contextSupplier).getRefreshToken());

        // Run after logout, Splash routes to Login rather than Home.
        AppDriver.launch(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), AppDriver.startedClass(20000));
    }

    @Test
    public void splashWithSignedInUserGoesHome() {
        AppDriver.signIn("09126000008");
        AppDriver.launch(SplashActivity.class, new Intent());
        assertEquals(HomeActivity.class.getName(), AppDriver.startedClass(20000));
    }

    @Test
    public void phoneNumberRules() {
        // Valid cases: 11 digits starting with 09, the +98 form, and 11 digits starting with 9.
        assertTrue(Validator.isValidPhone("09121234567"));
        assertTrue(Validator.isValidPhone("+989121234567"));
        assertTrue(Validator.isValidPhone("91212345678"));
        // Ten digits is too short and fifteen too long; a leading 08 and null are also rejected.
        assertFalse("too short", Validator.isValidPhone("0912123456"));
        assertFalse("too long", Validator.isValidPhone("091212345678901"));
        assertFalse("other prefix", Validator.isValidPhone("08121234567"));
        assertFalse(Validator.isValidPhone(null));
    }
}
