/*
 * Drives the selfie flow under Robolectric with PhotoCamera as the camera and AppDriver's backend.
 * It follows the photo from Profile through capture, preview and confirm to the cropped upload on
 * Profile and Home, then covers the upload size error and a cache file that can't be written. It
 * also checks the capture button, overlay frame and cropper on their own. The centre pixel is
 * compared with PhotoCamera.COLOR to show the camera's photo is what ends up shown.
 */
package ir.raldero.mobile.android.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ExecutorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.image.crop.ImageCropper;
import ir.raldero.mobile.android.util.image.crop.Size;
import ir.raldero.mobile.android.view.android.widget.camera.OverlayFrame;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.profile.ProfileActivity;
import ir.raldero.mobile.android.view.take_picture.user_face_picture.TakeSelfieActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelfieTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
        PhotoCamera.install();
    }

    @Test
    public void selfieFromProfileBecomesThePictureOnProfileAndHome() throws Exception {
        long id = AppDriver.signIn("09125550201");
        // Home is kept as a controller so it can be paused and stopped while Profile is in front,
        // and later brought back to check its picture.
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class, new Intent()).setup();
        AppDriver.idle(300);
        homeScreen.get().findViewById(R.id.layoutEditProfile).performClick();
        Intent profileIntent = NationalIdCardTest.nextScreen();
        homeScreen.pause().stop();
        ProfileActivity profile = (ProfileActivity) AppDriver.follow(profileIntent);

        TakeSelfieActivity selfie = openSelfie(profile);
        // The selfie screen's own intent is kept: it is the request the result is delivered for
        // later.
        Intent selfieIntent = selfie.getIntent();
        takeAndConfirm(selfie);

        byte[] uploaded = AppDriver.server().store().profilePicture(id);
        assertNotNull(uploaded);
        Bitmap picture = BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length);
        // the photo (landscape, tagged 270) turned upright, then cut to the overlay's frame scaled from the screen to the photo
        OverlayFrame overlay = selfie.findViewById(R.id.overlayFrame);
        RectF frame = overlay.getRectF();
        // Upright, the photo's width is the sensor frame's height, so frame widths scale by
        // lastPhotoHeight over the overlay's width and heights by lastPhotoWidth over its height;
        // a 400 px frame on a 1000 px overlay over a 640x480 preview gives 400 * 480 / 1000 = 192
        // px, within 1 px for rounding.
        assertEquals(frame.width() * PhotoCamera.lastPhotoHeight / overlay.getWidth(), picture.getWidth(), 1);
        assertEquals(frame.height() * PhotoCamera.lastPhotoWidth / overlay.getHeight(), picture.getHeight(), 1);
        assertRed(picture);
        // A successful upload shows the success toast and ends the screen with RESULT_OK.
        assertEquals(selfie.getString(R.string.common_successful_request), ShadowToast.getTextOfLatestToast());
        assertTrue(selfie.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selfie).getResultCode());

        // The selfie's result, intent included, is handed to Profile by hand, which then shows the
        // new picture.
        shadowOf(profile).receiveResult(selfieIntent, Activity.RESULT_OK, shadowOf(selfie).getResultIntent());
        AppDriver.idle(2000);
        assertRed(shown(profile.findViewById(R.id.imgProfilePicture)));

        profile.finish();
        // Home comes back through restart, start and resume and shows the uploaded picture too.
        homeScreen.restart().start().resume();
        AppDriver.idle(2000);
        assertRed(shown(homeScreen.get().findViewById(R.id.imgProfilePicture)));
    }

    @Test
    public void tooLargeSelfieShowsTheSizeError() throws Exception {
        long id = AppDriver.signIn("09125550202");
        ProfileActivity profile = AppDriver.launch(ProfileActivity.class, new Intent());
        TakeSelfieActivity selfie = openSelfie(profile);
        // A 100-byte limit refuses the upload; 4L << 20 restores 4 * 1,048,576 = 4,194,304 bytes.
        AppDriver.server().store().setMaxUploadBytes(100);
        try {
            takeAndConfirm(selfie);
        } finally {
            AppDriver.server().store().setMaxUploadBytes(4L << 20); // data.json's maxUploadBytes
        }
        assertEquals(selfie.getString(R.string.common_image_upload_size_error), ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.server().store().profilePicture(id));
        assertFalse(selfie.isFinishing());
    }

    @Test
    public void selfieThatCannotBeSavedIsNotUploadedAndTheClosedScreenStopsItsWorker() throws Exception {
        long id = AppDriver.signIn("09125550203");
        // Built as a controller so the screen can be destroyed at the end.
        ActivityController<TakeSelfieActivity> screen = Robolectric.buildActivity(TakeSelfieActivity.class, new Intent()).setup();
        AppDriver.idle(200);
        TakeSelfieActivity selfie = screen.get();
        AppDriver.screenshot(selfie, "selfie");
        NationalIdCardTest.capture(selfie);
        // the cache file the confirmed photo is written to can't be written (a folder stands there)
        File temp = new File(selfie.getCacheDir(), "temp");
        // delete only succeeds on an existing file, so this also checks the capture already wrote
        // it; the folder put in its place makes the write on confirm fail.
        assertTrue(temp.delete() && temp.mkdir());
        // The request count before confirming; it must not grow, so nothing is sent after the
        // failed write.
        int asked = AppDriver.server().store().requests().size();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        AppDriver.idle(2000);
        assertEquals(selfie.getString(R.string.common_failed_request_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(asked, AppDriver.server().store().requests().size());
        assertNull(AppDriver.server().store().profilePicture(id));

        screen.pause().stop().destroy();
        // executor is private, so reflection reads it to check that destroy shut it down.
        Field executor = TakeSelfieActivity.class.getDeclaredField("executor");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(selfie)).isShutdown());
    }

    @Test
    public void cancelledPressNewSizeAndBandedPhotoKeepButtonFrameAndCropTrue() throws Exception {
        AppDriver.signIn("09125550204");
        TakeSelfieActivity selfie = AppDriver.launch(TakeSelfieActivity.class, new Intent());
        AppDriver.screenshot(selfie, "selfie");
        // a press that a parent takes over (cancel) leaves the button drawn as it was
        View button = selfie.findViewById(R.id.captureButton);
        // A pixel at the button's horizontal middle, one twentieth of its height down, sampled
        // before the press.
        int idle = drawn(button).getPixel(button.getWidth() / 2, button.getHeight() / 20);
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // ACTION_CANCEL ends the press without a click, as when a parent intercepts the gesture.
        button.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(idle, drawn(button).getPixel(button.getWidth() / 2, button.getHeight() / 20));

        // laid out again at half its size, the overlay's frame is drawn (and cut) inside it
        OverlayFrame overlay = selfie.findViewById(R.id.overlayFrame);
        // layout gives the overlay half its width and height without a new measure; drawing it
        // then lets the frame follow that size.
        overlay.layout(0, 0, overlay.getWidth() / 2, overlay.getHeight() / 2);
        drawn(overlay);
        assertTrue(overlay.getRectF().right < overlay.getWidth() && overlay.getRectF().bottom < overlay.getHeight());

        // a 90x120 photo shown across a 90x160 preview between 20 px bands: its drawn area is the whole photo
        Bitmap cut = ImageCropper.cropBitmap(Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888),
                new Size(90, 160), new Size(90, 160), new RectF(0, 20, 90, 140));
        assertEquals(120, cut.getHeight());
    }

    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the view at its laid-out size into the bitmap, so pixels can be read without
        // a window.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Taps the picture on Profile, picks the camera option and follows to the selfie screen. */
    private static TakeSelfieActivity openSelfie(ProfileActivity profile) throws Exception {
        AppDriver.idle(1000);
        // Tapping the picture opens the options dialog; the idles let Profile load first and the
        // dialog show.
        profile.findViewById(R.id.imgProfilePicture).performClick();
        AppDriver.idle(1000);
        Dialog options = ShadowDialog.getLatestDialog();
        // The camera option is taken to be the first Button in the dialog's view tree.
        firstButton(options.getWindow().getDecorView()).performClick();
        Intent next = NationalIdCardTest.nextScreen();
        assertEquals(TakeSelfieActivity.class.getName(), next.getComponent().getClassName());
        return (TakeSelfieActivity) AppDriver.follow(next);
    }

    /** The screen is drawn (so the overlay frame has its place), a photo is taken, cropped, previewed and confirmed. */
    private static void takeAndConfirm(TakeSelfieActivity selfie) throws Exception {
        AppDriver.screenshot(selfie, "selfie");
        NationalIdCardTest.capture(selfie);
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.btnConfirm).performClick();
        AppDriver.idle(2000);
    }

    private static Button firstButton(View view) {
        // Depth-first in child order: the first Button met is returned, or null if the tree holds
        // none.
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button b = firstButton(((ViewGroup) view).getChildAt(i));
                if (b != null) return b;
            }
        }
        return null;
    }

    private static Bitmap shown(ImageView image) {
        Drawable d = image.getDrawable();
        // A LayerDrawable's top layer is the one drawn last, so the picture is read from there.
        if (d instanceof LayerDrawable) d = ((LayerDrawable) d).getDrawable(((LayerDrawable) d).getNumberOfLayers() - 1);
        assertTrue("a picture is shown: " + d, d instanceof BitmapDrawable);
        return ((BitmapDrawable) d).getBitmap();
    }

    private static void assertRed(Bitmap picture) {
        int c = picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2);
        // Red and green of the centre pixel must each be within 11 of COLOR, allowing for JPEG's
        // slight colour shifts; blue is not compared.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - Color.red(PhotoCamera.COLOR)) < 12
                && Math.abs(Color.green(c) - Color.green(PhotoCamera.COLOR)) < 12);
    }
}
