/*
 * Robolectric tests cover the document wallet: the list screen, one document's pages, uploading
 * missing pages, and the actions on one page. They run against a backend whose Store the tests
 * seed and inspect directly. Pages are seeded with putDocumentPage(user, type, page, bytes). The
 * tests drive the screens with clicks, popup menus and dialogs, then check both the views and what
 * the Store holds or has logged as requests. pickAndCrop acts as the user and the system through
 * permission prompts, the image chooser and the crop screen, and feeds each result back with
 * receiveResult. Size refusals are forced by lowering the Store's upload limit and restoring it in
 * a finally block.
 */
package ir.raldero.mobile.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import app.wallet.pages.view.WalletPhotoUploadView;
import backend.Store;
import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.util.ProgressRequestBody;
import ir.raldero.mobile.android.util.auth.TokenStore;
import ir.raldero.mobile.android.view.doc.show_doc.ShowDocActivity;
import ir.raldero.mobile.android.view.doc.upload_doc.UploadDocActivity;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.user_doc.UserDocActivity;
import ir.raldero.mobile.android.view.wallet.WalletActivity;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

/** Document wallet (jobs J25-J28): the list, one document's pages, uploading missing pages, and a page's actions. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * The backend's data store, replaced in each setUp; tests read pages and request logs from it.
     */
    private Store store;

    @Before
    public void setUp() {
        store = AppDriver.startBackend().store();
        // frames (and so the progress arc's endless animation) run as the clock advances, not all at once
        ShadowChoreographer.setPaused(true);
    }

    @Test
    public void walletListShowsUploadedDocumentsOpensDeletesAndUploads() throws Exception {
        long id = AppDriver.signIn("09127720001");
        // Seeds document types 1 and 12 with one page each, so the list should show exactly two
        // rows in that order.
        store.putDocumentPage(id, 1, 1, jpeg());
        store.putDocumentPage(id, 12, 2, jpeg());
        WalletActivity wallet = openWallet();

        RecyclerView list = wallet.findViewById(R.id.recyclerView);
        assertEquals(2, list.getChildCount());
        assertEquals("کارت ملی", title(list, 0));
        assertEquals("مدارک تحصیلی", title(list, 1));

        list.getChildAt(0).performClick();
        Intent show = AppDriver.nextStarted(1000);
        assertEquals(ShowDocActivity.class.getName(), show.getComponent().getClassName());
        // The show screen gets the tapped document as a JSON string in the walletItem extra,
        // identified by its type.
        assertTrue(show.getStringExtra("walletItem").contains("\"type\":1"));

        wallet.findViewById(R.id.fab).performClick();
        Intent upload = AppDriver.nextStarted(1000);
        assertEquals(UploadDocActivity.class.getName(), upload.getComponent().getClassName());
        // The upload screen receives the wallet's document types as a JSON string in the
        // walletItems extra.
        assertTrue(upload.getStringExtra("walletItems").contains("شناسنامه"));

        list.getChildAt(1).findViewById(R.id.imgMore).performClick();
        // The row's overflow button opens a popup whose single content view acts as the delete
        // action. Type 12's pages are gone from the store, and one row remains.
        shadowOf(wallet.getApplication()).getLatestPopupWindow().getContentView().performClick();
        AppDriver.idle(1000);
        assertTrue(store.documentPages(id, 12).isEmpty());
        assertEquals(1, list.getAdapter().getItemCount());

        store.putDocumentPage(id, 3, 1, jpeg());
        // An OK result from the upload screen makes the list reload, so the type 3 page seeded
        // just before shows up as a second row.
        shadowOf(wallet).receiveResult(upload, Activity.RESULT_OK, null);
        AppDriver.idle(1000);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void walletListEmptyAndLoadErrorWithRetry() throws Exception {
        long id = AppDriver.signIn("09127720006");
        WalletActivity wallet = AppDriver.launch(WalletActivity.class, new Intent());
        AppDriver.idle(1000);
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.txtEmptyContent).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.recyclerView).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.layoutRetry).getVisibility());

        String base = System.getProperty("api.base.url");
        int closed;
        // Binds a free port and closes it at once, so nothing listens there and requests to that
        // base URL are refused quickly.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("api.base.url", "http://localhost:" + closed + "/");
        try {
            wallet = AppDriver.launch(WalletActivity.class, new Intent());
            AppDriver.idle(1000);
        } finally {
            // The real base URL is restored in finally, so the retry below and any later test
            // reach the backend again.
            System.setProperty("api.base.url", base);
        }
        assertEquals(View.VISIBLE, wallet.findViewById(R.id.layoutRetry).getVisibility());
        assertEquals(View.GONE, wallet.findViewById(R.id.txtEmptyContent).getVisibility());

        store.putDocumentPage(id, 1, 2, jpeg());
        // Retry reloads from the restored backend, which now has a type 1 page, so the list
        // replaces the retry layout.
        wallet.findViewById(R.id.layoutRetry).performClick();
        AppDriver.idle(1000);
        assertEquals(View.GONE, wallet.findViewById(R.id.layoutRetry).getVisibility());
        RecyclerView list = wallet.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getChildCount());

        // a document whose pages the server refuses shows its message
        AppDriver.launch(ShowDocActivity.class, new Intent().putExtra("walletItem", "{\"type\":99,\"nameFa\":\"x\"}"));
        AppDriver.idle(1000);
        // The server's own error text for an unknown type is shown unchanged as a toast.
        assertEquals("document type not found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showDocumentLoadsEachPageWithTheBearerAndDeletesOne() throws Exception {
        long id = AppDriver.signIn("09127720002");
        store.putDocumentPage(id, 2, 1, jpeg());
        store.putDocumentPage(id, 2, 3, jpeg());
        WalletActivity wallet = AppDriver.launch(WalletActivity.class, new Intent());
        AppDriver.idle(1000);
        ((RecyclerView) wallet.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        ShowDocActivity show = (ShowDocActivity) AppDriver.follow(AppDriver.nextStarted(1000));
        // A long idle gives both page images time to download and decode.
        AppDriver.idle(3000);

        RecyclerView pages = show.findViewById(R.id.recyclerView);
        assertEquals(2, pages.getChildCount());
        List<String> requests = store.requests();
        // Each page is fetched by its own path, /files/doc/{user}/{type}/{page}, here pages 1 and
        // 3 of type 2.
        assertTrue(requests.toString(), requests.contains("GET /files/doc/" + id + "/2/1"));
        assertTrue(requests.contains("GET /files/doc/" + id + "/2/3"));
        ImageView image = pages.getChildAt(0).findViewById(R.id.imgItem);
        // A BitmapDrawable shows the JPEG was actually decoded into the view, not just requested.
        assertTrue(String.valueOf(image.getDrawable()), image.getDrawable() instanceof BitmapDrawable);

        pages.getChildAt(0).findViewById(R.id.imgDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1000);
        // Only page 3 of type 2 is left after confirming the delete dialog for the first row.
        assertEquals(Collections.singleton(3), store.documentPages(id, 2));
        assertEquals(1, pages.getAdapter().getItemCount());
        // The screen sets RESULT_OK after a delete, so the wallet that opened it can reload.
        assertEquals(Activity.RESULT_OK, shadowOf(show).getResultCode());
    }

    @Test
    public void uploadMissingPagesOfAChosenDocumentOneByOne() throws Exception {
        long id = AppDriver.signIn("09127720003");
        // Type 3 already has a page, which affects which entries the document selector offers.
        store.putDocumentPage(id, 3, 1, jpeg());
        withCameraApp();
        WalletActivity wallet = AppDriver.launch(WalletActivity.class, new Intent());
        AppDriver.idle(1000);
        wallet.findViewById(R.id.fab).performClick();
        UploadDocActivity upload = (UploadDocActivity) AppDriver.follow(AppDriver.nextStarted(1000));

        // before a document is chosen: one placeholder page whose add button is off
        RecyclerView pages = upload.findViewById(R.id.recyclerView);
        assertEquals(1, pages.getChildCount());
        // Until a document is chosen, the single row is a placeholder whose add button cannot
        // start an upload.
        assertFalse(pages.getChildAt(0).findViewById(R.id.btnAddImage).isEnabled());

        TextView chosen = upload.findViewById(R.id.txtSelectedWalletItem);
        String prompt = chosen.getText().toString();
        upload.findViewById(R.id.layoutWalletItemSelector).performClick();
        ListView items = (ListView) shadowOf(upload.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(4, items.getAdapter().getCount());
        assertFalse(items.getAdapter().getView(2, null, items).isEnabled());
        // Clicking the disabled entry at position 2 leaves the selector's prompt text as it was.
        items.performItemClick(null, 2, 2);
        assertEquals(prompt, chosen.getText().toString());
        // Clicking entry 3 replaces the popup's contents with two entries instead of choosing a
        // document. Entry 1 of those is then chosen, and its upload lands as type 12, page 1.
        items.performItemClick(null, 3, 3);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 1, 1);
        assertEquals("کارشناسی", chosen.getText().toString());
        AppDriver.idle(200);

        pickAndCrop(upload, pages.getChildAt(0).findViewById(R.id.btnAddImage));
        AppDriver.idle(3000);
        assertNotNull(store.documentPage(id, 12, 1));
        // A successful upload sets RESULT_OK on the upload screen for whoever started it.
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // the page shows as uploaded (its picture fetched with the bearer), and the next one is offered
        assertEquals(2, pages.getChildCount());
        // The uploaded row drops its add button, and a second row appears for the next page.
        assertNull(pages.getChildAt(0).findViewById(R.id.btnAddImage));
        assertTrue(((ImageView) pages.getChildAt(0).findViewById(R.id.imgItem)).getDrawable() instanceof BitmapDrawable);
        pages.getChildAt(1).findViewById(R.id.rootLayout).performClick();
        AppDriver.idle(200);
        // Tapping the next row's root enables its add button, so pages are offered one at a time.
        assertTrue(pages.getChildAt(1).findViewById(R.id.btnAddImage).isEnabled());
    }

    @Test
    public void pageActionsViewReplaceDownloadAndRemove() throws Exception {
        long id = AppDriver.signIn("09127720004");
        store.putDocumentPage(id, 1, 1, jpeg());
        withCameraApp();
        String type = "{\"type\":1,\"name\":\"nationalCard\",\"nameFa\":\"کارت ملی\",\"pageCount\":2}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserDocActivity.class).putExtra("user_doc",
                "[{\"page\":2,\"documentType\":" + type + ",\"uploaded\":false},{\"page\":1,\"documentType\":" + type + ",\"uploaded\":true}]");
        UserDocActivity doc = AppDriver.launch(UserDocActivity.class, intent);
        AppDriver.idle(3000);

        LinearLayout pages = doc.findViewById(R.id.layoutContent);
        assertEquals(2, pages.getChildCount());
        View first = pages.getChildAt(0), second = pages.getChildAt(1);
        assertTrue(store.requests().contains("GET /files/doc/" + id + "/1/1"));
        assertTrue(((ImageView) first.findViewById(R.id.imgContent)).getDrawable() instanceof BitmapDrawable);

        // replace page 2: a picture over the size limit is refused with the 4 MB message, a small one is taken
        store.setMaxUploadBytes(100);
        try {
            pickAndCrop(doc, second.findViewById(R.id.fab));
            AppDriver.idle(2000);
        } finally {
            store.setMaxUploadBytes(4L << 20); // data.json's maxUploadBytes
        }
        // The refusal is shown inside page 2's own view as its message text, not as a toast.
        assertEquals("حجم عکس باید کمتر از ۴ مگابایت باشد", ((TextView) second.findViewById(R.id.txtMessage)).getText().toString());
        assertNull(store.documentPage(id, 1, 2));
        pickAndCrop(doc, second.findViewById(R.id.fab));
        // With the limit back at 4L << 20 (4,194,304 bytes), the same pick is accepted; the longer
        // idle covers upload and reload.
        AppDriver.idle(6000);
        assertNotNull(store.documentPage(id, 1, 2));
        assertEquals(View.VISIBLE, second.findViewById(R.id.imgRemovePhoto).getVisibility());

        // download page 1 with the bearer
        first.findViewById(R.id.imgDownloadPhoto).performClick();
        AppDriver.idle(1000);
        DownloadManager downloads = (DownloadManager) doc.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one download is queued, for page 1's file path.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        Cursor queued = downloads.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertTrue(request.getUri().toString().endsWith("/files/doc/" + id + "/1/1"));
        // The download request carries the same access token as the API calls, sent as an
        // Authorization Bearer header.
        assertTrue(request.getRequestHeaders().toString(), request.getRequestHeaders().contains(
                Pair.create("Authorization", "Bearer " + TokenStore.getInstance(App.contextSupplier).getAccessToken())));

        // remove page 1
        first.findViewById(R.id.imgRemovePhoto).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1000);
        assertNull(store.documentPage(id, 1, 1));
        assertTrue(ShadowToast.showedToast(doc.getString(R.string.common_photo_removed_successfully)));
        // After removal the remove button is hidden but still takes up its space (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, first.findViewById(R.id.imgRemovePhoto).getVisibility());
    }

    @Test
    public void uploadRefusedPutsThePageBackToReady() throws Exception {
        long id = AppDriver.signIn("09127720005");
        withCameraApp();
        // A single document type 3 with one page not uploaded, passed directly so the test does
        // not go through the wallet list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadDocActivity.class).putExtra("walletItems",
                "[{\"type\":3,\"name\":\"personalPhoto\",\"nameFa\":\"عکس پرسنلی\",\"pageCount\":1,\"pages\":[{\"page\":1,"
                        + "\"documentType\":{\"type\":3,\"name\":\"personalPhoto\",\"nameFa\":\"عکس پرسنلی\",\"pageCount\":1},\"uploaded\":false}]}]");
        UploadDocActivity upload = AppDriver.launch(UploadDocActivity.class, intent);
        chooseDocument(upload, 0);
        AppDriver.idle(200);
        RecyclerView pages = upload.findViewById(R.id.recyclerView);
        store.setMaxUploadBytes(100);
        try {
            pickAndCrop(upload, pages.getChildAt(0).findViewById(R.id.btnAddImage));
            AppDriver.idle(2000);
        } finally {
            store.setMaxUploadBytes(4L << 20); // data.json's maxUploadBytes
        }
        assertNull(store.documentPage(id, 3, 1));
        // The server's refusal message reaches the user as a toast, shown by the upload screen.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Maximum upload size exceeded"));
        // The page returns to its ready state: add button shown and progress hidden.
        assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById(R.id.btnAddImage).getVisibility());
        assertEquals(View.GONE, pages.getChildAt(0).findViewById(R.id.layoutProgressBar).getVisibility());
        // The result code stays 0 (RESULT_CANCELED) because nothing was uploaded.
        assertEquals(0, shadowOf(upload).getResultCode());
    }

    @Test
    public void choosingAnotherDocumentWhileAnUploadRunsLeavesItsPageReady() throws Exception {
        long id = AppDriver.signIn("09127720007");
        withCameraApp();
        String photo = "\"type\":3,\"name\":\"personalPhoto\",\"nameFa\":\"عکس پرسنلی\",\"pageCount\":1";
        String card = "\"type\":1,\"name\":\"nationalCard\",\"nameFa\":\"کارت ملی\",\"pageCount\":2";
        String cardPage = "\"documentType\":{" + card + "},\"uploaded\":false}";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadDocActivity.class).putExtra("walletItems",
                "[{" + photo + ",\"pages\":[{\"page\":1,\"documentType\":{" + photo + "},\"uploaded\":false}]},"
                        + "{" + card + ",\"pages\":[{\"page\":1," + cardPage + ",{\"page\":2," + cardPage + "]}]");
        UploadDocActivity upload = AppDriver.launch(UploadDocActivity.class, intent);
        chooseDocument(upload, 0);
        AppDriver.idle(200);
        RecyclerView pages = upload.findViewById(R.id.recyclerView);
        // No idle here, so the photo's upload is still waiting for an answer when the next
        // document is chosen.
        pickAndCrop(upload, pages.getChildAt(0).findViewById(R.id.btnAddImage));

        // before the photo's upload answers, the card is chosen and its first page picked
        chooseDocument(upload, 1);
        // Choosing the card swaps the list's rows. Measuring and laying out by hand puts the
        // card's first row in place at child 0 before its add button is clicked.
        pages.measure(0, 0);
        pages.layout(0, 0, 480, 2000);
        pages.getChildAt(0).findViewById(R.id.btnAddImage).performClick();
        AppDriver.idle(3000);
        // The photo's upload still completes on the server even though another document is now
        // shown.
        assertNotNull(store.documentPage(id, 3, 1));
        // The finished photo upload is not applied to the card's first row: that row keeps its add
        // button, and no second row is offered.
        assertNotNull(pages.getChildAt(0).findViewById(R.id.btnAddImage));
        assertEquals(1, pages.getChildCount());
    }

    @Test
    public void pageViewGivenAnotherPageBeforeTheLinkArrivesKeepsTheLinkOffIt() throws Exception {
        long id = AppDriver.signIn("09127720008");
        store.putDocumentPage(id, 1, 1, jpeg());
        String type = "{\"type\":1,\"name\":\"nationalCard\",\"nameFa\":\"کارت ملی\",\"pageCount\":2}";
        UserDocActivity doc = AppDriver.launch(UserDocActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserDocActivity.class)
                .putExtra("user_doc", "[{\"page\":2,\"documentType\":" + type + ",\"uploaded\":false}]"));
        AppDriver.idle(1000);
        WalletPhotoUploadView view = (WalletPhotoUploadView) ((LinearLayout) doc.findViewById(R.id.layoutContent)).getChildAt(0);
        // The view was built for page 2. Page 1 is then set and immediately replaced by page 2, so
        // any link lookup for page 1 is still pending when the view moves on.
        WalletItemPage second = view.getWalletItemPage();
        WalletItemPage first = WalletItemPage.builder().page(1).documentType(second.getDocumentType()).uploaded(true).build();
        view.setWalletItemPage(first);
        view.setWalletItemPage(second);
        // the first page's link goes to the first page; the view, now on the second, loads nothing from it
        AppDriver.until(() -> first.getImageUrl() != null || second.getImageUrl() != null);
        // Page 2 never gets a link, and page 1's image is never fetched into the view that now
        // shows page 2.
        assertNull(second.getImageUrl());
        assertFalse(store.requests().contains("GET /files/doc/" + id + "/1/1"));
    }

    @Test
    public void uploadProgressCountsEveryByteUpTo100() throws Exception {
        List<Integer> percents = new ArrayList<>();
        // A 20000-byte body whose listener records every percent it reports.
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(new byte[20000], MediaType.parse("image/*")),
                (percent, written, length) -> percents.add(percent));
        Buffer sent = new Buffer();
        body.writeTo(sent);
        assertEquals(20000, sent.size());
        // More than one report, with the first below 100, shows progress is reported in parts as
        // bytes are written rather than once at the end.
        assertTrue(percents.toString(), percents.size() > 1 && percents.get(0) < 100);
        // The last report is exactly 100 once all 20000 bytes are written.
        assertEquals(100, (int) percents.get(percents.size() - 1));
    }

    /** Taps the control, agrees to the permission prompts, picks a picture and crops it, as the user and the system would. */
    private void pickAndCrop(Activity activity, View control) throws Exception {
        // Delivers a real touch rather than performClick, so the control must be laid out, visible
        // and hit at its center.
        tap(activity, control);
        AppDriver.idle(500);
        // Remembers the permission request already granted, so the same request is not answered
        // twice when a dialog round brings no new one.
        Object handled = null;
        Intent chooser;
        // Each round accepts the latest dialog's positive button. If that produced a new
        // permission request, the round grants it and passes PERMISSION_GRANTED back to the
        // activity. This repeats until a non-permission activity starts; more than three rounds
        // fails the test.
        for (int i = 0; (chooser = nextNotPermission()) == null; i++) {
            assertTrue("no picker after the prompts", i < 3);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppDriver.idle(100);
            ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
            if (asked != null && asked != handled) {
                handled = asked;
                shadowOf(activity.getApplication()).grantPermissions(asked.requestedPermissions);
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            }
        }
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the camera app writes through a content URI, not a path in this app's folder
        assertEquals("content", ((Uri) chooser.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg());
        // The chooser returns a real JPEG file as its data URI, as a gallery pick would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = AppDriver.nextStarted(1000);
        // A picked image must lead on to the uCrop screen before any upload.
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        File cropped = new File(activity.getCacheDir(), "cropped.jpg");
        Files.write(cropped.toPath(), jpeg());
        // uCrop's result hands back a second JPEG through EXTRA_OUTPUT_URI, and the activity takes
        // its upload from that.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(cropped)));
    }

    /** A finger's tap on the middle of the view (scrolled into sight), through the window as the touch screen delivers it. */
    private static void tap(Activity activity, View view) {
        // Asks the parents to scroll the whole view into sight immediately (the true flag), so the
        // computed point lands on the view.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Center in window coordinates: a view at (10, 100) sized 200×50 is tapped at x = 110, y =
        // 125.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, form a click for the view under the finger.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The next activity started, past the system's permission prompts (answered in pickAndCrop). */
    private static Intent nextNotPermission() {
        // Waits up to 200 ms for the first start. Each permission request found is skipped without
        // further waiting, and the first other start, or null, is returned.
        Intent next = AppDriver.nextStarted(200);
        while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            next = AppDriver.nextStarted(0);
        }
        return next;
    }

    /** A camera app is installed, so the picker offers taking a picture. */
    /** Opens the document selector and picks the item at index. */
    private static void chooseDocument(UploadDocActivity upload, int index) {
        // Opens the selector's popup, whose content view is a ListView, and clicks the entry using
        // the index for both position and id.
        upload.findViewById(R.id.layoutWalletItemSelector).performClick();
        ((ListView) shadowOf(upload.getApplication()).getLatestPopupWindow().getContentView()).performItemClick(null, index, index);
    }

    private static void withCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers one activity that resolves ACTION_IMAGE_CAPTURE, so any lookup of a capture
        // intent finds an app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    private WalletActivity openWallet() throws Exception {
        // Adds a camera and the camera feature before home starts, so home's setup finds a device
        // camera.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        HomeActivity home = AppDriver.launch(HomeActivity.class, new Intent());
        AppDriver.idle(500);
        // Opens the wallet through home's wallet item, which also checks that this item leads to
        // WalletActivity.
        home.findViewById(R.id.layoutItemWallet).performClick();
        Intent next = AppDriver.nextStarted(1000);
        assertEquals(WalletActivity.class.getName(), next.getComponent().getClassName());
        WalletActivity wallet = (WalletActivity) AppDriver.follow(next);
        // Gives the wallet time to load its list from the backend before tests count rows.
        AppDriver.idle(1000);
        return wallet;
    }

    private static String title(RecyclerView list, int index) {
        return ((TextView) list.getChildAt(index).findViewById(R.id.txtTitle)).getText().toString();
    }

    /**
     * An 8×8 RGB image with all pixels zero, encoded as JPEG. It is small, yet decodes to a real
     * bitmap and exceeds the 100-byte test limit.
     */
    static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
