/*
 * Checks how screens react when the device loses its network. network() swaps the active network
 * on the shadowed ConnectivityManager and broadcasts the connectivity change. The tests then check
 * that the profile, FAQ and login-history screens finish, that a paused screen ignores the
 * broadcast, and which toast an offline request shows.
 */
package ir.raldero.mobile.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.view.faq.FaqActivity;
import ir.raldero.mobile.android.view.login_history.LoginHistoryActivity;
import ir.raldero.mobile.android.view.profile.ProfileActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
    }

    static void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnected is modelled as no active network at all, not as a network in a disconnected
        // state.
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow alone notifies nobody; the broadcast makes registered receivers read
        // the new state.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(100);
    }

    /**
     * Searches depth-first and returns the text of the first TextView found, or null when the tree
     * holds none.
     */
    static String firstText(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    @Test
    public void losingTheNetworkClosesProfileFaqAndLoginHistory() {
        AppDriver.signIn("09125550301");
        for (Class<? extends Activity> type : java.util.Arrays.asList(ProfileActivity.class, FaqActivity.class, LoginHistoryActivity.class)) {
            // The previous pass left the network off, so it is turned back on before each screen
            // opens.
            network(true);
            Activity screen = AppDriver.launch(type, new Intent());
            AppDriver.idle(500);
            assertFalse(type.getSimpleName(), screen.isFinishing());
            network(false);
            assertTrue(type.getSimpleName() + " closes", screen.isFinishing());
        }
    }

    @Test
    public void onlyAResumedScreenListensAndAConnectedBroadcastKeepsItOpen() {
        AppDriver.signIn("09125550302");
        // setup() takes the screen through create, start and resume, so its receiver is registered
        // before the first broadcast.
        ActivityController<LoginHistoryActivity> controller = Robolectric.buildActivity(LoginHistoryActivity.class).setup();
        AppDriver.idle(500);
        network(true);
        assertFalse(controller.get().isFinishing());

        controller.pause();
        network(false);
        assertFalse("a paused screen has no receiver", controller.get().isFinishing());

        controller.resume();
        // The same disconnected state, broadcast again, now reaches the resumed screen.
        network(false);
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void anOfflineRequestShowsTheInternetToast() {
        AppDriver.signIn("09125550303");
        // The network is off before launch, so the screen's first request fails on the connection.
        network(false);
        AppDriver.launch(LoginHistoryActivity.class, new Intent());
        AppDriver.idle(1000);

        Toast toast = ShadowToast.getLatestToast();
        assertNotNull(toast);
        // The toast uses a custom view, so its text is compared with the first text of the same
        // layout inflated afresh.
        View expected = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout._base_toast_view_internet_check, null);
        assertNotNull(toast.getView());
        assertEquals(firstText(expected), firstText(toast.getView()));
    }
}
