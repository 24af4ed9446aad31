/*
 * Checks the privacy, about us, help and support screens, reached from the home menu or launched
 * directly against the local backend, and how the text screens react when the server cannot be
 * reached. Text screens are polled with HomeTest.until until text appears, then checked for the
 * server's text with no markup left; link and contact taps are checked through the intent the app
 * starts next. The last test points the api.base.url system property at a closed port and then at
 * a silent one, and restores it in finally so later tests see the original value.
 */
package ir.raldero.mobile.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.view.about_us.AboutUsActivity;
import ir.raldero.mobile.android.view.help.HelpActivity;
import ir.raldero.mobile.android.view.privacy.PrivacyActivity;
import ir.raldero.mobile.android.view.support.SupportActivity2;

/**
 * Default graphics mode, since no test here reads pixels.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
        AppDriver.withCamera();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps a view and returns the intent the app then starts. */
    private static Intent tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Returns the intent started within 500 ms of the tap, or null.
        return AppDriver.nextStarted(500);
    }

    @Test
    public void privacyFromTheHomeMenuShowsTheServersText() throws Exception {
        AppDriver.signIn("09128840831");
        // The about us item of the home menu, which starts the privacy screen.
        Activity screen = HomeTest.openFromHome(R.id.layoutAboutUs, true);
        assertTrue(screen instanceof PrivacyActivity);
        HomeTest.until(() -> text(screen, R.id.txtPrivacy).length() > 0);
        assertTrue(AppDriver.server().store().requests().contains("GET /public/privacy"));
        String shown = text(screen, R.id.txtPrivacy);
        // The shown text doubles as the failure message, so a mismatch prints what was on screen.
        assertTrue(shown, shown.startsWith("Privacy policy"));
        // No angle bracket may survive, so markup in the served text must not appear as raw tags.
        assertFalse(shown.contains("<"));
    }

    @Test
    public void aboutUsShowsTheTextTheVersionAndTheThreeLinks() {
        AboutUsActivity screen = AppDriver.launch(AboutUsActivity.class, new Intent());
        HomeTest.until(() -> text(screen, R.id.txtAboutUs).length() > 0);
        String shown = text(screen, R.id.txtAboutUs);
        assertTrue(shown, shown.startsWith("About us"));
        assertFalse(shown.contains("<"));
        // The version line is the app's Persian name, two spaces, then the version.
        assertEquals(screen.getString(R.string.app_name_persian) + "  1.0.0", text(screen, R.id.txtVersion));
        // Each pair holds an icon's id and the string resource with its URL; a tap must start
        // ACTION_VIEW on exactly that URI.
        int[][] links = {{R.id.imgInstaLink, R.string.link_instagram}, {R.id.imgLinkedinLink, R.string.link_linkedin}, {R.id.imgUidLink, R.string.link_uid}};
        for (int[] link : links) {
            Intent opened = tap(screen, link[0]);
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(Uri.parse(screen.getString(link[1])), opened.getData());
        }
    }

    @Test
    public void helpShowsItsLayout() {
        HelpActivity screen = AppDriver.launch(HelpActivity.class, new Intent());
        assertEquals(screen.getString(R.string.title_activity_help), text(screen, R.id.txtTitle));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imgActionbarBackButton).getVisibility());
        screen.findViewById(R.id.imgActionbarBackButton).performClick();
        // The back button finishes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void supportFromTheHomeMenuOpensTheEmailChooserAndTheDialer() throws Exception {
        AppDriver.signIn("09128840832");
        Activity screen = HomeTest.openFromHome(R.id.layoutSupport, true);
        assertTrue(screen instanceof SupportActivity2);
        Intent chooser = tap(screen, R.id.txtSupportEmail);
        // The email tap wraps a SENDTO intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mailto address must equal the address shown on the view; the tel number below is
        // checked the same way.
        assertEquals(Uri.fromParts("mailto", text(screen, R.id.txtSupportEmail), null), email.getData());
        Intent dial = tap(screen, R.id.txtSupportPhone);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.fromParts("tel", text(screen, R.id.txtSupportPhone), null), dial.getData());
    }

    @Test
    public void privacyAndAboutShowTheFailureWhenTheServerIsUnreachable() throws Exception {
        int closed;
        // Port 0 lets the system pick a free port; the socket closes on leaving the try, leaving a
        // port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Saved so the finally block can restore it whatever fails.
        String base = System.getProperty("api.base.url");
        System.setProperty("api.base.url", "http://127.0.0.1:" + closed);
        try {
            AppDriver.launch(PrivacyActivity.class, new Intent());
            HomeTest.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(ErrorType.CONNECTION_ERROR.getMessage(), ShadowToast.getTextOfLatestToast());
            // Cleared so the next wait sees only the about screen's toast, not the privacy
            // screen's.
            ShadowToast.reset();
            AppDriver.launch(AboutUsActivity.class, new Intent());
            HomeTest.until(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(ErrorType.CONNECTION_ERROR.getMessage(), ShadowToast.getTextOfLatestToast());
            // a server that never answers: leaving while the text loads takes the loading dialog away
            try (ServerSocket silent = new ServerSocket(0)) {
                System.setProperty("api.base.url", "http://127.0.0.1:" + silent.getLocalPort());
                // Built directly so the controller can drive the lifecycle; the loading dialog is
                // the latest one right after setup.
                ActivityController<PrivacyActivity> privacy = Robolectric.buildActivity(PrivacyActivity.class).setup();
                Dialog loading = ShadowDialog.getLatestDialog();
                assertTrue(loading.isShowing());
                // Destroying the screen while the request is pending must dismiss the loading
                // dialog.
                privacy.pause().stop().destroy();
                assertFalse(loading.isShowing());
            }
        } finally {
            System.setProperty("api.base.url", base);
        }
    }
}
