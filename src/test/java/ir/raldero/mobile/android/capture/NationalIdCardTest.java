/*
 * Drives the national ID card flow under Robolectric with PhotoCamera as the camera and
 * AppDriver's backend, then reads the outcome back from the server's store, the dialogs and the
 * cached user. The first test goes from Home's verify button through capture, preview and details
 * to approval and Home's updated badge. The second calls the card screen's presenter directly to
 * step through each error status and the attempt counter. The third checks CameraOpener's
 * fallback. nextScreen and capture are shared with SelfieTest.
 */
package ir.raldero.mobile.android.capture;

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
import android.hardware.Camera;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import app.identity.presenter.NationalIdCardPresenter;
import ir.raldero.mobile.android.AppDriver;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.repository.user.UserCacheRepository;
import ir.raldero.mobile.android.model.service.DocumentVerificationService.ErrorType;
import ir.raldero.mobile.android.util.camera.select.CameraOpener;
import ir.raldero.mobile.android.view.android.widget.input_filed_view.ProfileStringInputFieldView;
import ir.raldero.mobile.android.view.home.HomeActivity;
import ir.raldero.mobile.android.view.take_picture.national_id_card.TakeNationalIdCardActivity;
import ir.raldero.mobile.android.view.take_picture.user_face_picture.TakeSelfieActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NationalIdCardTest {
    @Before
    public void setUp() {
        AppDriver.startBackend();
        // Both run before any screen opens, so the camera screens find two cameras and the CAMERA
        // permission already granted.
        PhotoCamera.install();
    }

    @Test
    public void cardAfterTheLivenessVideoIsCheckedApprovedAndShownOnHome() throws Exception {
        // signIn returns the user's id, the key for every store lookup and request path below.
        long id = AppDriver.signIn("09125550101");
        // The profile the server holds; the details dialog and the cached user are later checked
        // against these values.
        JsonObject held = new JsonObject();
        held.addProperty("name", "Sara");
        held.addProperty("family", "Karimi");
        held.addProperty("nationalCode", "0012345678");
        held.addProperty("birthDate", "1990-03-21T00:00:00");
        AppDriver.server().store().updateProfile(id, held);
        // With a profile picture on the server the card check can compare faces; without one it
        // answers 404 and the app turns to the selfie screen, as the second test shows.
        AppDriver.server().store().setProfilePicture(id, PhotoCamera.jpeg(60, 60));

        HomeActivity home = AppDriver.launch(HomeActivity.class, new Intent());
        home.findViewById(R.id.verifyUserCard).performClick();
        Intent liveness = AppDriver.nextStarted(2000);
        assertNotNull(liveness);
        // The liveness video is its own job (J8); its RESULT_OK stands in for it here.
        shadowOf(home).receiveResult(liveness, Activity.RESULT_OK, null);
        Intent cardIntent = AppDriver.nextStarted(2000);
        assertEquals(TakeNationalIdCardActivity.class.getName(), cardIntent.getComponent().getClassName());
        TakeNationalIdCardActivity card = (TakeNationalIdCardActivity) AppDriver.follow(cardIntent);

        capture(card);
        // the focus run succeeded, so no wait for a failed focus was shown
        assertFalse(ShadowDialog.getShownDialogs().contains(card.getLoadingDialog()));
        // the uploaded card comes back from the server and is previewed
        assertTrue(AppDriver.server().store().nationalCard(id).length > 0);
        // The latest dialog is the preview of the uploaded card; its confirm asks the server for
        // the card's details.
        Dialog preview = ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.btnConfirm).performClick();
        AppDriver.idle(1500);

        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        ProfileStringInputFieldView code = details.findViewById(R.id.txtNationalCode);
        assertEquals("0012345678", code.getValue());
        assertFalse(code.isEnabled());
        assertEquals("Karimi", ((ProfileStringInputFieldView) details.findViewById(R.id.txtLastName)).getValue());
        // The birth date is shown converted from the stored ISO timestamp into the slash-separated
        // form above.
        assertEquals("1369/01/01", ((ProfileStringInputFieldView) details.findViewById(R.id.txtBirthDate)).getValue());
        // Confirming the details sends the approval; the longer idle covers that request and the
        // cache update the next lines check.
        details.findViewById(R.id.btnConfirm).performClick();
        AppDriver.idle(2500);

        // The store records each request as method and path with its query, so the approval is
        // matched as an exact string.
        assertTrue(AppDriver.server().store().requests().contains("GET /users/" + id + "/approveExtractedData?approved=true"));
        assertTrue(AppDriver.server().store().isApproved(id));
        // A fresh UserCacheRepository reads what the app cached, so these checks see the profile
        // the app saved after approval.
        User cached = new UserCacheRepository(App.contextSupplier).getUser();
        assertTrue(cached.getProfile().isApproved());
        assertEquals("Sara", cached.getProfile().getName());
        assertEquals("0012345678", cached.getProfile().getNationalCode());
        assertNotNull(cached.getProfile().getBirthDay());
        assertTrue(card.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(card).getResultCode());

        // The card screen's RESULT_OK is delivered to Home by hand, as the liveness result was;
        // Home then shows the check and hides the verify prompt.
        shadowOf(home).receiveResult(cardIntent, Activity.RESULT_OK, null);
        AppDriver.idle(300);
        assertEquals(View.VISIBLE, home.findViewById(R.id.imgCheck).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.layoutVerifyUser).getVisibility());
    }

    @Test
    public void cardCheckErrorsFollowTheirStatus() throws Exception {
        // Each error status maps to its card-check ErrorType; a status with no mapping of its own,
        // such as 500, falls to UNKNOWN.
        assertEquals(ErrorType.CANT_DETECT_FACE, ErrorType.getErrorType(ResponseStatus.BAD_REQUEST));
        assertEquals(ErrorType.PROFILE_PICTURE_NOT_FOUND, ErrorType.getErrorType(ResponseStatus.NOT_FOUND));
        assertEquals(ErrorType.DIFFERENT_PROFILE_AND_NATIONAL_ID_CARD, ErrorType.getErrorType(ResponseStatus.NOT_ACCEPTABLE));
        assertEquals(ErrorType.CARD_SEND_FOR_VALIDATE_BY_OPERATOR, ErrorType.getErrorType(ResponseStatus.TOO_MANY_REQUEST));
        assertEquals(ErrorType.UNKNOWN, ErrorType.getErrorType(ResponseStatus.INTERNAL_SERVER_ERROR));

        AppDriver.signIn("09125550102");
        TakeNationalIdCardActivity card = AppDriver.launch(TakeNationalIdCardActivity.class, new Intent());
        // asks for the card details on this screen, as the preview's confirm does, with or without a card on the server
        NationalIdCardPresenter presenter = new NationalIdCardPresenter(card);

        // 400 (no card uploaded yet): the server's message with the retry button; retry keeps the screen
        presenter.fetchCardDetails(new byte[0]);
        AppDriver.idle(1500);
        Dialog status = ShadowDialog.getLatestDialog();
        assertEquals("no national card image was uploaded", ((TextView) status.findViewById(R.id.txtMessage)).getText().toString());
        TextView button = status.findViewById(R.id.btnRetake);
        assertEquals(card.getString(R.string.common_retry), button.getText().toString());
        // Each card check counts one attempt in the cached user: this first one makes 1.
        assertEquals(1, cachedAttempt());
        button.performClick();
        assertFalse(status.isShowing());
        assertFalse(card.isFinishing());

        // the card upload can't reach the server: the failure is shown with the retry button
        System.setProperty("api.base.url", "http://127.0.0.1:1/");
        // The base URL points at port 1 on the loopback address, where nothing normally listens,
        // so the upload fails to connect; the finally block puts the server's URL back for the
        // rest of this test and for later tests.
        try {
            presenter.uploadCard(new File(card.getCacheDir(), "temp"));
            AppDriver.idle(1500);
        } finally {
            System.setProperty("api.base.url", AppDriver.server().baseUrl());
        }
        assertTrue(status.isShowing());
        // The full class name is needed because the imported ErrorType is the card-check one.
        assertEquals(ir.raldero.mobile.android.common.ErrorType.CONNECTION_ERROR.getMessage(),
                ((TextView) status.findViewById(R.id.txtMessage)).getText().toString());
        button.performClick();

        // 404 (no profile picture): the selfie screen opens and the cached picture is dropped
        File cachedPicture = new File(card.getCacheDir(), "profilePicture");
        // A one-byte file at the cached picture's path, so its removal on the 404 can be checked.
        try (FileOutputStream out = new FileOutputStream(cachedPicture)) {
            out.write(1);
        }
        // This capture uploads a real card, so the details request now gets past the card check
        // and fails on the missing profile picture.
        capture(card);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Intent selfie = nextScreen();
        assertEquals(TakeSelfieActivity.class.getName(), selfie.getComponent().getClassName());
        assertFalse(cachedPicture.exists());
        assertEquals(2, cachedAttempt());

        // 429 once the attempts reach the limit (numTries 5): attempts set to the limit, the button closes the screen
        for (int i = 0; i < 3; i++) {
            // Three more checks, each counting one attempt, take the count from 2 to 5.
            presenter.fetchCardDetails(new byte[0]);
            AppDriver.idle(1000);
        }
        assertEquals(5, cachedAttempt());
        presenter.fetchCardDetails(new byte[0]);
        AppDriver.idle(1500);
        status = ShadowDialog.getLatestDialog();
        assertEquals("the card was sent to an operator for validation", ((TextView) status.findViewById(R.id.txtMessage)).getText().toString());
        button = status.findViewById(R.id.btnRetake);
        assertNotEquals(card.getString(R.string.common_retry), button.getText().toString());
        // The 429 leaves the count at the limit instead of raising it to 6.
        assertEquals(5, cachedAttempt());
        button.performClick();
        assertTrue(card.isFinishing());
        assertNull(shadowOf(card).getResultIntent());
    }

    @Test
    public void openerGivesNullForAMissingCameraAndNamesTheOneItFallsBackTo() {
        // Only ids 0 and 1 were installed, so id 2 has no camera and open gives null.
        assertNull(CameraOpener.open(2));
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The installed cameras are cleared and only a front one is added at id 0, so a request
        // for -1 falls back to it.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, front);
        assertEquals("Camera #0 : FRONT,0", CameraOpener.open(-1).toString());
    }

    /**
     * A new repository on each call, so the count is read from what the app last cached.
     */
    private static int cachedAttempt() {
        return new UserCacheRepository(App.contextSupplier).getUser().getAttempt();
    }

    /** The next screen started, past the permission requests that Robolectric records as started too. */
    static Intent nextScreen() {
        Intent next = AppDriver.nextStarted(2000);
        // Permission requests come through as intents with no component and are skipped; the loop
        // ends on a screen intent, or on null when nothing more is started.
        while (next != null && next.getComponent() == null) {
            next = AppDriver.nextStarted(2000);
        }
        return next;
    }

    /** Taps the capture button; the focus run, the photo and the upload then come in. */
    static void capture(Activity screen) {
        screen.findViewById(R.id.captureButton).performClick();
        AppDriver.idle(2000);
    }
}
