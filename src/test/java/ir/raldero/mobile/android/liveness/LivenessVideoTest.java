/*
 * Runs the liveness video screen end to end: help dialog, camera permission, a face held in the
 * frame, recording, upload and the check. A face must stay in the frame for about 2 s before the
 * recorder starts, and FaceCamera.record supplies the bytes that become the uploaded video. Once
 * the check passes, the result links are stored in the LivenessResultLinks prefs and the picture
 * screen opens; an OK result from that screen passes back to the video screen and then to Home. A
 * failed upload or check shows a dialog whose OK fetches a new upload link, and pausing during the
 * hold or the recording stops both.
 */
package ir.raldero.mobile.android.liveness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.PrefsUtil;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.take_liveness.select_liveness_picture_result.SelectLivenessPictureResultActivity;
import ir.raldero.mobile.android.view.take_liveness.take_video.TakeLivenessVideoMlkit;
import ir.raldero.mobile.android.view.take_picture.national_id_card.TakeNationalIdCardActivity;

@RunWith(RobolectricTestRunner.class)
public class LivenessVideoTest {
    /**
     * Fixed bytes that the test hands over as the recorded video and expects back on the server
     * byte for byte.
     */
    private static final byte[] VIDEO = "\0\0\0\030ftypmp42 recorded frames".getBytes();

    @Before
    public void setUp() {
        AppDriver.startBackend();
        FaceCamera.install();
    }

    @Test
    public void verifyCardRecordsAFaceHeldInFrameUploadsItAndOpensTheResults() throws Exception {
        long id = AppDriver.signIn("09127744001");
        Activity home = AppDriver.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.verifyUserCard).performClick();
        // Waits up to 2 s for the next activity start.
        Intent videoIntent = AppDriver.nextStarted(2000);
        assertEquals(TakeLivenessVideoMlkit.class.getName(), videoIntent.getComponent().getClassName());
        Activity video = AppDriver.follow(videoIntent);
        startDetection(video);
        // By the time detection starts, the upload link has been requested for this user.
        assertTrue(AppDriver.server().store().requests().contains("GET /link/liveness/" + id));
        File stale = new File(video.getCacheDir(), "livenessResult1");
        // A leftover result image, used to show that a new check clears old results.
        Files.write(stale.toPath(), new byte[]{1});

        TextView info = video.findViewById(R.id.txtInfo);
        FaceCamera.show(video, FaceCamera.far(video));
        String farPrompt = info.getText().toString();
        // 2.5 s with a far face, longer than the 2 s hold, still starts no recorder.
        AppDriver.idle(2500);
        assertNull("a face too far records nothing", FaceCamera.recorder(video));

        FaceCamera.show(video, FaceCamera.inFrame(video));
        assertNotEquals(farPrompt, info.getText().toString());
        // At 1.5 s into the hold there is no recorder yet and the capture button is hidden; after
        // 0.6 s more, 2.1 s in all, recording has begun and the button is back.
        AppDriver.idle(1500);
        assertNull(FaceCamera.recorder(video));
        assertEquals(View.GONE, video.findViewById(R.id.btnCapture).getVisibility());
        AppDriver.idle(600);
        assertEquals("held 2 s: recording", ShadowMediaRecorder.STATE_RECORDING, shadowOf(FaceCamera.recorder(video)).getState());
        assertEquals(new File(video.getCacheDir(), "liveness_video.mp4").getPath(), shadowOf(FaceCamera.recorder(video)).getOutputPath());
        assertEquals(View.VISIBLE, video.findViewById(R.id.btnCapture).getVisibility());
        // Supplies the recording's bytes; without this call the upload fails, as the retry test
        // shows.
        FaceCamera.record(video, VIDEO);
        // At 4 s into a recording of about 5 s nothing is uploaded yet; the upload, the check and
        // the result downloads then finish within the 10 s wait below.
        AppDriver.idle(4000);
        assertNull("still recording after 4 s", AppDriver.server().store().livenessVideo(id));

