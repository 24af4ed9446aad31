/*
 * Opens the FAQ screen under Robolectric with AppDriver's backend and checks its list. It covers
 * the first page of 20 entries, the next page loaded at the end of the first without asking for a
 * page twice, and the empty text when the server holds no entries. Each test leaves the server's
 * FAQ list as it found it.
 */
package ir.raldero.mobile.android.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.view.faq.FaqActivity;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
        AppDriver.withCamera();
    }

    /**
     * Scrolling first and idling lets the row be laid out and bound;
     * findViewHolderForAdapterPosition gives null for a row not laid out.
     */
    private static String question(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppDriver.idle(200);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void faqFromHomePagesOnScrollWithoutRepeating() throws Exception {
        AppDriver.signIn("09128840821");
        // the entries the stand-in serves, left in place
        JsonArray served = AppDriver.server().store().replaceFaq(new JsonArray());
        AppDriver.server().store().replaceFaq(served);
        FaqActivity screen = (FaqActivity) HomeTest.openFromHome(R.id.layoutItemFaq, false);
        RecyclerView list = screen.findViewById(R.id.recyclerFaqs);
        HomeTest.until(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(served.get(0).getAsJsonObject().get("question").getAsString(), question(list, 0));

        // the end of page one asks for page two, whose rows follow on (the stand-in holds 26)
        question(list, 19);
        HomeTest.until(() -> list.getAdapter().getItemCount() > 20);
        assertTrue(AppDriver.server().store().requests().contains("GET /public/faq?page=1&size=20"));
        assertEquals(served.size(), list.getAdapter().getItemCount());
        assertEquals(served.get(20).getAsJsonObject().get("question").getAsString(), question(list, 20));
        // the end of page two asks for page three (empty), not for page two again
        question(list, served.size() - 1);
        AppDriver.idle(1000);
        // The last row asks for the next page, which is empty, so the count stays and page=1 was
        // asked for only once.
        assertEquals(served.size(), list.getAdapter().getItemCount());
        assertEquals(1, AppDriver.server().store().requests().stream().filter(r -> r.equals("GET /public/faq?page=1&size=20")).count());
    }

    @Test
    public void emptyFaqShowsTheEmptyText() {
        JsonArray served = AppDriver.server().store().replaceFaq(new JsonArray());
        // The try/finally puts the entries back even if an assertion fails, so later tests still
        // see them.
        try {
            FaqActivity screen = AppDriver.launch(FaqActivity.class, new Intent());
            HomeTest.until(() -> ((RecyclerView) screen.findViewById(R.id.recyclerFaqs)).getAdapter() != null);
            assertEquals(View.VISIBLE, screen.findViewById(R.id.txtMessage).getVisibility());
            assertEquals(View.GONE, screen.findViewById(R.id.recyclerFaqs).getVisibility());
        } finally {
            AppDriver.server().store().replaceFaq(served);
        }
    }
}
