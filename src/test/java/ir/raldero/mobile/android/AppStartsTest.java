/*
 * Checks under Robolectric that the app boots as App and moves from the splash screen to login.
 * After AppDriver starts the backend, the test checks the Application class, App's context
 * supplier and that a bundled font resolves. It then launches SplashActivity, finds two views of
 * its layout and waits for the next activity it starts.
 */
package ir.raldero.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.core.content.res.ResourcesCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.view.login.LoginActivity;
import ir.raldero.mobile.android.view.splash.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartsTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
    }

    @Test
    public void appStartsOnSplashAndGoesOnToLogin() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertNotNull(App.contextSupplier);
        assertNotNull(ResourcesCompat.getFont(RuntimeEnvironment.getApplication(), R.font.yekan5_medium));

        SplashActivity splash = AppDriver.launch(SplashActivity.class, new Intent());
        // activity_splash is on screen: its logo and texts are found in the window
        assertNotNull(splash.findViewById(R.id.imgLogo));
        assertNotNull(splash.findViewById(R.id.txt1));

        // A null from nextStarted, when nothing was started within the wait, fails on the message
        // below rather than on getComponent.
        Intent next = AppDriver.nextStarted(10000);
        assertNotNull("the splash goes on", next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