        Intent result = AppDriver.nextStarted(10000);
        assertEquals(SelectLivenessPictureResultActivity.class.getName(), result.getComponent().getClassName());
        assertArrayEquals(VIDEO, AppDriver.server().store().livenessVideo(id));
        assertTrue(AppDriver.server().store().requests().contains("GET /livenessCheck/" + id));
        SharedPreferences links = PrefsUtil.getPrefs(video, PrefsUtil.PrefsFile.LivenessResultLinks);
        for (int n = 1; n <= 3; n++) {
            // Keys link1..link3 hold the result URLs in order; for example, link2 ends in
            // /files/liveness/<id>/result/2.
            assertTrue(links.getString("link" + n, "").endsWith("/files/liveness/" + id + "/result/" + n));
            assertNotNull(AppDriver.server().store().livenessResult(id, n));
        }
        assertFalse("old result images are cleared", stale.exists());

        // the chosen picture's OK passes up: the video screen closes with OK, and Home opens the ID card
        shadowOf(video).receiveResult(result, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
        assertTrue(video.isFinishing());
        // Once Home gets OK for the video intent, it opens the national ID card screen next.
        shadowOf(home).receiveResult(videoIntent, Activity.RESULT_OK, null);
        assertEquals(TakeNationalIdCardActivity.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
    }

    @Test
    public void aFailedUploadOrCheckShowsTheRetryDialogWhichFetchesANewLink() throws Exception {
        long id = AppDriver.signIn("09127744002");
        Activity video = AppDriver.launch(TakeLivenessVideoMlkit.class, new Intent());
        startDetection(video);

        // the camera wrote nothing: the upload fails
        FaceCamera.show(video, FaceCamera.inFrame(video));
        // 7.5 s covers the 2 s hold, the recording of about 5 s and the failed upload.
        AppDriver.idle(7500);
        assertNull(AppDriver.server().store().livenessVideo(id));
        // The error dialog's OK has fetched a second link: one request came on opening and one on
        // the retry.
        retry(video, id, 2);

        // an empty video: the upload passes, the check fails
        FaceCamera.show(video, FaceCamera.inFrame(video));
        // After 2.1 s of hold the recorder runs, and it is then given empty content.
        AppDriver.idle(2100);
        FaceCamera.record(video, new byte[0]);
        AppDriver.idle(6000);
        assertArrayEquals(new byte[0], AppDriver.server().store().livenessVideo(id));
        assertTrue(AppDriver.server().store().requests().contains("GET /livenessCheck/" + id));
        retry(video, id, 3);
        // No result screen opens after either failure.
        assertNull(AppDriver.nextStarted(0));
    }

    @Test
    public void leavingDuringTheFillOrTheRecordingStopsThemAndAFaceHeldOnReturnStartsAgain() {
        long id = AppDriver.signIn("09127744009");
        ActivityController<TakeLivenessVideoMlkit> screen = Robolectric.buildActivity(TakeLivenessVideoMlkit.class, new Intent()).setup();
        Activity video = screen.get();
        AppDriver.idle(200);
        startDetection(video);
        FaceCamera.show(video, FaceCamera.inFrame(video));
        // The pause comes 1 s into the hold; the 1.5 s spent away would complete the 2 s hold if
        // the hold kept running.
        AppDriver.idle(1000);
        screen.pause();
        AppDriver.idle(1500);

        screen.resume();
        FaceCamera.show(video, FaceCamera.inFrame(video));
        // A face shown after return and held for 2.1 s starts recording.
        AppDriver.idle(2100);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(FaceCamera.recorder(video)).getState());
        screen.pause();
        // 5.5 s outlasts the recording, so an upload would have reached the server if the pause
        // had not stopped it.
        AppDriver.idle(5500);
        assertNull("nothing is uploaded after leaving", AppDriver.server().store().livenessVideo(id));
    }

    /** The help dialog shows; the camera permission is granted; the help is closed; the preview comes up. */
    private static void startDetection(Activity video) {
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue("the help dialog shows the first time", help.isShowing() && help.findViewById(R.id.btnOk) != null);
        // Permission is granted before OK is pressed, so the camera is allowed by the time the
        // help closes.
        FaceCamera.grant(video);
        help.findViewById(R.id.btnOk).performClick();
        FaceCamera.surfaceCreated(video.findViewById(R.id.cameraView));
        AppDriver.idle(100);
    }

    /**
     * linkRequests is the total number of link requests expected so far, counted over the whole
     * request log.
     */
    private static void retry(Activity video, long id, int linkRequests) {
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.findViewById(R.id.btnOk).performClick();
        AppDriver.idle(500);
        List<String> requests = AppDriver.server().store().requests();
        assertEquals(linkRequests, Collections.frequency(requests, "GET /link/liveness/" + id));
    }
}
