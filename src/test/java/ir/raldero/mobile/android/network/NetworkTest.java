/*
 * Robolectric tests that run the app against a backend started for each test and check its network
 * rules. They cover refreshing an expired access token and retrying the request, ending the
 * session when the refresh is refused, and the forced and optional update dialogs on login and
 * splash. They also cover version string comparison and how RetrofitCallback turns responses and
 * failures into caller callbacks. Results are read from the server's request log in
 * store.requests(), from the token store and user cache, and from Robolectric's latest dialog,
 * toast and started activity. setUp and tearDown share the store field, and tearDown puts the
 * version settings back after each test.
 */
package ir.raldero.mobile.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.network.ApiCallback;
import app.network.DelegatingCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;
import backend.Store;
import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.home.HomeTest;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Message;
import ir.raldero.mobile.android.model.service.MessageService;
import ir.raldero.mobile.android.model.service.ProfilePictureService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.util.AppVersionUtils;
import ir.raldero.mobile.android.util.auth.TokenStore;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.login.LoginActivity;
import ir.raldero.mobile.android.view.splash.SplashActivity;
import okhttp3.Authenticator;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    /**
     * Backend state set in setUp, changed by the tests to shape server answers, and reset in
     * tearDown.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppDriver.startBackend().store();
        AppDriver.online();
    }

    @After
    public void tearDown() {
        // Undoes the version settings that several tests change, so a later test starts with no
        // minimum version, a latest version of 1.0 and version status 0.
        store.setMinimumVersion(null);
        store.setLatestVersion("1.0", "/download/app.apk");
        store.setVersionStatus(0);
    }




    /**
     * The loading dialog and other dialogs have no txtVersionName view, so only the update dialog
     * makes this true; a null latest dialog gives false.
     */
    private static boolean updateDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.findViewById(R.id.txtVersionName) != null;
    }

    private static TokenStore tokens() {
        return TokenStore.getInstance(App.contextSupplier);
    }


    @Test
    public void expiredAccessTokenIsRefreshedAndRequestRetried() throws Exception {
        // The access token and refresh token are read before expiry so the asserts at the end can
        // check that the refresh replaced both.
        AppDriver.withCamera();
        long id = AppDriver.signIn("09126000101");
        String oldAccess = tokens().getAccessToken(), oldRefresh = tokens().getRefreshToken();
        // Approval is set on the server after sign-in, so an approved cached user can only come
        // from the GET that follows the refresh.
        store.setApproved(id, true);
        store.expireAccessTokens();
        // a cached picture keeps Home to one call, so no second 401 meets the refresh under way
        new ProfilePictureService(App.contextSupplier).saveProfilePicture(HomeTest.png(Color.GREEN));
        // an earlier refresh whose connection dropped does not stop this one
        RetrofitClient.create();
        // Nothing listens on port 1, so calling the private static tokenAuthenticator here makes
        // its refresh fail with an IOException; the test then checks that the failed refresh does
        // not block the real one that follows.
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        Field authenticator = RetrofitClient.class.getDeclaredField("tokenAuthenticator");
        authenticator.setAccessible(true);
        assertThrows(IOException.class, () -> ((Authenticator) authenticator.get(null)).authenticate(null, null));
        // The base URL is restored before HomeActivity starts, so the real refresh and retry reach
        // the test server.
        System.setProperty("api.base.url", AppDriver.server().baseUrl());

        AppDriver.launch(HomeActivity.class, new Intent());
        // Two UserService instances are built because the first check guards the second against a
        // null cached user.
        AppDriver.until(() -> new UserService(App.contextSupplier).getCachedUser() != null && new UserService(App.contextSupplier).getCachedUser().isApproved());

        List<String> requests = store.requests();
        // lastIndexOf finds the latest refresh, and the retried GET /users/{id} must appear in the
        // log after that index.
        int refresh = requests.lastIndexOf("POST /oauth/token");
        assertTrue("refreshed", refresh >= 0);
        assertTrue("the request was sent again", requests.subList(refresh, requests.size()).contains("GET /users/" + id));
        assertTrue("its answer was cached", new UserService(App.contextSupplier).getCachedUser().isApproved());
        // Both tokens must change, so the refresh returned a new pair rather than reusing the old
        // refresh token.
        assertNotEquals(oldAccess, tokens().getAccessToken());
        assertNotEquals(oldRefresh, tokens().getRefreshToken());
        assertNotNull(tokens().getRefreshToken());
    }

    @Test
    public void refusedRefreshClearsSessionAndOpensLogin() {
        AppDriver.withCamera();
        AppDriver.signIn("09126000102");
        // The access tokens are expired and the refresh tokens revoked, so the 401 cannot be
        // recovered and the app must fall back to login.
        store.expireAccessTokens();
        store.revokeRefreshTokens();

        AppDriver.launch(HomeActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), AppDriver.startedClass(20000));
        // The session is cleared fully: no access token and no cached user remain.
        assertNull(tokens().getAccessToken());
        assertNull(new UserService(App.contextSupplier).getCachedUser());
    }

    @Test
    public void upgradeRequiredShowsForceUpdateDialog() {
        // The app reports version 1.0.0 (see versionComparison), so a 1.0.1 minimum makes the
        // server refuse the login request.
        store.setMinimumVersion("1.0.1");
        LoginActivity login = AppDriver.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edtPhoneNumber)).append("126000103");
        login.findViewById(R.id.btnLogin).performClick();
        AppDriver.until(NetworkTest::updateDialogShown);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1.0.1", ((TextView) dialog.findViewById(R.id.txtVersionName)).getText().toString());
        assertNotNull(dialog.findViewById(R.id.btnOk));
        // No OTP is stored for the number, which shows the server answered the refusal instead of
        // sending a code.
        assertNull("the request was refused", store.lastOtp("09126000103"));
        AppDriver.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("an update of the app is required", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newerVersionOffersUpdateOnSplash() {
        // A newer latest version with no minimum gives an optional update that the user can
        // dismiss.
        store.setLatestVersion("1.0.1", "/download/app.apk");
        AppDriver.launch(SplashActivity.class, new Intent());
        AppDriver.until(NetworkTest::updateDialogShown);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1.0.1", ((TextView) dialog.findViewById(R.id.txtVersionName)).getText().toString());
        // nextStarted(0) is null because the splash starts no activity while the dialog is open.
        assertNull("the splash waits for the answer", AppDriver.nextStarted(0));

        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals(LoginActivity.class.getName(), AppDriver.startedClass(20000));

        // OK goes on too when no app can open the link
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        AppDriver.launch(SplashActivity.class, new Intent());
        // Waits for a new dialog, not the one already dismissed, before clicking OK.
        AppDriver.until(() -> ShadowDialog.getLatestDialog() != dialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertEquals(LoginActivity.class.getName(), AppDriver.startedClass(20000));
    }

    @Test
    public void splashGoesOnForSameVersionAndForErrorStatus() {
        // the version header is 1.0.0: a 1.0.0 minimum lets it through
        store.setMinimumVersion("1.0.0");
        AppDriver.launch(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), AppDriver.startedClass(20000));
        assertNull("no update offered", ShadowDialog.getLatestDialog());

        // An error status on the version check must not hold up the splash.
        store.setVersionStatus(503);
        AppDriver.launch(SplashActivity.class, new Intent());
        assertEquals(LoginActivity.class.getName(), AppDriver.startedClass(20000));
    }

    @Test
    public void versionComparison() {
        Context app = RuntimeEnvironment.getApplication();
        // Expected results: comparison is by number in each part, so 1.10 is newer than 1.0.0 (10
        // > 0); 1.0 equals 1.0.0; 0.9.9 is older; a string that is not a number, or null, never
        // requires an update.
        assertEquals("1.0.0", AppVersionUtils.getVersionName(app));
        assertTrue(AppVersionUtils.isUpdateRequired(app, "1.0.1"));
        assertTrue(AppVersionUtils.isUpdateRequired(app, "1.10"));
        assertTrue(AppVersionUtils.isUpdateRequired(app, "2"));
        assertFalse(AppVersionUtils.isUpdateRequired(app, "1.0.0"));
        assertFalse(AppVersionUtils.isUpdateRequired(app, "1.0"));
        assertFalse(AppVersionUtils.isUpdateRequired(app, "0.9.9"));
        assertFalse(AppVersionUtils.isUpdateRequired(app, "x"));
        assertFalse(AppVersionUtils.isUpdateRequired(app, null));
    }

    @Test
    public void responseStatusBranches() throws Exception {
        // a Void endpoint's 200 is a success
        long id = AppDriver.signIn("09126000104");
        // The id of the user's first stored message, used to check that the delete removed exactly
        // that one.
        long first = store.messages(id).get(0).get("id").getAsLong();
        AtomicReference<String> outcome = new AtomicReference<>();
        new MessageService().deleteSomeMessage(id, Collections.singletonList(Message.builder().id(first).build()), recorder(outcome));
        AppDriver.until(() -> outcome.get() != null);
        assertEquals("success", outcome.get());
        assertFalse(store.messages(id).stream().anyMatch(m -> m.get("id").getAsLong() == first));

        // 404 with another message reaches the caller
        AtomicReference<ResponseStatus> status = new AtomicReference<>();
        // onResponse is called directly with a null Call and a built 404, so no request is made.
        RetrofitCallback.of(apiRecorder(status)).onResponse(null, notFound("wrong verification code"));
        assertEquals(ResponseStatus.NOT_FOUND, status.get());
        // An ordinary 404 leaves the session in place.
        assertNotNull(tokens().getAccessToken());

        // 404 "user not found" ends the session
        AppDriver.launch(SplashActivity.class, new Intent());
        while (AppDriver.nextStarted(0) != null) ;
        status.set(null);
        RetrofitCallback.of(apiRecorder(status)).onResponse(null, notFound("user not found"));
        // The caller gets no onError for this 404; the session ends and login opens instead.
        assertNull(status.get());
        assertNull(tokens().getAccessToken());
        assertEquals(LoginActivity.class.getName(), AppDriver.startedClass(20000));

        // a socket timeout counts as a time-out
        AtomicReference<String> failure = new AtomicReference<>();
        // DelegatingCallback passes failures to the recorder; onResponse is overridden with an
        // empty body because only onFailure is tested here.
        RetrofitCallback.of(new DelegatingCallback<Object>(recorder(failure)) {
            @Override public void onResponse(Call<Object> call, Object object) { }
        }).onFailure(null, new SocketTimeoutException("timeout"));
        assertEquals("failure " + ErrorType.TIME_OUT, failure.get());
    }

    private static retrofit2.Response<Object> notFound(String message) {
        // A JSON error body whose message field is the text under test, with the usual error, path
        // and status fields.
        String body = "{\"message\":\"" + message + "\",\"error\":\"Not Found\",\"path\":\"/users/1\",\"status\":404}";
        return retrofit2.Response.error(404, ResponseBody.create(body, MediaType.get("application/json")));
    }

    /**
     * Writes "success", "error <status>" or "failure <type>" into outcome, so a test can wait for
     * it and compare one string.
     */
    private static <T> ServiceCallback<T> recorder(AtomicReference<String> outcome) {
        return new ServiceCallback<T>() {
            @Override public void onError(Response<String> data, ResponseStatus status) { outcome.set("error " + status); }
            @Override public void onFailure(Throwable throwable, ErrorType type) { outcome.set("failure " + type); }
            @Override public void onFinish() { }
            @Override public void onStart() { }
            @Override public void onSuccessful(T data) { outcome.set("success"); }
        };
    }

    /**
     * Records only the ResponseStatus passed to onError; the other callbacks do nothing, so a null
     * status means onError never ran.
     */
    private static ApiCallback<Object> apiRecorder(AtomicReference<ResponseStatus> status) {
        return new ApiCallback<Object>() {
            @Override public void onResponse(Call<Object> call, Object object) { }
            @Override public void onError(Call<Object> call, Response<String> errorResponse, ResponseStatus s) { status.set(s); }
            @Override public void onFailure(Call<Object> call, Throwable throwable, ErrorType appError) { }
            @Override public void onFinish() { }
        };
    }
}
