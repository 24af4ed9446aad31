/*
 * Checks the login-history screen against the test backend: the home menu opening it, each
 * business's row with its first and last login dates, removing a business's access, a reused row
 * and the empty state. loginTo and call talk to the backend over HTTP with the signed-in user's
 * token, so history can be set up or changed without going through the screen. row forces the list
 * to lay out before fetching a row's view. Every test signs in first, because call reads the
 * access token from TokenStore.
 */
package ir.raldero.mobile.android.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.util.NumberFormatter;
import ir.raldero.mobile.android.util.auth.TokenStore;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.login_history.LoginHistoryActivity;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
    }

    static void withCamera() {
        AppDriver.withCamera();
        // The grant is made on the shadow application, so the app's camera permission counts as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** The user agrees to the business and signs in to it (POST /users/{id}/login), as a QR login does. */
    static void loginTo(long userId, String businessId) throws Exception {
        // Adding the business first matches the state after consent, so the login request below
        // can succeed directly.
        AppDriver.server().store().addBusiness(userId, businessId);
        // Any answer other than 200 fails the caller straight away.
        assertEquals(200, call("POST", "/users/" + userId + "/login", "{\"lid\":\"" + businessId + "\"}"));
    }

    static int call(String method, String path, String json) throws Exception {
        // The leading slash of path is dropped before appending it to the base URL, and a null
        // json sends no body, as the DELETE in the last test does.
        Request request = new Request.Builder().url(AppDriver.server().baseUrl() + path.substring(1))
                .header("Authorization", "Bearer " + TokenStore.getInstance(App.contextSupplier).getAccessToken())
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")))
                .build();
        // try-with-resources closes the response, and only its status code is returned.
        try (okhttp3.Response response = new OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    static View row(LoginHistoryActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerLoginHistory);
        // Laying the list out in a 480×2000 box creates holders for the rows that fit; a position
        // outside that box or past the last item gives null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeMenuOpensHistoryOfBusinessesWithFirstAndLastDates() throws Exception {
        long id = AppDriver.signIn("09125550101");
        loginTo(id, "biz-ok");
        withCamera();
        HomeActivity home = AppDriver.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.layoutTabMenu).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(R.id.layoutLoginHistory).performClick();
        Intent next = AppDriver.nextStarted(2000);
        assertEquals(LoginHistoryActivity.class.getName(), next.getComponent().getClassName());

        LoginHistoryActivity screen = (LoginHistoryActivity) AppDriver.follow(next);
        AppDriver.idle(1000);
        JsonObject held = AppDriver.server().store().loginHistory(id).get(0);
        // The store keeps dates as zone-less date-time text, and parsing them with this pattern
        // then formatting them gives the texts the row must show.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        View row = row(screen, 0);
        assertNotNull(row);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerLoginHistory)).getAdapter().getItemCount());
        assertEquals("Sample Shop", text(row, R.id.txtBusinessTitle));
        assertEquals(NumberFormatter.formatDate(format.parse(held.get("firstLogin").getAsString())), text(row, R.id.txtFirstLoginDate));
        assertEquals(NumberFormatter.formatDate(format.parse(held.get("lastLogin").getAsString())), text(row, R.id.txtLastLoginDate));
        // txtMessage is the empty-list message, and it stays hidden while a row exists.
        assertEquals(View.GONE, screen.findViewById(R.id.txtMessage).getVisibility());
    }

    @Test
    public void removingAccessDropsTheRowAndShowsTheToast() throws Exception {
        long id = AppDriver.signIn("09125550102");
        loginTo(id, "biz-ok");
        LoginHistoryActivity screen = AppDriver.launch(LoginHistoryActivity.class, new Intent());
        AppDriver.idle(1000);

        // Confirming in the alert's positive button is what sends the removal request.
        row(screen, 0).findViewById(R.id.btnRemoveAccess).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1000);

        assertTrue(AppDriver.server().store().loginHistory(id).isEmpty());
        // The server drops both the history entry and the business itself.
        assertTrue(AppDriver.server().store().businesses(id).isEmpty());
        assertEquals(screen.getString(R.string.common_successful_request), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.recyclerLoginHistory)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtMessage).getVisibility());
    }

    @Test
    public void aRowReusedForAnotherBusinessShowsItCollapsed() throws Exception {
        long id = AppDriver.signIn("09125550105");
        loginTo(id, "biz-ok");
        // Approval is set before logging in to biz-verified so that its login request returns 200.
        AppDriver.server().store().setApproved(id, true);
        loginTo(id, "biz-verified");
        LoginHistoryActivity screen = AppDriver.launch(LoginHistoryActivity.class, new Intent());
        AppDriver.idle(1000);

        View first = row(screen, 0);
        first.findViewById(R.id.layoutTitle).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.layoutExtraContent).getVisibility());
        // scrolling hands the row's holder to the other business
        RecyclerView list = screen.findViewById(R.id.recyclerLoginHistory);
        // Binding position 1 into the holder that still shows the expanded first row must reset
        // its extra content to hidden.
        list.getAdapter().bindViewHolder(list.getChildViewHolder(first), 1);
        assertEquals(View.GONE, first.findViewById(R.id.layoutExtraContent).getVisibility());
    }

    @Test
    public void emptyHistoryShowsTheEmptyMessage() {
        AppDriver.signIn("09125550103");
        LoginHistoryActivity screen = AppDriver.launch(LoginHistoryActivity.class, new Intent());
        AppDriver.idle(1000);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtMessage).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerLoginHistory).getVisibility());
    }

    @Test
    public void removingAccessTheServerNoLongerHoldsShowsItsErrorAndKeepsTheRow() throws Exception {
        long id = AppDriver.signIn("09125550104");
        loginTo(id, "biz-ok");
        LoginHistoryActivity screen = AppDriver.launch(LoginHistoryActivity.class, new Intent());
        AppDriver.idle(1000);
        // The access is deleted on the server without going through the screen, which still shows
        // the row.
        assertEquals(200, call("DELETE", "/users/" + id + "/business/biz-ok", null));

        row(screen, 0).findViewById(R.id.btnRemoveAccess).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1000);

        // The server's error text reaches the toast, while both the row and the screen stay.
        assertEquals("business not found", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerLoginHistory)).getAdapter().getItemCount());
        assertFalse(screen.isFinishing());
    }
}
