/*
 * Drives QR logins through the home screen's scan tab against the backend that AppDriver starts
 * before each test. Outcomes are read from ProfileTest's store (request log, businesses and login
 * history), from dialogs and toasts, and from the activities the home screen starts for a result.
 * openScanTab must run first in a scanning test, because it fills home and scanner, which scan,
 * started and finishWith then use. A scan hands text straight to the fragment's read callback.
 * Each screen the scanner starts is popped with started and answered with finishWith, which walks
 * the consent, GDPR form, liveness video and ID card chains one step at a time.
 */
package ir.raldero.mobile.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PointF;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.view.gdpr.GDPR_Activity;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.take_liveness.take_video.TakeLivenessVideoMlkit;
import ir.raldero.mobile.android.view.take_picture.national_id_card.TakeNationalIdCardActivity;
import qr.scanner.QrScannerFragment;

@RunWith(RobolectricTestRunner.class)
public class QrLoginTest {
    /**
     * Both fields are filled by openScanTab and stay null in a test that never calls it.
     */
    private HomeActivity home;
    private QrScannerFragment scanner;

    @Before
    public void setUp() {
        AppDriver.startBackend();
    }

    /** Home, then the scan tab, as the user opens it. */
    private void openScanTab() {
        ProfileTest.withCamera();
        home = AppDriver.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.layoutTabScan).performClick();
        AppDriver.idle(300);
        // Keeps the last QrScannerFragment the manager holds; if none is attached, scanner keeps
        // its earlier value.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof QrScannerFragment) scanner = (QrScannerFragment) f;
        }
        // Popping this launch off the queue lets started() see only the screens the scanner itself
        // opens afterwards.
        shadowOf(home).getNextStartedActivityForResult(); // the camera permission request
    }

    /** The QR reader reads text, as its decoder would hand it over. */
    private void scan(String text) {
        // The corner points only satisfy the callback's signature; no test checks them.
        scanner.onQRCodeRead(text, new PointF[]{new PointF(1, 1), new PointF(9, 9), new PointF(1, 9)});
        // The idle gives the login round trip to the backend time to finish before the assertions
        // run.
        AppDriver.idle(1000);
    }

    private int logins(long id) {
        int n = 0;
        // Counts only exact matches of this user's login path, so addBusiness and other requests
        // for the same user are not counted.
        for (String r : ProfileTest.store().requests()) if (r.equals("POST /users/" + id + "/login")) n++;
        return n;
    }

    /** The activity the scanner started for a result, which must be of the given type. */
    private ShadowActivity.IntentForResult started(Class<?> type) {
        // If the scanner started nothing, next is null and the following line throws, which fails
        // the test.
        ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(type.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    /** Hands the started screen's result to the scanner's host, as Android does when that screen finishes. */
    private void finishWith(ShadowActivity.IntentForResult started, int resultCode) {
        // The result carries no data Intent, so the host sees only the result code.
        shadowOf(home).receiveResult(started.intent, resultCode, null);
        AppDriver.idle(1000);
    }

    private static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        // Collects the text of every TextView under the dialog's content area, so comparing the
        // list checks both which fields are shown and that no others are.
        for (android.view.View v : ProfileTest.all(dialog.findViewById(R.id.layoutContent), TextView.class)) out.add(((TextView) v).getText().toString());
        return out;
    }

    @Test
    public void scanningANewBusinessAsksConsentThenSignsIn() {
        long id = AppDriver.signIn("09127200001");
        openScanTab();
        scan("biz-ok");

        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        assertTrue(((TextView) consent.findViewById(R.id.txtTitle)).getText().toString().startsWith("Sample Shop"));
        assertEquals(List.of("شماره تلفن"), texts(consent));
        // Nothing is added to the user's businesses until the user agrees.
        assertTrue(ProfileTest.store().businesses(id).isEmpty());

        consent.findViewById(R.id.btnOk).performClick();
        AppDriver.idle(1500);
        assertFalse(consent.isShowing());
        assertTrue(ProfileTest.store().requests().contains("POST /users/" + id + "/addBusiness"));
        // By this point the scan and the confirmed consent together have sent exactly two login
        // requests.
        assertEquals(2, logins(id));
        assertEquals(home.getString(R.string.common_successful_login), ShadowToast.getTextOfLatestToast());
        assertEquals("biz-ok", ProfileTest.store().loginHistory(id).get(0).get("businessId").getAsString());
    }

    @Test
    public void missingDetailsOpenTheGdprFormWhoseSaveLetsTheLoginThrough() throws Exception {
        long id = AppDriver.signIn("09127200002");
        // Adding the business up front means the scan goes to the missing-details check instead of
        // showing consent.
        ProfileTest.store().addBusiness(id, "biz-profile");
        openScanTab();
        scan("biz-profile");
        assertEquals("the profile lacks what Sample Insurance needs", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult form = started(GDPR_Activity.class);

        Activity gdpr = AppDriver.follow(form.intent);
        assertEquals("لطفا جزئیات زیر را برای دسترسی به Sample Insurance تکمیل نمایید.",
                ((TextView) gdpr.findViewById(R.id.txtTitleMessage)).getText().toString());
        // only the fields the business lacks
        List<String> titles = new ArrayList<>();
        // Only the txtTitle views inside the form's frame are taken, one per field, so the list
        // shows which fields the form asks for.
        for (android.view.View v : ProfileTest.all(gdpr.findViewById(R.id.frameLayout), TextView.class)) {
            if (v.getId() == R.id.txtTitle) titles.add(((TextView) v).getText().toString());
        }
        assertEquals(List.of("نام", "نام خانوادگی", "کد ملی", "تاریخ تولد", "ایمیل"), titles);

        // Saving with every field blank shows the empty-field error under the name field.
        gdpr.findViewById(R.id.btnUpdateProfile).performClick();
        AppDriver.idle(300);
        assertEquals("این فیلد نباید خالی باشد", ProfileTest.error(gdpr, "نام"));

        ProfileTest.input(gdpr, "نام").setText("Ali");
        ProfileTest.input(gdpr, "نام خانوادگی").setText("رضایی");
        ProfileTest.input(gdpr, "کد ملی").setText("0010350829");
        ProfileTest.input(gdpr, "ایمیل").setText("ali@example.com");
        // Tapping the birth date opens a picker dialog, and its positive button accepts the date
        // it shows, which is enough to fill the field.
        ProfileTest.input(gdpr, "تاریخ تولد").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        gdpr.findViewById(R.id.btnUpdateProfile).performClick();
        AppDriver.idle(500);
        // The Latin name is refused with the Persian-letters-only error, and the next line
        // confirms that no PUT was sent.
        assertEquals("فقط حروف فارسی وارد کنید", ProfileTest.error(gdpr, "نام"));
        assertFalse(ProfileTest.store().requests().contains("PUT /users/" + id));

        ProfileTest.input(gdpr, "نام").setText("علی");
        gdpr.findViewById(R.id.btnUpdateProfile).performClick();
        AppDriver.idle(1000);
        // The PUT went through: the stored profile now holds the corrected name, the national code
        // and a birth date.
        JsonObject held = ProfileTest.store().user(id).getAsJsonObject("profile");
        assertEquals("علی", held.get("name").getAsString());
        assertEquals("0010350829", held.get("nationalCode").getAsString());
        assertTrue(held.has("birthDate"));
        // The form reports RESULT_OK and finishes itself, but the home screen learns of this only
        // when finishWith passes the result on.
        assertEquals(Activity.RESULT_OK, shadowOf(gdpr).getResultCode());
        assertTrue(gdpr.isFinishing());

        int before = logins(id);
        // Handing the OK back to home retries the login exactly once.
        finishWith(form, Activity.RESULT_OK);
        assertEquals(before + 1, logins(id));
        assertEquals(home.getString(R.string.common_successful_login), ShadowToast.getTextOfLatestToast());
        assertEquals("biz-profile", ProfileTest.store().loginHistory(id).get(0).get("businessId").getAsString());
    }

    @Test
    public void aCancelledChildOfTheGdprFormCancelsTheForm() {
        AppDriver.signIn("09127200005");
        // The form is launched directly, without a scan, so only its own handling of a child's
        // result is under test.
        GDPR_Activity gdpr = AppDriver.launch(GDPR_Activity.class, new Intent());
        Intent child = new Intent(gdpr, TakeLivenessVideoMlkit.class);
        gdpr.startActivityForResult(child, 12);
        shadowOf(gdpr).receiveResult(child, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gdpr).getResultCode());
        assertTrue(gdpr.isFinishing());
    }

    @Test
    public void businessesNeedingAVerifiedUserLeadThroughLivenessAndIdCard() {
        long id = AppDriver.signIn("09127200003");
        ProfileTest.store().addBusiness(id, "biz-verified");
        ProfileTest.store().addBusiness(id, "biz-approved");
        openScanTab();

        // only the approval is missing: liveness video, then ID card, then the login again
        scan("biz-verified");
        ShadowActivity.IntentForResult liveness = started(TakeLivenessVideoMlkit.class);
        finishWith(liveness, Activity.RESULT_OK);
        ShadowActivity.IntentForResult card = started(TakeNationalIdCardActivity.class);
        // Approval is set before the card result is passed on, so the login retried after the card
        // succeeds.
        ProfileTest.store().setApproved(id, true);
        int before = logins(id);
        finishWith(card, Activity.RESULT_OK);
        assertEquals(before + 1, logins(id));
        assertEquals(home.getString(R.string.common_successful_login), ShadowToast.getTextOfLatestToast());

        // details missing as well: the GDPR form comes first, then the liveness video
        ProfileTest.store().setApproved(id, false);
        AppDriver.idle(2000);
        scan("biz-approved");
        ShadowActivity.IntentForResult form = started(GDPR_Activity.class);
        // The form receives the missing fields in the error_list extra, a string in which the
        // quoted field name appears.
        assertTrue(form.intent.getStringExtra("error_list").contains("\"name\""));
        finishWith(form, Activity.RESULT_OK);
        liveness = started(TakeLivenessVideoMlkit.class);
        // a cancelled liveness video ends the chain
        finishWith(liveness, Activity.RESULT_CANCELED);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedLoginShowsItsDialogAndScanningResumesAfterIt() {
        long id = AppDriver.signIn("09127200004");
        ProfileTest.store().addBusiness(id, "biz-ok");
        openScanTab();
        // The backend refuses an unknown business id, and its message is shown in a dialog.
        scan("no-such-business");
        Dialog failed = ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals("business not found", ((TextView) failed.findViewById(R.id.txtMessage)).getText().toString());

        // scanning is off while the dialog is open
        scan("biz-ok");
        // The count stays at the single login sent by the failed scan, so reading biz-ok while the
        // dialog was open sent nothing.
        assertEquals(1, logins(id));

        failed.findViewById(R.id.btnOk).performClick();
        // Closing the dialog and idling lets the scanner resume before the next read.
        AppDriver.idle(1500);
        scan("biz-ok");
        assertEquals(2, logins(id));
        assertEquals(home.getString(R.string.common_successful_login), ShadowToast.getTextOfLatestToast());
    }
}
