/*
 * Tests the pose check screen, which asks for a head direction and passes once the face is held
 * that way for 3 s. TURNED holds face boxes the detector reads as each direction. The asked helper
 * first shows a straight face and then parses the prompt for the requested direction, which can
 * differ between rounds. While the right direction is held, a beep plays every 500 ms from the
 * presenter's SoundPool, reached by reflection, and a progress bar fills; any other direction
 * resets both. The screen sets the music stream to half volume and restores it on destroy, and a
 * camera that fails on resume shows an error that closes the screen.
 */
package ir.raldero.mobile.android.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.util.EnumMap;
import java.util.Map;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.camera.facedetector.PoseStateListener.PoseState;
import ir.raldero.mobile.android.view.take_liveness.pose_detection.PoseDetectionActivity;

@RunWith(RobolectricTestRunner.class)
public class PoseDetectionTest {
    /** Faces in the upright image whose head the detector reads as turned each way. */
    private static final Map<PoseState, Rect> TURNED = new EnumMap<>(PoseState.class);

    static {
        // These are the same boxes as in the processor test, with centres (240,320), (110,325),
        // (380,325), (240,115) and (240,535) in the upright image.
        TURNED.put(PoseState.STRAIGHT, new Rect(160, 240, 320, 400));
        TURNED.put(PoseState.LEFT, new Rect(20, 250, 200, 400));
        TURNED.put(PoseState.RIGHT, new Rect(300, 250, 460, 400));
        TURNED.put(PoseState.UP, new Rect(160, 30, 320, 200));
        TURNED.put(PoseState.DOWN, new Rect(160, 450, 320, 620));
    }

    @Before
    public void setUp() {
        AppDriver.startBackend();
        FaceCamera.install();
    }

    @Test
    public void holdingTheAskedDirectionFor3sBeepsAndPassesWhileAnotherDirectionStartsOver() {
        AppDriver.signIn("09127744003");
        Activity pose = AppDriver.launch(PoseDetectionActivity.class, new Intent());
        FaceCamera.surfaceCreated(pose.findViewById(R.id.cameraView));
        AudioManager audio = (AudioManager) pose.getSystemService(Context.AUDIO_SERVICE);
        // The volume is half the music stream's maximum, rounded: a maximum of 15 would give
        // round(7.5) = 8.
        assertEquals(Math.round(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.5f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        SoundPool sounds = (SoundPool) FaceCamera.field(FaceCamera.field(pose, "presenter"), "soundPool");
        ProgressBar progress = pose.findViewById(R.id.progressFaceDetection);

        PoseState target = asked(pose);
        FaceCamera.show(pose, TURNED.get(target));
        // 1150 ms at one beep per 500 ms gives three beeps and a part-filled bar.
        AppDriver.idle(1150);
        assertEquals("a beep each 500 ms", 3, shadowOf(sounds).getResourcePlaybacks(R.raw.beep).size());
        assertTrue(progress.getProgress() > 20);

        // This picks UP unless UP was asked, and DOWN if it was, so the face is always turned a
        // different way from the target.
        FaceCamera.show(pose, TURNED.get(target == PoseState.UP ? PoseState.DOWN : PoseState.UP));
        assertEquals(0, progress.getProgress());
        // A full 3 s facing the wrong way neither finishes the screen nor adds beeps.
        AppDriver.idle(3000);
        assertFalse("turning away starts over", pose.isFinishing());
        assertEquals(3, shadowOf(sounds).getResourcePlaybacks(R.raw.beep).size());

        // The prompt is read again, since it may now ask for another direction.
        target = asked(pose);
        FaceCamera.show(pose, TURNED.get(target));
        // 2.8 s falls short of the 3 s hold, and with 0.4 s more, 3.2 s in all, the hold is
        // complete.
        AppDriver.idle(2800);
        assertFalse(pose.isFinishing());
        AppDriver.idle(400);
        assertTrue(pose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pose).getResultCode());
        // The 3 s hold adds at least six beeps on top of the first three.
        assertTrue(shadowOf(sounds).getResourcePlaybacks(R.raw.beep).size() >= 3 + 6);
    }

    @Test
    public void leavingDuringAHoldStopsItAndTheHoldStartsAgainOnReturn() {
        AppDriver.signIn("09127744007");
        ActivityController<PoseDetectionActivity> screen = Robolectric.buildActivity(PoseDetectionActivity.class, new Intent()).setup();
        Activity pose = screen.get();
        FaceCamera.surfaceCreated(pose.findViewById(R.id.cameraView));
        FaceCamera.show(pose, TURNED.get(asked(pose)));
        // 1 s into the hold, then 2.5 s away makes more than 3 s in total, yet nothing passes
        // because the pause stopped the hold.
        AppDriver.idle(1000);
        screen.pause();
        AppDriver.idle(2500);
        assertFalse("no pass while away", pose.isFinishing());

        FaceCamera.install(); // the shadow camera took the preview turn as its mounting turn
        screen.resume();
        FaceCamera.show(pose, TURNED.get(asked(pose)));
        // After return, a full hold of 3.2 s finishes the screen.
        AppDriver.idle(3200);
        assertTrue(pose.isFinishing());
    }

    @Test
    public void aCameraThatFailsOnReturnShowsTheErrorAndClosingFreesTheBeepsAndTheVolume() {
        AppDriver.signIn("09127744008");
        ActivityController<PoseDetectionActivity> screen = Robolectric.buildActivity(PoseDetectionActivity.class, new Intent());
        Activity pose = screen.get();
        AudioManager audio = (AudioManager) pose.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is set before setup, so the screen's change on creation can be seen undone on
        // destroy.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        screen.setup();
        FaceCamera.surfaceCreated(pose.findViewById(R.id.cameraView));
        // The presenter object is kept so its field can still be read after the activity is
        // destroyed.
        Object beeps = FaceCamera.field(pose, "presenter");
        screen.pause();
        // With the camera info cleared, the camera cannot open on resume.
        ShadowCamera.clearCameraInfo(); // the camera is gone on return
        screen.resume();
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue("the camera failing to start is shown", error != null && error.isShowing());
        error.findViewById(R.id.btnOk).performClick();
        assertTrue(pose.isFinishing());

        screen.stop().destroy();
        // After destroy, the presenter's soundPool field is null.
        assertNull("the sound pool is released", FaceCamera.field(beeps, "soundPool"));
        assertEquals("the music volume is set back", 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Looks straight at the camera and reads which direction the screen asks for. */
    private static PoseState asked(Activity pose) {
        FaceCamera.show(pose, TURNED.get(PoseState.STRAIGHT));
        // The prompt is read only after the straight face has been shown.
        String text = ((TextView) pose.findViewById(R.id.txtInfo)).getText().toString();
        String[] words = {"چپ", "راست", "بالا", "پایین"};
        PoseState[] directions = {PoseState.LEFT, PoseState.RIGHT, PoseState.UP, PoseState.DOWN};
        // words[i] pairs with directions[i]; the prompt must contain the full phrase built around
        // the word, and otherwise the next word is tried.
        for (int i = 0; i < words.length; i++) {
            if (text.contains("به سمت " + words[i] + " نگهدارید")) {
                return directions[i];
            }
        }
        // No phrase matched, so the prompt asked for no direction.
        throw new AssertionError("no direction asked: " + text);
    }
}
