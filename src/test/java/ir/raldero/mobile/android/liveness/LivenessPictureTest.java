/*
 * Covers the screen that offers three liveness result pictures and submits the chosen one as the
 * profile picture. Each test signs a phone number in and seeds cache state first: the first test
 * uploads and checks a video through the API client, and the second writes one cached image and
 * only two links. A picture is read from its cache file livenessResult1..3 when present and is
 * otherwise fetched from its saved link; a failed load shows a refresh drawable. Confirming goes
 * through a dialog, which then either opens the pose check or, when the server rejects the choice,
 * shows a toast and stays.
 */
package ir.raldero.mobile.android.liveness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import app.network.RetrofitClient;
import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.dto.LinkDto;
import ir.raldero.mobile.android.model.repository.liveness.LivenessApi;
import ir.raldero.mobile.android.model.repository.liveness.LivenessCacheRepo;
import ir.raldero.mobile.android.util.MultipartUtil;
import ir.raldero.mobile.android.view.take_liveness.pose_detection.PoseDetectionActivity;
import ir.raldero.mobile.android.view.take_liveness.select_liveness_picture_result.SelectLivenessPictureResultActivity;

@RunWith(RobolectricTestRunner.class)
public class LivenessPictureTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.startBackend();
    }

    @Test
    public void theChosenResultBecomesTheProfilePictureAndThePoseCheckFollows() throws Exception {
        long id = AppDriver.signIn("09127744004");
        checkedVideo(id);
        // A one-byte cached profile picture, so the submit can be seen to delete it.
        File profileCache = new File(context.getCacheDir(), "profilePicture");
        Files.write(profileCache.toPath(), new byte[]{1});

        Activity select = AppDriver.launch(SelectLivenessPictureResultActivity.class, new Intent());
        // Two seconds of idling lets all three picture loads finish.
        AppDriver.idle(2000);
        for (int n = 1; n <= 3; n++) {
            assertTrue("picture " + n + " is shown", picture(select, n).isActivated());
            // Each cache file holds exactly the server's result bytes, so fetched pictures are
            // written through to the cache.
            assertArrayEquals(AppDriver.server().store().livenessResult(id, n), Files.readAllBytes(new File(context.getCacheDir(), "livenessResult" + n).toPath()));
        }
        // Picture 1 is selected by default; choosing picture 3 moves the overlay from 1 to 3.
        select.findViewById(R.id.imageSelection3).performClick();
        AppDriver.idle(500);
        assertEquals(View.VISIBLE, select.findViewById(R.id.overlaySelection3).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.overlaySelection1).getVisibility());

        select.findViewById(R.id.btnConfirm).performClick();
        // The confirm button only opens a dialog, and its OK performs the submit.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent pose = AppDriver.nextStarted(3000);
        assertEquals(PoseDetectionActivity.class.getName(), pose.getComponent().getClassName());
        // After the submit, the server's profile picture is result 3's bytes.
        assertArrayEquals(AppDriver.server().store().livenessResult(id, 3), AppDriver.server().store().profilePicture(id));
        assertFalse("the cached profile picture is cleared", profileCache.exists());

        // The pose check's OK is passed on as this screen's own result, and the screen finishes.
        shadowOf(select).receiveResult(pose, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertTrue(select.isFinishing());
    }

    @Test
    public void picturesComeFromTheCacheElseTheLinkAndAFailureOffersARetake() throws Exception {
        long id = AppDriver.signIn("09127744005");
        // Only picture 1 is cached, and it is stored as real PNG bytes.
        Files.write(new File(context.getCacheDir(), "livenessResult1").toPath(), png());
        String files = AppDriver.server().baseUrl() + "files/liveness/" + id + "/result/";
        // There are links for pictures 1 and 2 only, and no video was checked for this user, so
        // the server holds no result behind either link.
        new LivenessCacheRepo(() -> context).saveLinks(new LinkDto[]{new LinkDto(files + 1), new LinkDto(files + 2)});

        Activity select = AppDriver.launch(SelectLivenessPictureResultActivity.class, new Intent());
        AppDriver.idle(2000);
        assertTrue("picture 1 comes from the cache", picture(select, 1).isActivated());
        List<String> requests = AppDriver.server().store().requests();
        // A cached picture makes no request for its link.
        assertFalse(requests.contains("GET /files/liveness/" + id + "/result/1"));
        assertTrue(requests.contains("GET /files/liveness/" + id + "/result/2"));
        // Picture 2's fetch fails and picture 3 has no link, so both show the refresh icon.
        for (int n = 2; n <= 3; n++) {
            assertEquals("picture " + n + " offers a retake", R.drawable.ic_refresh, shadowOf(picture(select, n).getDrawable()).getCreatedFromResId());
        }

        // picture 1 was chosen; the server holds no such result: the submit fails with a toast
        select.findViewById(R.id.btnConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        AppDriver.idle(1000);
        assertEquals("liveness result not found", ShadowToast.getTextOfLatestToast());
        // nextStarted(0) returns null, so nothing was opened after the failure.
        assertNull(AppDriver.nextStarted(0));
    }

    private static ImageView picture(Activity select, int n) {
        return select.findViewById(n == 1 ? R.id.image1 : n == 2 ? R.id.image2 : R.id.image3);
    }

    /**
     * Encodes a 30x40 ARGB bitmap as PNG at quality 100, so the cache file holds a real image
     * rather than a single byte.
     */
    private static byte[] png() {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(30, 40, android.graphics.Bitmap.Config.ARGB_8888);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A video uploaded to the user's liveness link and checked, the result links cached as the video screen does. */
    private void checkedVideo(long id) throws Exception {
        File video = new File(context.getCacheDir(), "liveness_video.mp4");
        // The bytes are fixed and non-empty; the video test shows an empty upload failing the
        // check.
        Files.write(video.toPath(), "\0\0\0\030ftypmp42 recorded frames".getBytes());
        LivenessApi api = RetrofitClient.create().create(LivenessApi.class);
        // The upload goes to the link returned for this user, so the link is fetched before the
        // upload.
        String link = api.getLink(id).execute().body().getMessage().getLink();
        assertNotNull(api.uploadVideo(link, MultipartUtil.createImagePart(null, video)).execute().body());
        // The check's message is the list of result links, and they are saved in the order
        // returned.
        List<LinkDto> links = api.checkLiveness(id).execute().body().getMessage();
        new LivenessCacheRepo(() -> context).saveLinks(links.toArray(new LinkDto[0]));
    }
}
