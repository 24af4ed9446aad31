package ir.raldero.mobile.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.lang.reflect.Field;

import backend.BackendServer;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.repository.user.UserCacheRepository;
import ir.raldero.mobile.android.util.GsonFactory;
import ir.raldero.mobile.android.util.auth.TokenStore;

/** Drives the app the way Android would under Robolectric: starts screens, lets time pass, follows intents. */
public final class AppDriver {
    private AppDriver() {
    }

    private static BackendServer server;

    /**
     * Starts the backend stand-in once on a free loopback port and points the app at it; starts each
     * test as a fresh app process would (no singletons left from an earlier test) with WorkManager
     * initialised the way its start-up provider does on a device.
     */
    public static BackendServer startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("api.base.url", server.baseUrl());
        resetProcess();
        WorkManager.initialize(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().build());
        return server;
    }

    private static void resetProcess() {
        setStatic("ir.raldero.mobile.android.util.auth.TokenStore", "instance", null);
        setStatic("ir.raldero.mobile.android.util.auth.PasscodeManager", "instance", null);
        setStatic("ir.raldero.mobile.android.model.repository.user_docs.UserDocHelper", "instance", null);
        setStatic("ir.raldero.mobile.android.common.App", "sessionManager", null);
        setStatic("app.ui.base.BaseActivity", "wasPaused", false);
        setStatic("app.ui.base.BaseActivity", "exitRequested", false);
        setStatic("vision.util.FaceDetectorPrefs", "recording", false);
        setStatic("androidx.work.impl.WorkManagerImpl", "sDelegatedInstance", null);
        setStatic("androidx.work.impl.WorkManagerImpl", "sDefaultInstance", null);
        // as in a fresh process, the file provider reads its roots from this test's app folders
        setStatic("androidx.core.content.FileProvider", "sCache", new java.util.HashMap<>());
    }

    private static void setStatic(String type, String name, Object value) {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs a new user in as the verify step does: tokens and the cached user stored. Returns the user id. */
    public static long signIn(String phone) {
        long id = server.store().createUser(phone);
        String[] tokens = server.store().login(id);
        TokenStore store = TokenStore.getInstance(App.contextSupplier);
        store.setAccessToken(tokens[0]);
        store.setRefreshToken(tokens[1]);
        new UserCacheRepository(App.contextSupplier).saveUser(GsonFactory.createDefault().fromJson(server.store().user(id), User.class));
        return id;
    }

    public static BackendServer server() {
        return server;
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(200);
        return controller.get();
    }

    /** Runs the main looper for ms of app time, giving network and worker threads real time to answer. */
    public static void idle(long ms) {
        long step = 50;
        for (long t = 0; t < ms; t += step) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run until done holds (at most 20 s of app time). */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle(100);
        }
    }

    /** The device is online: WorkManager's network constraint and the app's offline check read this. */
    public static void online() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** A back camera, as Home's QR reader needs: Robolectric's shadow stands in for the device. */
    public static void withCamera() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
    }

    /** Waits (app time) until an activity was started, then returns its intent, or null. */
    public static Intent nextStarted(long timeoutMs) {
        for (long t = 0; t <= timeoutMs; t += 100) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(100);
        }
        return null;
    }

    /** The class name of the next activity the app starts within timeoutMs, or null. */
    public static String startedClass(long timeoutMs) {
        Intent next = nextStarted(timeoutMs);
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Starts the activity that the app asked for last, as Android would. */
    @SuppressWarnings("unchecked")
    public static Activity follow(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return launch(type, intent);
    }

    /** Writes a PNG of the activity's window to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
