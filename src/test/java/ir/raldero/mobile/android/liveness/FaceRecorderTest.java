/*
 * Checks the recording screen against the shadowed camera and media recorder. A face that is only
 * too far away starts nothing, while a face in the frame starts a MediaRecorder writing to
 * liveness_video.mp4 in the cache dir. The recording then ends on its own somewhere between 4.7
 * and 5.1 seconds, which shows as a toast, a released recorder and the recorder being dropped. The
 * second test drives the activity through its controller, so it can check that pausing
 * mid-recording cancels that timed end and that a face in the frame after resuming starts a fresh
 * recording.
 */
package ir.raldero.mobile.android.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.view.take_liveness.take_video_mlkit.LivenessActivityMlkit;

@RunWith(RobolectricTestRunner.class)
public class FaceRecorderTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
        FaceCamera.install();
    }

    @Test
    public void aFaceComingIntoTheFrameRecords5sThenToasts() {
        Activity recorder = AppDriver.launch(LivenessActivityMlkit.class, new Intent());
        FaceCamera.surfaceCreated(recorder.findViewById(R.id.cameraView));
        // With only a far face the recorder stays null.
        FaceCamera.show(recorder, FaceCamera.far(recorder));
        assertNull(FaceCamera.recorder(recorder));

        FaceCamera.show(recorder, FaceCamera.inFrame(recorder));
        MediaRecorder media = FaceCamera.recorder(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(media).getState());
        assertEquals(new File(recorder.getCacheDir(), "liveness_video.mp4").getPath(), shadowOf(media).getOutputPath());
        // At 4.7 s there is no toast yet; after 0.4 s more, 5.1 s in all, the finish toast has
        // shown, so the timed stop falls between the two.
        AppDriver.idle(4700);
        assertNull(ShadowToast.getTextOfLatestToast());
        AppDriver.idle(400);
        assertEquals("recording finished", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(media).getState());
        assertNull(FaceCamera.recorder(recorder));
    }

    @Test
    public void leavingWhileRecordingStopsTheTimerAndAFaceOnReturnRecordsAgain() {
        ActivityController<LivenessActivityMlkit> screen = Robolectric.buildActivity(LivenessActivityMlkit.class, new Intent()).setup();
        Activity recorder = screen.get();
        FaceCamera.surfaceCreated(recorder.findViewById(R.id.cameraView));
        FaceCamera.show(recorder, FaceCamera.far(recorder));
        FaceCamera.show(recorder, FaceCamera.inFrame(recorder));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(FaceCamera.recorder(recorder)).getState());
        screen.pause();
        // 5.5 s passes the roughly 5 s recording length, so a toast would have shown by now if the
        // pause had left the timer running.
        AppDriver.idle(5500);
        assertNull("no 'finished' after leaving", ShadowToast.getTextOfLatestToast());

        FaceCamera.install(); // the shadow camera took the preview turn as its mounting turn
        screen.resume();
        // Recording starts again at once on the in-frame face, with no far face shown first.
        FaceCamera.show(recorder, FaceCamera.inFrame(recorder));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(FaceCamera.recorder(recorder)).getState());
        AppDriver.idle(5100);
        assertEquals("recording finished", ShadowToast.getTextOfLatestToast());
    }
}
