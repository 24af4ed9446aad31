/*
 * Exercises the signed-in home screen under Robolectric against a local backend driven through
 * AppDriver. Each test signs a user in, starts HomeActivity, lets app time run, then checks three
 * things: what the screen shows, which requests the server store logged, and which intent the app
 * starts next. Shared helpers do the waiting and tapping: startHome sets Home up and idles, until
 * polls a condition, opens and openFromHome turn a tap into the next started screen, and png with
 * centreColour compare a served picture with the drawn one by colour. setUp runs first in every
 * test, so sign-in and server store calls come after the backend and camera are in place.
 */
package ir.raldero.mobile.android.home;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.repository.user.UserCacheRepository;
import ir.raldero.mobile.android.util.GsonFactory;
import ir.raldero.mobile.android.util.NumberFormatter;
import ir.raldero.mobile.android.view.faq.FaqActivity;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.home.dashboard.HomeFragment;
import ir.raldero.mobile.android.view.login_history.LoginHistoryActivity;
import ir.raldero.mobile.android.view.message.MessageActivity;
import ir.raldero.mobile.android.view.passcode.setting.PasscodeSettingActivity;
import ir.raldero.mobile.android.view.privacy.PrivacyActivity;
import ir.raldero.mobile.android.view.profile.ProfileActivity;
import ir.raldero.mobile.android.view.splash.SplashActivity;
import ir.raldero.mobile.android.view.support.SupportActivity2;
import ir.raldero.mobile.android.view.take_liveness.take_video.TakeLivenessVideoMlkit;
import ir.raldero.mobile.android.view.take_picture.national_id_card.TakeNationalIdCardActivity;
import ir.raldero.mobile.android.view.wallet.WalletActivity;
import qr.scanner.QrScannerFragment;
import qr.viewfinder.ViewFinderView;

