/*
 * Tests the message inbox: paging from 20 to 25 messages on scroll, selecting rows by long press
 * and tap, deleting them through a confirm dialog on both screen and server, the empty view, trash
 * with nothing checked, and the detail dialog in view mode. The helper row scrolls the
 * RecyclerView and idles so a view holder exists before a row is read or tapped. titles turns the
 * server store's messages into titles to compare with what the list shows.
 */
package ir.raldero.mobile.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.view.message.MessageActivity;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
        AppDriver.withCamera();
    }

    /** The row at a position, scrolled into view. */
    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition has no holder for a row that is not laid out, so the
        // list is scrolled and given 200 ms first.
        list.scrollToPosition(position);
        AppDriver.idle(200);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.txtTitle)).getText().toString();
    }

    private static List<String> titles(List<JsonObject> messages) {
        List<String> out = new ArrayList<>();
        for (JsonObject m : messages) out.add(m.get("title").getAsString());
        return out;
    }

    @Test
    public void inboxFromHomePagesSelectsAndDeletes() throws Exception {
        long id = AppDriver.signIn("09128840811");
        MessageActivity screen = (MessageActivity) HomeTest.openFromHome(R.id.layoutItemMessages, false);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        HomeTest.until(() -> list.getAdapter() != null);
        // The first page holds 20 messages.
        assertEquals(20, list.getAdapter().getItemCount());

        // scrolling to the end loads the next page: the stand-in seeds 25
        row(list, 19);
        HomeTest.until(() -> list.getAdapter().getItemCount() > 20);
        assertEquals(25, list.getAdapter().getItemCount());
        // Reaching row 19, the last of the first page, makes the screen ask for page 1 of size 20.
        assertTrue(AppDriver.server().store().requests().contains("GET /users/" + id + "/messages?page=1&size=20"));

        // a long press selects the first, a tap adds the second; trash, confirm
        String first = title(row(list, 0));
        // A long press enters select mode, shown by the activated trash icon.
        row(list, 0).performLongClick();
        assertTrue(screen.findViewById(R.id.imgDelete).isActivated());
        String second = title(row(list, 1));
        row(list, 1).performClick();
        screen.findViewById(R.id.imgDelete).performClick();
        // The confirm dialog is an AppCompat AlertDialog, which gives access to its positive
        // button.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeTest.until(() -> list.getAdapter().getItemCount() < 25);

        // Two of 25 removed leaves 23, both on screen and in the server store.
        assertEquals(23, list.getAdapter().getItemCount());
        List<String> left = titles(AppDriver.server().store().messages(id));
        assertEquals(23, left.size());
        assertFalse(left.contains(first));
        assertFalse(left.contains(second));
        // The first row now shows a different message from the deleted one.
        assertFalse(title(row(list, 0)).equals(first));
        // the removal leaves select mode, so the list scrolls to its end and a tap opens details
        row(list, 22).performClick();
        // Row 22 is the last of 23; tapping it outside select mode opens the detail dialog.
        assertFalse(screen.findViewById(R.id.imgDelete).isActivated());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void emptyInboxNothingSelectedAndTheDetailDialog() {
        // an empty inbox shows the empty view
        long empty = AppDriver.signIn("09128840812");
        // This user's inbox is emptied before the screen loads.
        AppDriver.server().store().clearMessages(empty);
        MessageActivity screen = AppDriver.launch(MessageActivity.class, new Intent());
        HomeTest.until(() -> screen.findViewById(R.id.txtEmptyContent).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txtEmptyContent).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerView).getVisibility());

        // A second user whose inbox keeps its messages.
        AppDriver.signIn("09128840813");
        MessageActivity inbox = AppDriver.launch(MessageActivity.class, new Intent());
        RecyclerView list = inbox.findViewById(R.id.recyclerView);
        HomeTest.until(() -> list.getAdapter() != null);
        View delete = inbox.findViewById(R.id.imgDelete);
        // trash enters select mode; trash again with nothing checked: the toast, no dialog
        delete.performClick();
        // The first trash tap only enters select mode.
        assertTrue(delete.isActivated());
        // Remembered so the equality check below proves no confirm dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        delete.performClick();
        // The exact toast text for trash with nothing checked.
        assertEquals("موردی انتخاب نشده", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
        // checking then unchecking the only selected row goes back to view mode
        row(list, 0).performClick();
        // Checking a row keeps select mode.
        assertTrue(delete.isActivated());
        row(list, 0).performClick();
        // Unchecking the only checked row leaves select mode.
        assertFalse(delete.isActivated());
        // a tap in view mode shows the message in the detail dialog
        String title = title(row(list, 2));
        row(list, 2).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        // The detail dialog's title must match the tapped row's title.
        assertEquals(title, ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
    }
}
