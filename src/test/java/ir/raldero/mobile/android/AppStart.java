package ir.raldero.mobile.android;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ir.raldero.mobile.android.view.splash.SplashActivity;

/**
 * The README's start command: runs the app under Robolectric (its host here) against the backend
 * stand-in, from the manifest's launcher activity on, and writes a PNG of each screen it reaches to
 * target/screens/. Not a test.
 */
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            AppDriver.startBackend();
            Activity screen = AppDriver.launch(SplashActivity.class, new Intent());
            for (int i = 1; screen != null && i <= 5; i++) {
                String name = screen.getClass().getSimpleName();
                System.out.println("screen " + i + ": " + screen.getClass().getName());
                AppDriver.idle(1500);
                System.out.println("  -> " + AppDriver.screenshot(screen, i + "-" + name));
                Intent next = AppDriver.nextStarted(5000);
                screen = next == null ? null : AppDriver.follow(next);
            }
        }
    }
}