/**
 * Native graphics makes Bitmap encoding, drawing and getPixel work on real pixels, which the
 * colour checks in png, centreColour and the view finder test rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {
    /**
     * Two distinct opaque colours, so a test can tell which of two picture sources was drawn; full
     * alpha keeps the sampled pixel equal to the colour itself after a lossless PNG round trip.
     */
    private static final int BLUE = 0xFF3366CC;
    private static final int GREEN = 0xFF33CC66;

    @Before
    public void setUp() {
        AppDriver.startBackend();
        AppDriver.withCamera();
    }


    /** Starts Home as Android would (the user already signed in) and lets its requests answer. */
    static ActivityController<HomeActivity> startHome(Intent intent) {
        // setup() drives create, start and resume, and the 1500 ms idle gives the requests Home
        // starts time to answer before a test reads the screen.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        AppDriver.idle(1500);
        return home;
    }

    /**
     * Builds the same explicit intent Android would use to open Home directly, for tests that skip
     * the splash screen.
     */
    static ActivityController<HomeActivity> startHome() {
        return startHome(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
    }

    /** Lets the app run (up to 5 s of app time) until the condition holds: network and decoding threads answer. */
    static void until(BooleanSupplier condition) {
        // The condition is checked before each wait, so one that already holds costs no time;
        // after 50 tries (50 × 100 ms = 5 s) the loop returns silently and the caller's own assert
        // reports the failure.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            AppDriver.idle(100);
        }
    }

    /** The picture shown once the spinner has given way. */
    private static Drawable picture(Activity home) {
        ImageView view = home.findViewById(R.id.imgProfilePicture);
        // The loading spinner is a CircularProgressDrawable, so any other drawable means loading
        // finished; if 5 s pass first, the spinner itself is returned.
        until(() -> !(view.getDrawable() instanceof CircularProgressDrawable));
        return view.getDrawable();
    }

    /** Starts Home, taps one of its tiles (or, with the menu tab first, a menu item) and starts the screen it asks for. */
    static Activity openFromHome(int viewId, boolean inMenu) throws Exception {
        HomeActivity home = startHome().get();
        if (inMenu) {
            // The menu tab opens a dialog rather than a screen, so after 300 ms the item is looked
            // up in the latest dialog, not in Home.
            home.findViewById(R.id.layoutTabMenu).performClick();
            AppDriver.idle(300);
            ShadowDialog.getLatestDialog().findViewById(viewId).performClick();
        } else {
            home.findViewById(viewId).performClick();
        }
        // Waits up to 1000 ms for the next started intent and returns the activity
        // AppDriver.follow starts for it.
        return AppDriver.follow(AppDriver.nextStarted(1000));
    }

    /** Taps a view and returns the class name of the screen the app then starts (null if none). */
    static String opens(View view) {
        view.performClick();
        Intent next = AppDriver.nextStarted(1000);
        // Null means no intent was started within 1000 ms of the tap.
        return next == null ? null : next.getComponent().getClassName();
    }

    /**
     * Encodes a 16×16 square of one colour as PNG; tests use the bytes both as the server's
     * picture and as the cache file's content.
     */
    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The colour at the centre of what the image view shows. */
    private static int centreColour(Drawable drawable) {
        // Scales the drawable into a 40×40 bitmap and samples its middle pixel (20, 20); since the
        // picture has one colour, scaling or cropping by the view cannot change the result.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 40, 40);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(20, 20);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Hands Home's scanner a read and tells whether the user has asked the server for a login. */
    private static boolean scanLogsIn(HomeActivity home, long id) {
        // Finds every QrScannerFragment attached to Home, even one hidden under another tab, and
        // hands it a fixed read with no corner points.
        home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof QrScannerFragment)
                .forEach(f -> ((QrScannerFragment) f).onQRCodeRead("biz-ok", new PointF[0]));
        AppDriver.idle(500);
        // A login counts only if the server's request log holds the POST for this exact user id.
        return AppDriver.server().store().requests().contains("POST /users/" + id + "/login");
    }

    @Test
    public void signedInStartShowsHomeWithTheServersUserAndPicture() throws Exception {
        // signIn returns the user id that the server paths and uid text are built from.
        long id = AppDriver.signIn("09128840801");
        JsonObject profile = new JsonObject();
        profile.addProperty("name", "Sara");
        profile.addProperty("family", "Rahimi");
        profile.addProperty("approved", true);
        // The profile is set only on the server, so the header can show it only after Home fetches
        // the user.
        AppDriver.server().store().updateProfile(id, profile);
        byte[] picture = png(BLUE);
        AppDriver.server().store().setProfilePicture(id, picture);

        // Starting from the splash screen checks that a signed-in start leads to Home; the wait is
        // longer than elsewhere in these tests.
        AppDriver.launch(SplashActivity.class, new Intent());
        Intent next = AppDriver.nextStarted(10000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home is started with the very intent the splash screen asked for.
        ActivityController<HomeActivity> controller = startHome(next);
        HomeActivity home = controller.get();

        // the picture: link, then bytes, cached, then shown
        assertEquals(BLUE, centreColour(picture(home)));
        assertTrue(AppDriver.server().store().requests().contains("GET /files/profile/" + id));
        // The cache file profilePicture in the app's cache directory must hold exactly the bytes
        // the server served.
        assertArrayEquals(picture, Files.readAllBytes(new File(home.getCacheDir(), "profilePicture").toPath()));
        assertTrue(AppDriver.server().store().requests().contains("GET /users/" + id));
        // The uid text is "U" followed by the id, passed through NumberFormatter, so the check
        // follows whatever digits the formatter writes.
        assertEquals(NumberFormatter.format("U" + id), text(home, R.id.txtUid));

        // the fetched user is cached; the header shows it when Home shows again
        controller.pause().resume();
        AppDriver.idle(300);
        assertEquals("Sara Rahimi", text(home, R.id.txtUsername));
        // With approved set, the check mark shows and the verify banner is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutVerifyUser).getVisibility());
    }

    /**
     * Covers the header for an unapproved named user and an approved unnamed one, and the picture
     * from the cache file and from nowhere.
     */
    @Test
    public void headerAndPictureBranches() throws Exception {
        // not approved, named: verify banner, no check mark; the cached picture file is used, no link asked
        long id = AppDriver.signIn("09128840802");
        JsonObject named = new JsonObject();
        named.addProperty("name", "Reza");
        AppDriver.server().store().updateProfile(id, named);
        AppDriver.server().store().setProfilePicture(id, png(BLUE));
        // The same file Home writes, since the application's cache directory is the activity's
        // cache directory.
        File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "profilePicture");
        // The cache holds GREEN while the server holds BLUE, so the drawn colour shows which
        // source Home used.
        Files.write(cache.toPath(), png(GREEN));
        ActivityController<HomeActivity> controller = startHome();
        HomeActivity home = controller.get();
        assertEquals(GREEN, centreColour(picture(home)));
        assertFalse(AppDriver.server().store().requests().contains("GET /files/profile/" + id));
        controller.pause().resume();
        AppDriver.idle(300);
        // With no family set the joining space stays, leaving a trailing space after the name.
        assertEquals("Reza ", text(home, R.id.txtUsername));
        assertEquals(View.GONE, home.findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutVerifyUser).getVisibility());

        // approved without a name: no check mark, name hidden, no banner; no picture anywhere: the default
        long other = AppDriver.signIn("09128840803");
        // Approved but with no name, so the header must handle an empty name.
        AppDriver.server().store().setApproved(other, true);
        // With the cache deleted and no picture set for this user on the server, neither source
        // has a picture.
        cache.delete();
        controller = startHome();
        home = controller.get();
        Drawable shown = picture(home);
        assertNotNull(shown);
        assertFalse("the spinner gave way to the default picture", shown instanceof CircularProgressDrawable);
        // The link is still asked for once the cache is empty, and nothing comes back to be
        // cached.
        assertTrue(AppDriver.server().store().requests().contains("GET /files/profile/" + other));
        assertFalse(cache.exists());
        controller.pause().resume();
        AppDriver.idle(300);
        // INVISIBLE rather than GONE, so the empty name still keeps its space in the header.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.txtUsername).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutVerifyUser).getVisibility());
    }

    @Test
    public void tabsSwitchAndTilesOpenTheirScreens() {
        long id = AppDriver.signIn("09128840804");
        HomeActivity home = startHome().get();
        // The activated state marks the selected tab's label.
        assertTrue(home.findViewById(R.id.txtTabHome).isActivated());

        home.findViewById(R.id.layoutTabScan).performClick();
        AppDriver.idle(300);
        assertTrue(home.findViewById(R.id.txtTabScan).isActivated());
        assertFalse(home.findViewById(R.id.txtTabHome).isActivated());
        // Switching to scan removes HomeFragment from the fragment manager rather than only hiding
        // it.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof HomeFragment));

        home.findViewById(R.id.layoutTabHome).performClick();
        AppDriver.idle(300);
        assertTrue(home.findViewById(R.id.txtTabHome).isActivated());
        assertFalse(home.findViewById(R.id.txtTabScan).isActivated());
        // Back on the home tab, a HomeFragment is attached again.
        assertTrue(home.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HomeFragment && f.isAdded()));

        // the scan tab asked for the camera permission: that request is not a screen of the app
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AppDriver.nextStarted(0).getAction());

        // the verify card: liveness, then (only on OK) the ID card, then (on OK) the header shows the cached user again
        home.findViewById(R.id.verifyUserCard).performClick();
        Intent liveness = AppDriver.nextStarted(1000);
        assertEquals(TakeLivenessVideoMlkit.class.getName(), liveness.getComponent().getClassName());
        // A cancelled liveness result must start nothing, as the null within 300 ms shows.
        shadowOf(home).receiveResult(liveness, Activity.RESULT_CANCELED, null);
        assertEquals(null, AppDriver.nextStarted(300));
        home.findViewById(R.id.verifyUserCard).performClick();
        liveness = AppDriver.nextStarted(1000);
        shadowOf(home).receiveResult(liveness, Activity.RESULT_OK, null);
        Intent card = AppDriver.nextStarted(1000);
        assertEquals(TakeNationalIdCardActivity.class.getName(), card.getComponent().getClassName());
        // Approval is set on the server and the approved user written straight into the user
        // cache, which the header reads.
        AppDriver.server().store().setApproved(id, true);
        new UserCacheRepository(App.contextSupplier).saveUser(GsonFactory.createDefault().fromJson(AppDriver.server().store().user(id), User.class));
        // The banner is still up here, so only the ID card result, not the cache write itself,
        // refreshes the header.
        assertEquals(View.VISIBLE, home.findViewById(R.id.layoutVerifyUser).getVisibility());
        shadowOf(home).receiveResult(card, Activity.RESULT_OK, null);
        assertEquals(View.GONE, home.findViewById(R.id.layoutVerifyUser).getVisibility());

        // Each tile must start its own screen; opens waits up to 1 s per tap.
        assertEquals(MessageActivity.class.getName(), opens(home.findViewById(R.id.layoutItemMessages)));
        assertEquals(WalletActivity.class.getName(), opens(home.findViewById(R.id.layoutItemWallet)));
        assertEquals(FaqActivity.class.getName(), opens(home.findViewById(R.id.layoutItemFaq)));
        assertEquals(ProfileActivity.class.getName(), opens(home.findViewById(R.id.layoutEditProfile)));
    }

    @Test
    public void bottomMenuItemsDoWhatTheSwitchSays() {
        long id = AppDriver.signIn("09128840805");
        HomeActivity home = startHome().get();

        home.findViewById(R.id.layoutTabMenu).performClick();
        AppDriver.idle(300);
        // The menu is the dialog shown right after the tab tap.
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertTrue(home.findViewById(R.id.txtTabMenu).isActivated());
        // lock setting, login history and support open over the menu
        assertEquals(PasscodeSettingActivity.class.getName(), opens(menu.findViewById(R.id.layoutLockSetting)));
        assertEquals(LoginHistoryActivity.class.getName(), opens(menu.findViewById(R.id.layoutLoginHistory)));
        assertEquals(SupportActivity2.class.getName(), opens(menu.findViewById(R.id.layoutSupport)));
        // The three items above start their screens without closing the menu.
        assertTrue(menu.isShowing());
        // about us closes the menu, then opens the privacy screen (as written)
        assertEquals(PrivacyActivity.class.getName(), opens(menu.findViewById(R.id.layoutAboutUs)));
        assertFalse(menu.isShowing());
        // Closing the menu makes the home tab the selected one again.
        assertTrue(home.findViewById(R.id.txtTabHome).isActivated());
        // the scanner hidden under the home tab stays off once the menu has closed
        assertFalse(scanLogsIn(home, id));

        // exit closes the menu and asks about logging out
        home.findViewById(R.id.layoutTabMenu).performClick();
        AppDriver.idle(300);
        menu = ShadowDialog.getLatestDialog();
        // The exit item lives in the menu dialog fetched again after the second tab tap.
        menu.findViewById(R.id.layoutExit).performClick();
        AppDriver.idle(300);
        assertFalse(menu.isShowing());
        Dialog logout = ShadowDialog.getLatestDialog();
        assertTrue(logout.isShowing());
        // The logout dialog is recognised by its yes button; its no button is used below.
        assertNotNull(logout.findViewById(R.id.txtYes));
        // the dim stays behind the logout dialog after the menu's fade-out time
        AppDriver.idle(700);
        View dim = home.findViewById(R.id.frameDimView);
        assertEquals(View.VISIBLE, dim.getVisibility());
        // Zero tolerance, so a dim left partly faded fails.
        assertEquals(1f, dim.getAlpha(), 0f);
        // no: the dialog closes, and on the home tab scanning stays off
        logout.findViewById(R.id.txtNo).performClick();
        // Waits the same 700 ms past the dialog's close before checking the dialog and the
        // scanner.
        AppDriver.idle(700);
        assertFalse(logout.isShowing());
        assertFalse(scanLogsIn(home, id));
    }

    @Test
    public void aTranslucentViewFinderBorderDrawsEachCornerOnce() {
        ViewFinderView finder = new ViewFinderView(RuntimeEnvironment.getApplication());
        // At half alpha a pixel painted twice comes out more opaque than one painted once, so
        // equal colours at matching points show equal coverage.
        finder.setBorderColor(BLUE);
        finder.setBorderAlpha(0.5f);
        // Laying the view out at 400×400 gives getFramingRect a size to compute the frame from.
        finder.layout(0, 0, 400, 400);
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        finder.drawBorder(new Canvas(bitmap));
        Rect r = finder.getFramingRect();
        // A point 30 px above the frame's bottom-left corner against one 30 px below its top-left
        // corner: the vertical arms of two corners.
        assertEquals(bitmap.getPixel(r.left, r.bottom - 30), bitmap.getPixel(r.left, r.top + 30));
        // A point 30 px in from the bottom-left corner along the bottom edge against one 30 px in
        // from the top-right corner along the top edge: the horizontal arms of two corners.
        assertEquals(bitmap.getPixel(r.left + 30, r.bottom), bitmap.getPixel(r.right - 30, r.top));
    }
}
