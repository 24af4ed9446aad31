/*
 * Drives FaceDetectorProcessor directly with synthetic frames built from face boxes, with no
 * activity around it. Each feed call turns one box, or null for an empty frame, into image bytes
 * and hands the same bytes to every processor passed in. The first test runs a face-state listener
 * and a detection listener side by side over one sequence of boxes, so both sets of reports can be
 * checked against the same frames. The second test runs a pose listener the same way. The shared
 * overlay is laid out at 320x330 before any frame, the size the class comment's frame coordinates
 * hold for, and the static recording flag set mid-test is cleared after each test.
 */
package ir.raldero.mobile.android.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.camera.facedetector.FaceDetectionListener;
import ir.raldero.mobile.android.camera.facedetector.FaceDetectorProcessor;
import ir.raldero.mobile.android.camera.facedetector.FaceStateListener;
import ir.raldero.mobile.android.camera.facedetector.FaceStateListener.FaceState;
import ir.raldero.mobile.android.camera.facedetector.PoseStateListener;
import ir.raldero.mobile.android.camera.facedetector.PoseStateListener.PoseState;
import ir.raldero.mobile.android.mlkit.component.GraphicOverlay;
import vision.util.FaceDetectorPrefs;

/**
 * The detection rules the liveness screens rest on. On a 320x330 overlay and a 480x640 upright
 * image the inner face frame is (111,175,368,496) and the outer one (37,58,443,613): a face is in
 * the frame when its top lies strictly between the frames' tops, its bottom between their bottoms,
 * and its sides inside the outer frame.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceDetectorProcessorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final GraphicOverlay overlay = new GraphicOverlay(context, null);

    @After
    public void tearDown() {
        // The recording flag is global prefs state, and while it is true frames are skipped, so
        // leaving it set would silence every later test's processor.
        FaceDetectorPrefs.setRecording(false);
    }

    @Test
    public void faceStateFollowsTheFaceBoxAgainstTheFrames() {
        overlay.layout(0, 0, 320, 330);
        List<FaceState> states = new ArrayList<>();
        List<FaceDetectionListener.Event> events = new ArrayList<>();
        // Only changes of state are reported: the 13 frames give 11 states, because the repeated
        // box and the frame fed while recording add none.
        FaceDetectorProcessor faces = new FaceDetectorProcessor(new FaceStateListener() {
            public void onFaceStateChanged(FaceState state) {
                states.add(state);
            }

            public void showInternalError(Throwable error) {
                throw new AssertionError(error);
            }
        }, FaceDetectorPrefs.createFaceDetectorOptions(context));
        // Events come only on entering the frame: the five expected events match the five changes
        // into IN_RECT, and the repeated in-frame box adds none.
        FaceDetectorProcessor detections = new FaceDetectorProcessor(new FaceDetectionListener() {
            public void onDetectionEvent(Event event) {
                events.add(event);
            }

            public void onError(Throwable throwable) {
                throw new AssertionError(throwable);
            }

            public Context getListenerContext() {
                return context;
            }
        }, FaceDetectorPrefs.createFaceDetectorOptions(context));

        // Top 120 lies between the tops 58 and 175, bottom 550 lies between the bottoms 496 and
        // 613, and sides 100 and 380 lie within 37..443, so this box is IN_RECT.
        Rect in = new Rect(100, 120, 380, 550);
        // Its top 250 is below the inner top 175, which would fail the frame rule, yet FAR is
        // expected rather than OUT_OF_RECT.
        Rect far = new Rect(190, 250, 290, 390);                   // small, in the middle
        feed(null, faces, detections);
        feed(in, faces, detections);
        feed(in, faces, detections);                                // unchanged: no new report
        feed(far, faces, detections);
        feed(in, faces, detections);
        // The top equals the inner top 175, and the bound is strict, so this box is OUT_OF_RECT.
        feed(new Rect(100, 175, 380, 550), faces, detections);      // top on the inner frame's top
        feed(in, faces, detections);
        // Left 30 is less than the outer frame's left 37.
        feed(new Rect(30, 120, 310, 550), faces, detections);       // left side past the outer frame
        feed(in, faces, detections);
        // Bottom 620 exceeds the outer frame's bottom 613.
        feed(new Rect(100, 120, 380, 620), faces, detections);      // bottom past the outer frame
        // A 20x20 box is expected to read as NO_FACE, not as FAR.
        feed(new Rect(230, 300, 250, 320), faces, detections);      // below the smallest face size
        FaceDetectorPrefs.setRecording(true);
        // This frame yields no state at all, so the last state stays NO_FACE and the next in-frame
        // box counts as a change.
        feed(far, faces, detections);                               // skipped while recording
        FaceDetectorPrefs.setRecording(false);
        feed(in, faces, detections);

        assertEquals(Arrays.asList(FaceState.NO_FACE, FaceState.IN_RECT, FaceState.FAR, FaceState.IN_RECT,
                FaceState.OUT_OF_RECT, FaceState.IN_RECT, FaceState.OUT_OF_RECT, FaceState.IN_RECT,
                FaceState.OUT_OF_RECT, FaceState.NO_FACE, FaceState.IN_RECT), states);
        assertEquals("one detection event each time the face comes into the frame", 5, events.size());
    }

    @Test
    public void headDirectionComesFromWhereTheFaceLiesAndTargetsAreDirections() {
        overlay.layout(0, 0, 320, 330);
        List<PoseState> poses = new ArrayList<>();
        FaceDetectorProcessor processor = new FaceDetectorProcessor(new PoseStateListener() {
            public void onPoseStateChanged(PoseState poseState) {
                poses.add(poseState);
            }

            public void onError(Throwable error) {
                throw new AssertionError(error);
            }
        }, FaceDetectorPrefs.createFaceDetectorOptions(context));

        // Box centres are (240,320) for straight, (110,325) for left, (380,325) for right,
        // (240,115) for up and (240,535) for down, so the direction follows where the box lies in
        // the image.
        feed(new Rect(160, 240, 320, 400), processor);
        feed(new Rect(20, 250, 200, 400), processor);
        feed(new Rect(300, 250, 460, 400), processor);
        feed(new Rect(160, 30, 320, 200), processor);
        feed(new Rect(160, 450, 320, 620), processor);
        // Its centre (265,355) sits 25 and 35 pixels off the straight box's centre.
        feed(new Rect(200, 290, 330, 420), processor);      // a small offset still counts as straight
        // An empty frame reports UNKNOWN.
        feed(null, processor);
        assertEquals(Arrays.asList(PoseState.STRAIGHT, PoseState.LEFT, PoseState.RIGHT, PoseState.UP, PoseState.DOWN,
                PoseState.STRAIGHT, PoseState.UNKNOWN), poses);

        List<PoseState> directions = Arrays.asList(PoseState.LEFT, PoseState.RIGHT, PoseState.UP, PoseState.DOWN);
        // Forty draws only sample getRandomState; each draw must be one of the four directions,
        // never STRAIGHT or UNKNOWN.
        for (int i = 0; i < 40; i++) {
            assertTrue(directions.contains(PoseState.getRandomState()));
        }
    }

    /**
     * The frame is built once and shared, so every processor in a call sees identical bytes. The
     * app is idled once, after all the processors have the frame.
     */
    private void feed(Rect face, FaceDetectorProcessor... processors) {
        byte[] frame = FaceCamera.frame(face);
        for (FaceDetectorProcessor p : processors) {
            p.process(frame, FaceCamera.WIDTH, FaceCamera.HEIGHT, FaceCamera.ORIENTATION, overlay);
        }
        AppDriver.idle(0);
    }
}
