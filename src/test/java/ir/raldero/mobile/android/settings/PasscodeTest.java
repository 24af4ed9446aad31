/*
 * Robolectric tests cover turning the passcode on, off and changing it on the settings screen, the
 * lock screen itself, and when the app decides to show that lock. Each test starts a fresh backend
 * through AppDriver. Static helpers read the stored value straight from the default shared
 * preferences, save a passcode through PasscodeManager without any dialog, type into the most
 * recent dialog and read how long the shadow vibrator last ran. A flow passes or fails by whether
 * that preference ends up as the SHA-256 hex of the PIN, stays unchanged, or becomes null.
 */
package ir.raldero.mobile.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.util.auth.PasscodeManager;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.passcode.lock.PasscodeLockActivity;
import ir.raldero.mobile.android.view.passcode.setting.PasscodeSettingActivity;
import ir.raldero.mobile.android.view.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
        // Clears the shadow vibrator's recorded duration, so the 250 ms that vibratedMs reports
        // comes from the current test's wrong entry.
        ShadowVibrator.reset();
    }

    static String storedHash() {
        // Null means no passcode is stored. Tests rely on this both for "nothing saved yet" and
        // for "switching off removed the entry" rather than leaving an empty value.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(RuntimeEnvironment.getApplication().getString(R.string.pref_key_passcode), null);
    }

    /** A passcode set earlier, after the screen's own first resume (a fresh resume shows the lock). */
    static void setPasscode(String pin) {
        // Writes through the manager directly and skips the dialogs. Tests that then watch
        // lifecycle changes call this only after their screen's first setup.
        PasscodeManager.getInstance(App.contextSupplier).savePasscode(pin);
    }

    static PasscodeSettingActivity settings() {
        PasscodeSettingActivity screen = AppDriver.launch(PasscodeSettingActivity.class, new Intent());
        // Takes one started intent off the queue without waiting. Later nextStarted calls in the
        // test then see only what the test itself triggered.
        AppDriver.nextStarted(0);
        return screen;
    }

    static Dialog enter(String pin) {
        // Always acts on the latest dialog. When the screen swaps in a new dialog, as in the
        // change flow, the next enter call types into that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPasscode)).setText(pin);
        // Leaves time for the screen to react to the typed PIN, such as checking it, clearing the
        // field or closing the dialog.
        AppDriver.idle(500);
        return dialog;
    }

    static long vibratedMs() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void switchingOnAndEnteringTwiceSavesTheHash() {
        PasscodeSettingActivity screen = settings();
        SwitchCompat toggle = screen.findViewById(R.id.switchPasscode);
        assertFalse(toggle.isChecked());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPasscodeEditTitle).getVisibility());

        toggle.performClick();
        Dialog dialog = enter("1357");
        // After the first entry the field is emptied for the confirmation entry, and only a
        // matching second entry stores anything.
        assertEquals("", ((EditText) dialog.findViewById(R.id.edtPasscode)).getText().toString());
        assertNull("nothing saved after one entry", storedHash());
        enter("1357");

        // The stored value is the hex SHA-256 of the PIN, never the PIN itself.
        assertEquals(DigestUtils.sha256Hex("1357"), storedHash());
        assertFalse(dialog.isShowing());
        assertTrue(toggle.isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutPasscodeEditTitle).getVisibility());
    }

    @Test
    public void aMismatchShowsTheToastAndClosingTheDialogPutsTheSwitchBack() {
        PasscodeSettingActivity screen = settings();
        SwitchCompat toggle = screen.findViewById(R.id.switchPasscode);
        toggle.performClick();
        enter("1357");
        Dialog dialog = enter("7531");

        // The mismatch is reported by the latest toast. The dialog stays open for another try, and
        // nothing is stored.
        assertEquals("رمز عبور و تایید آن برابر نیستند", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(storedHash());

        // Closing without a saved passcode must undo the switch, so its checked state never claims
        // a passcode that does not exist.
        dialog.findViewById(R.id.imgClose).performClick();
        AppDriver.idle(100);
        assertFalse(toggle.isChecked());
        assertNull(storedHash());
    }

    @Test
    public void switchingOffNeedsTheOldCode() {
        setPasscode("2468");
        PasscodeSettingActivity screen = settings();
        SwitchCompat toggle = screen.findViewById(R.id.switchPasscode);
        assertTrue(toggle.isChecked());

        toggle.performClick();
        Dialog dialog = enter("1111");
        // A wrong old code vibrates for 250 ms and changes nothing: the dialog stays, the switch
        // stays on, and the hash is kept.
        assertEquals(250, vibratedMs());
        assertTrue(dialog.isShowing());
        assertTrue(toggle.isChecked());
        assertEquals(DigestUtils.sha256Hex("2468"), storedHash());

        // Only the matching old code switches off, and it removes the preference entirely.
        enter("2468");
        assertFalse(dialog.isShowing());
        assertFalse(toggle.isChecked());
        assertNull(storedHash());
        assertEquals(View.GONE, screen.findViewById(R.id.layoutPasscodeEditTitle).getVisibility());
    }

    @Test
    public void changingNeedsTheOldCodeThenANewOneTwice() {
        setPasscode("2468");
        PasscodeSettingActivity screen = settings();
        screen.findViewById(R.id.layoutPasscodeEditTitle).performClick();
        Dialog verify = enter("1111");
        assertEquals(250, vibratedMs());
        assertTrue(verify.isShowing());

        enter("2468");
        assertFalse(verify.isShowing());
        Dialog create = ShadowDialog.getLatestDialog();
        // After the old code is verified, a second, separate dialog opens, titled as an edit, to
        // take the new code twice.
        assertNotSame(verify, create);
        assertEquals(screen.getString(R.string.common_passcode_edit_title),
                ((TextView) create.findViewById(R.id.txt1)).getText().toString());
        enter("9753");
        enter("9753");

        assertEquals(DigestUtils.sha256Hex("9753"), storedHash());
        assertTrue(((SwitchCompat) screen.findViewById(R.id.switchPasscode)).isChecked());
    }

    @Test
    public void theLockShowsOnReturnFromTheBackgroundButNotOnSwitchesInsideTheApp() {
        ActivityController<PasscodeSettingActivity> first = Robolectric.buildActivity(PasscodeSettingActivity.class).setup();
        // Saved after setup(), so this screen's own first resume ran with no passcode and started
        // no lock.
        setPasscode("2468");

        // in-app switch: the next screen resumes before this one stops
        first.pause();
        // The second screen resumes while the first is only paused, which is the order of a switch
        // inside the app, so no lock is started.
        ActivityController<PasscodeSettingActivity> second = Robolectric.buildActivity(PasscodeSettingActivity.class).setup();
        first.stop();
        assertNull(AppDriver.nextStarted(0));

        // home button, then back to the app
        second.pause().stop();
        // Resuming after a stop with no other screen of the app in between counts as a return from
        // the background, and that starts the lock.
        second.restart().start().resume();
        Intent next = AppDriver.nextStarted(0);
        assertNotNull(next);
        assertEquals(PasscodeLockActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aColdStartShowsTheLockPastTheSplash() throws Exception {
        AppDriver.signIn("09125550201");
        setPasscode("2468");
        LoginHistoryTest.withCamera();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits up to 10000 ms for the splash to hand over. The handover goes straight to home, so
        // the splash itself never starts a lock.
        Intent next = AppDriver.nextStarted(10000);
        assertEquals("the splash itself is not locked", HomeActivity.class.getName(), next.getComponent().getClassName());

        splash.pause();
        // Home is followed before the splash stops, the same order as an in-app switch. The lock
        // still appears after this, because this is a cold start.
        AppDriver.follow(next);
        splash.stop();
        next = AppDriver.nextStarted(0);
        assertNotNull(next);
        assertEquals(PasscodeLockActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theLockVibratesAndClearsOnAWrongCodeAndClosesOnTheRightOne() {
        setPasscode("2468");
        PasscodeLockActivity lock = AppDriver.launch(PasscodeLockActivity.class, new Intent());
        EditText field = lock.findViewById(R.id.edtPasscode);

        field.setText("1111");
        AppDriver.idle(500);
        // A wrong code vibrates for 250 ms, clears the field for another try and leaves the screen
        // open.
        assertEquals(250, vibratedMs());
        assertEquals("", field.getText().toString());
        assertFalse(lock.isFinishing());

        // Back is pressed while locked, and the screen must not finish from it; only the right
        // code finishes it.
        lock.onBackPressed();
        assertFalse("back does not unlock", lock.isFinishing());

        field.setText("2468");
        AppDriver.idle(500);
        assertTrue(lock.isFinishing());
    }
}
