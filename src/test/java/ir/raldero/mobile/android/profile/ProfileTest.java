/*
 * Robolectric tests of the profile screen run against a backend started before each test. They
 * check that the screen loads the stored profile from Home and saves edits to both the server and
 * the local cache. They also cover locking identity fields for approved users, per-field
 * validation messages, and the picture options, which depend on approval, attempts left and
 * whether a picture exists. The remaining tests cover the date pickers' year limits and the sex
 * list, and that tabs still work after their view or the activity is rebuilt. The static helpers
 * find input fields by their visible title and read inputs, error lines and dialog buttons through
 * the view tree, so tests do not depend on field ids.
 */
package ir.raldero.mobile.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import backend.Store;
import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;
import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.exception.EmptyFieldException;
import ir.raldero.mobile.android.model.entity.Config;
import ir.raldero.mobile.android.model.repository.config.ConfigLocalRepo;
import ir.raldero.mobile.android.model.repository.user.UserCacheRepository;
import ir.raldero.mobile.android.view.android.widget.input_filed_view.BaseInputFieldView;
import ir.raldero.mobile.android.view.android.widget.input_filed_view.SexInputFieldView;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.profile.ProfileActivity;
import ir.raldero.mobile.android.view.profile.ProfileFragment;
import ir.raldero.mobile.android.view.take_picture.user_face_picture.TakeSelfieActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    // Field titles as the profile tabs label them.
    static final String NATIONAL_CODE = "کد ملی", NAME = "نام", FAMILY = "نام خانوادگی", BIRTH = "تاریخ تولد",
            FATHER = "نام پدر", EXPIRE = "تاریخ انقضا", SEX = "جنسیت", EMAIL = "ایمیل", PREFIX = "کد شهر",
            TELEPHONE = "شماره تلفن";

    @Before
    public void setUp() {
        // Each test starts its own backend, and store() reads the store of the running server.
        AppDriver.startBackend();
    }

    static Store store() {
        return AppDriver.server().store();
    }

    /**
     * Signs in and writes a known name, family, national code and email on the server, so the
     * tests can compare the screen's values with these.
     */
    static long signInWithProfile(String phone) {
        long id = AppDriver.signIn(phone);
        JsonObject p = new JsonObject();
        p.addProperty("name", "علی");
        p.addProperty("family", "رضایی");
        p.addProperty("nationalCode", "0010350829");
        p.addProperty("email", "ali@example.com");
        store().updateProfile(id, p);
        return id;
    }

    /**
     * Besides AppDriver.withCamera, grants the CAMERA permission on the shadow application so the
     * camera option is not held up by a permission request.
     */
    static void withCamera() {
        AppDriver.withCamera();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    static ProfileActivity openProfile() {
        ProfileActivity screen = AppDriver.launch(ProfileActivity.class, new Intent());
        // Idles so that loading the config and the user can finish before the test reads the
        // fields.
        AppDriver.idle(1000);
        return screen;
    }

    /** The input field whose title reads exactly title. */
    static BaseInputFieldView<?> field(Activity screen, String title) {
        // FIND_VIEWS_WITH_TEXT matches text that contains the title. For example, NAME also
        // matches the FAMILY and FATHER titles, so the check below keeps only a txtTitle whose
        // whole text equals the title.
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.getId() == R.id.txtTitle && ((TextView) v).getText().toString().equals(title)) {
                // Walks up the parents from the title until it reaches the enclosing
                // BaseInputFieldView; a title with no such ancestor is skipped.
                for (View p = v; p != null; p = (View) p.getParent()) {
                    if (p instanceof BaseInputFieldView) return (BaseInputFieldView<?>) p;
                }
            }
        }
        throw new AssertionError("no field " + title);
    }

    static EditText input(Activity screen, String title) {
        return field(screen, title).findViewById(R.id.edtInput);
    }

    /** The error line of the field, or null while it is hidden. */
    static String error(Activity screen, String title) {
        TextView error = field(screen, title).findViewById(R.id.txtError);
        // A hidden error line reads as null, so tests can assert that an error was cleared as well
        // as that one was shown.
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : null;
    }

    static void save(Activity screen) {
        screen.findViewById(R.id.btnUpdateProfile).performClick();
        // Idles after the click so that validation, the PUT request and the toast have finished
        // before the asserts.
        AppDriver.idle(1000);
    }

    /**
     * A depth-first search that includes root itself when it matches and returns matches in tree
     * order.
     */
    static List<View> all(View root, Class<?> type) {
        List<View> out = new ArrayList<>();
        if (type.isInstance(root)) out.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    static List<String> buttons(Dialog dialog) {
        List<String> out = new ArrayList<>();
        // Hidden buttons are skipped, so the list shows only the options the user can see.
        for (View b : all(dialog.getWindow().getDecorView(), Button.class)) {
            if (b.getVisibility() == View.VISIBLE) out.add(((Button) b).getText().toString());
        }
        return out;
    }

    static Button button(Dialog dialog, String text) {
        for (View b : all(dialog.getWindow().getDecorView(), Button.class)) {
            if (((Button) b).getText().toString().equals(text)) return (Button) b;
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * The year wheel's maximum is the latest year the picker allows.
     */
    static int maxYear(Dialog picker) {
        // the picker's wheels: day, month, year
        return ((NumberPicker) all(picker.getWindow().getDecorView(), NumberPicker.class).get(2)).getMaxValue();
    }

    @Test
    public void homeTileOpensTheStoredProfileAndSaveWritesTheEdit() throws Exception {
        long id = signInWithProfile("09127100001");
        withCamera();
        HomeActivity home = AppDriver.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.layoutEditProfile).performClick();
        // Home must start ProfileActivity; follow then turns that intent into a running activity.
        Intent next = AppDriver.nextStarted(2000);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = AppDriver.follow(next);
        AppDriver.idle(1000);

        assertEquals("علی", input(screen, NAME).getText().toString());
        assertEquals("رضایی", input(screen, FAMILY).getText().toString());
        assertEquals("0010350829", input(screen, NATIONAL_CODE).getText().toString());
        assertEquals("09127100001", input(screen, "شماره موبایل").getText().toString());
        assertEquals("علی رضایی", ((TextView) screen.findViewById(R.id.txtUsername)).getText().toString());
        // no config was cached: it came from GET config/{id} and is kept
        assertTrue(store().requests().contains("GET /config/" + id));
        assertTrue(new ConfigLocalRepo(App.contextSupplier).hasConfig());

        // The save button stays hidden until the user starts editing, and focusing the email input
        // after toggling the field's enabled state must reveal it.
        View saveButton = screen.findViewById(R.id.btnUpdateProfile);
        assertEquals(View.GONE, saveButton.getVisibility());
        field(screen, EMAIL).setEnabled(false);
        field(screen, EMAIL).setEnabled(true);
        input(screen, EMAIL).requestFocus();
        assertEquals(View.VISIBLE, saveButton.getVisibility());
        input(screen, EMAIL).setText("ali.rezaei@example.com");
        save(screen);

        // A single save must reach the server with PUT, update the cached user, show the success
        // toast and close the screen.
        assertTrue(store().requests().contains("PUT /users/" + id));
        assertEquals("ali.rezaei@example.com", store().user(id).getAsJsonObject("profile").get("email").getAsString());
        assertEquals("ali.rezaei@example.com", new UserCacheRepository(App.contextSupplier).getUser().getProfile().getEmail());
        assertEquals(screen.getString(R.string.common_profile_update_successful_request), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void approvedUserHasIdentityFieldsLockedAndSavingKeepsTheApproval() {
        long id = signInWithProfile("09127100002");
        store().setApproved(id, true);
        ProfileActivity screen = openProfile();

        // These identity fields are disabled for an approved user, while email and the city prefix
        // stay editable.
        for (String title : new String[]{NATIONAL_CODE, NAME, FAMILY, BIRTH, FATHER, EXPIRE}) {
            assertFalse(title, input(screen, title).isEnabled());
        }
        assertTrue(input(screen, EMAIL).isEnabled());
        assertTrue(input(screen, PREFIX).isEnabled());

        // an approved user can't retake the picture: tapping it offers nothing
        Dialog before = ShadowDialog.getLatestDialog();
        // The same latest dialog before and after the tap shows that no dialog was opened.
        screen.findViewById(R.id.imgProfilePicture).performClick();
        AppDriver.idle(500);
        assertSame(before, ShadowDialog.getLatestDialog());

        input(screen, EMAIL).setText("ali2@example.com");
        save(screen);
        assertEquals("ali2@example.com", store().user(id).getAsJsonObject("profile").get("email").getAsString());
        // Saving does not drop the approval in the cached user.
        assertTrue(new UserCacheRepository(App.contextSupplier).getUser().isApproved());
    }

    @Test
    public void saveShowsEachValidationErrorOnItsFieldAndSendsNothing() {
        long id = signInWithProfile("09127100003");
        ProfileActivity screen = openProfile();
        // Two show calls in a row and then one hide must not fail, and the loading dialog is
        // showing after the show calls.
        screen.showLoading(true);
        screen.showLoading(true);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        screen.showLoading(false);

        // Each case fixes the previous field before breaking the next, so the expected error is
        // the only new one.
        input(screen, NAME).setText("");
        save(screen);
        assertEquals("این فیلد نباید خالی باشد", error(screen, NAME));

        input(screen, NAME).setText("Ali");
        save(screen);
        assertEquals("فقط حروف فارسی وارد کنید", error(screen, NAME));
        input(screen, NAME).setText("علی");

        input(screen, EMAIL).setText("ali@example");
        save(screen);
        assertEquals("ایمیل معتبر نیست", error(screen, EMAIL));
        input(screen, EMAIL).setText("ali@example.com");

        // Worked cases: prefix 021 with a four-digit number fails on the number's eight-digit
        // rule, then prefix 21 with 12345678 fails on the prefix's three-digit rule.
        input(screen, PREFIX).setText("021");
        input(screen, TELEPHONE).setText("1234");
        save(screen);
        assertEquals("تلفن باید ۸ رقم باشد", error(screen, TELEPHONE));
        input(screen, PREFIX).setText("21");
        input(screen, TELEPHONE).setText("12345678");
        save(screen);
        assertEquals("کد شهر باید ۳ رقم باشد", error(screen, PREFIX));
        input(screen, PREFIX).setText("021");

        // This code differs from the valid stored 0010350829 only in its last digit, and that is
        // enough to make it invalid.
        input(screen, NATIONAL_CODE).setText("0010350828");
        save(screen);
        assertEquals("کد ملی معتبر نیست", error(screen, NATIONAL_CODE));
        // Errors shown earlier are cleared once the field is valid.
        assertNull(error(screen, NAME));

        // No save attempt passed validation, so no PUT was sent and the screen stayed open.
        assertFalse(store().requests().contains("PUT /users/" + id));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void pictureTapOffersCameraAndDeleteAsApprovalAttemptsAndPictureAllow() throws Exception {
        long id = signInWithProfile("09127100004");
        // A 20 by 20 PNG stored on the server gives the user an existing picture, which makes
        // delete one of the options.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        store().setProfilePicture(id, png.toByteArray());
        ProfileActivity screen = openProfile();

        // not approved, attempts left, a picture: camera and delete
        screen.findViewById(R.id.imgProfilePicture).performClick();
        AppDriver.idle(1000);
        Dialog options = ShadowDialog.getLatestDialog();
        assertEquals(List.of("دوربین", "حذف تصویر"), buttons(options));
        // The button must have a positive minimum height.
        assertTrue(button(options, "دوربین").getMinHeight() > 0);
        button(options, "حذف تصویر").performClick();
        AppDriver.idle(1500);
        // Delete removes the picture on the server and shows the success toast.
        assertTrue(store().requests().contains("DELETE /files/profile/" + id));
        assertNull(store().profilePicture(id));
        assertEquals(screen.getString(R.string.common_successful_request), ShadowToast.getTextOfLatestToast());

        // no picture any more: camera only, which opens the selfie screen
        screen.findViewById(R.id.imgProfilePicture).performClick();
        AppDriver.idle(1000);
        options = ShadowDialog.getLatestDialog();
        assertEquals(List.of("دوربین"), buttons(options));
        button(options, "دوربین").performClick();
        // The camera option opens the selfie screen.
        assertEquals(TakeSelfieActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // attempts used up (attempt 0 is not below numTries 0): nothing is offered
        new ConfigLocalRepo(App.contextSupplier).saveConfig(Config.builder().numTries(0).build());
        screen.findViewById(R.id.imgProfilePicture).performClick();
        AppDriver.idle(1000);
        // The dialog is still the one from the camera case, so no new options dialog was shown.
        assertSame(options, ShadowDialog.getLatestDialog());
    }

    @Test
    public void datePickersTakeTheirYearsFromServerTimeAndSexOpensItsList() {
        AppDriver.signIn("09127100005");
        // Months in GregorianCalendar start at 0, so 6 is July; the cached config makes this date
        // the server time.
        java.util.Date serverTime = new GregorianCalendar(2010, 6, 1).getTime();
        new ConfigLocalRepo(App.contextSupplier).saveConfig(Config.builder().serverTime(serverTime).build());
        // The Persian year of the server time is the newest year the birth picker allows; the
        // expiry picker allows up to 20 years later.
        int year = new PersianCalendar(serverTime.getTime()).getYear();
        ProfileActivity screen = openProfile();

        input(screen, BIRTH).performClick();
        Dialog birth = ShadowDialog.getLatestDialog();
        assertTrue(birth.isShowing());
        assertEquals(year, maxYear(birth));
        // Opening a picker counts as an edit and reveals the save button.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnUpdateProfile).getVisibility());
        ((androidx.appcompat.app.AlertDialog) birth).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // Confirming without changing the wheels stores a date whose Persian year is the
        // server-time year and fills the input text.
        assertEquals(year, new PersianCalendar(((java.util.Date) field(screen, BIRTH).getValue()).getTime()).getYear());
        assertFalse(input(screen, BIRTH).getText().toString().isEmpty());

        input(screen, EXPIRE).performClick();
        assertEquals(year + 20, maxYear(ShadowDialog.getLatestDialog()));

        // Clicking contentLayout marks the field selected and opens a popup list with two entries.
        field(screen, SEX).setEnabled(false);
        field(screen, SEX).setEnabled(true);
        field(screen, SEX).findViewById(R.id.contentLayout).performClick();
        assertTrue(field(screen, SEX).isSelected());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        ListView list = (ListView) all(popup.getContentView(), ListView.class).get(0);
        assertEquals(2, list.getAdapter().getCount());
        // Choosing position 1 shows its label; setValue(null) then empties the shown value.
        list.performItemClick(null, 1, 1);
        assertEquals("زن", ((TextView) field(screen, SEX).findViewById(R.id.txtValue)).getText().toString());
        ((SexInputFieldView) field(screen, SEX)).setValue(null);
        assertEquals("", ((TextView) field(screen, SEX).findViewById(R.id.txtValue)).getText().toString());

        // on the 31st, a date in a shorter Gregorian month (1401/12/01 is 20 February) stays in that month
        PersianCalendar calendar = new PersianCalendar(new GregorianCalendar(2023, 0, 31).getTimeInMillis());
        calendar.setPersianDate(1401, 12, 1);
        assertEquals("1401/12/01", calendar.getShortDate());
    }

    @Test
    public void tabsKeepWorkingWhenTheirViewOrTheScreenIsRecreated() {
        long id = signInWithProfile("09127100006");
        // The activity is built through a controller so the test can recreate it later.
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
        AppDriver.idle(1000);
        ProfileActivity screen = controller.get();

        // the personal tab's view is rebuilt for the same fragment: its rows are shown, and
        // validation marks the visible fields
        FragmentManager fm = screen.getSupportFragmentManager();
        // The first ProfileFragment in the manager is taken as the personal tab.
        ProfileFragment personal = (ProfileFragment) fm.getFragments().stream().filter(f -> f instanceof ProfileFragment).findFirst().get();
        // Detaching and then attaching with commitNow rebuilds the fragment's view at once, and
        // the helpers then read the rebuilt rows.
        fm.beginTransaction().detach(personal).commitNow();
        fm.beginTransaction().attach(personal).commitNow();
        assertNotNull(field(screen, SEX));
        // After the view is rebuilt, validation throws EmptyFieldException and the national-code
        // field shows an error line.
        assertThrows(EmptyFieldException.class, personal::validate);
        assertNotNull(error(screen, NATIONAL_CODE));

        // after a recreate the shown tabs are the ones bound, saved and validated
        controller.recreate();
        AppDriver.idle(1000);
        // controller.get() now returns the recreated activity, so the old screen reference is no
        // longer used.
        screen = controller.get();
        assertEquals("علی", input(screen, NAME).getText().toString());
        input(screen, EMAIL).setText("ali3@example.com");
        save(screen);
        // The email typed on the recreated screen reaches the server, which shows that the shown
        // tabs are the ones saved.
        assertEquals("ali3@example.com", store().user(id).getAsJsonObject("profile").get("email").getAsString());
    }
}
