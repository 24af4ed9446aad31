/*
 * Drives the national ID card flow. uploadCard sends the image file as multipart form data, and on
 * success downloadCard fetches the stored image by the returned name and shows it as a preview.
 * fetchCardDetails asks for the recognised card fields and shows them with the image for
 * confirmation. approveAndSaveProfile then marks the card approved, turns its Persian dates into
 * Timestamps, writes the fields into the cached profile and closes the screen after a delay. A
 * missing-profile-picture error sends the user to the selfie screen instead of showing a message.
 */
package app.identity.presenter;

import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Profile;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.entity.VerifiedNationalIdCard;
import ir.raldero.mobile.android.model.service.DocumentVerificationService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.take_picture.national_id_card.NationalIdCardView;

import java.io.File;
import java.sql.Timestamp;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class NationalIdCardPresenter {

    private final NationalIdCardView view;
    private final DocumentVerificationService documentVerificationService;
    private final UserService userService;

    public NationalIdCardPresenter(NationalIdCardView view) {
        this.view = view;
        documentVerificationService = new DocumentVerificationService(view);
        userService = new UserService(view);
    }

    /**
     * Called only from uploadCard's success handler. The downloaded bytes go to showImagePreview
     * through runOnMainThread. onStart and onFinish are empty, so the download shows no status of
     * its own.
     */
    private void downloadCard(String imageName) {
        documentVerificationService.downloadNationalIdCard(imageName, new ServiceCallback<byte[]>() {
            @Override
            public void onSuccessful(final byte[] data) {
                view.runOnMainThread(() -> showCard(data));
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onError(Response<String> response, ResponseStatus responseStatus) {
                view.showError(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType error) {
                view.showError(error.getMessage());
            }

            private void showCard(final byte[] data) {
                view.showImagePreview(data);
            }
        });
    }

    /**
     * imageBytes is not sent: the request carries only the user id. The bytes are kept so the
     * confirmation can show them beside the returned card.
     */
    public void fetchCardDetails(final byte[] imageBytes) {
        documentVerificationService.getNationalIdCardDetails(userService.getUserId(), new ServiceCallback<VerifiedNationalIdCard>() {

            @Override
            public void onStart() {
                // onFinish does nothing, so this loading status stays until a result handler shows
                // a confirmation, failure or error.
                view.showStatus("در حال پردازش", NationalIdCardView.Status.loading);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccessful(VerifiedNationalIdCard card) {
                view.runOnMainThread(() -> showVerifiedCard(imageBytes, card));
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                // Maps the response status to a document-verification error type, so specific
                // rejections get their own handling below.
                DocumentVerificationService.ErrorType errorType = DocumentVerificationService.ErrorType.getErrorType(error);

                // The selfie screen is opened instead of the failure message.
                if (errorType == DocumentVerificationService.ErrorType.PROFILE_PICTURE_NOT_FOUND)
                    view.runOnMainThread(() -> notifyProfilePictureMissing());
                else {
                    String buttonMessage = null;
                    // When the card was sent to an operator for validation, the failure gets a
                    // button label and the screen is made closeable. For any other error
                    // buttonMessage stays null.
                    if(errorType == DocumentVerificationService.ErrorType.CARD_SEND_FOR_VALIDATE_BY_OPERATOR) {
                        buttonMessage = "بستن";
                        view.setCloseable(true);
                    }
                    view.showFailure(response.getMessage(), buttonMessage);
                }
            }

            @Override
            public void onFailure(Throwable error, ErrorType errorType) {
                view.runOnMainThread(() -> showFailure(errorType));
            }

            private void showFailure(ErrorType error) {
                view.showError(error.getMessage());
            }

            private void notifyProfilePictureMissing() {
                view.openSelfieScreen();
            }

            private void showVerifiedCard(final byte[] imageBytes, final VerifiedNationalIdCard card) {
                view.showConfirmation(imageBytes, card);
            }
        });
    }

    /**
     * The request sends only the user id and an approved flag of true. The card passed in supplies
     * the profile fields, and these are cached only after the server accepts.
     */
    public void approveAndSaveProfile(VerifiedNationalIdCard card) {
        documentVerificationService.verifyApproved(userService.getUserId(), true, new ServiceCallback<Void>() {

            @Override
            public void onStart() {
                view.showStatus("در حال پردازش", NationalIdCardView.Status.loading);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccessful(Void data) {
                // The screen result is set first, before the profile is built, the status is shown
                // and the delayed close is posted.
                view.finishWithResult(true);
                // Card dates come as yyyy/MM/dd on the Persian calendar
                Timestamp birthDay = null;
                String birthDate = card.getBirthDate();
                // The pattern allows only digits at the substring positions, so the three parseInt
                // calls always get digits. For example, 1370/05/21 gives year 1370, month 5 and
                // day 21. A null or differently shaped date leaves birthDay null.
                if (birthDate != null && birthDate.matches("^[0-9]{4}\\/[0-9]{2}\\/[0-9]{2}$")) {
                    int birthDayYear = Integer.parseInt(birthDate.substring(0, 4));
                    int birthDayMonth = Integer.parseInt(birthDate.substring(5, 7));
                    int birthDayDay = Integer.parseInt(birthDate.substring(8, 10));
                    // The Persian date's time in milliseconds becomes the Timestamp.
                    PersianCalendar birthDayCalendar = new PersianCalendar();
                    birthDayCalendar.setPersianDate(birthDayYear, birthDayMonth, birthDayDay);
                    birthDay = new Timestamp(birthDayCalendar.getTimeInMillis());
                }

                Timestamp nationCardExpiry = null;
                String expired = card.getExpireDate();
                // Same parsing as the birth date. A missing or malformed expiry leaves
                // nationalCardExpiry null.
                if (expired != null && expired.matches("^[0-9]{4}\\/[0-9]{2}\\/[0-9]{2}$")) {
                    int expiredYear = Integer.parseInt(expired.substring(0, 4));
                    int expiredMonth = Integer.parseInt(expired.substring(5, 7));
                    int expiredDay = Integer.parseInt(expired.substring(8, 10));
                    PersianCalendar expiredCalendar = new PersianCalendar();
                    expiredCalendar.setPersianDate(expiredYear, expiredMonth, expiredDay);
                    nationCardExpiry = new Timestamp(expiredCalendar.getTimeInMillis());
                }

                // Only card fields and approved=true go into the profile, with the card's last
                // name stored as family.
                Profile.ProfileBuilder profileBuilder = Profile.builder()
                        .name(card.getName())
                        .nationalCode(card.getNationalCode())
                        .family(card.getLastName())
                        .birthDay(birthDay)
                        .nationalCardExpiry(nationCardExpiry)
                        .fatherName(card.getFatherName())
                        .approved(true);

                User.UserBuilder userBuilder = User.builder().profile(profileBuilder.build());

                // The user built here carries only the new profile. It is passed to the cache
                // update with null as the second argument.
                userService.updateCachedProfile(userBuilder.build(), null);

                view.showStatus("پردازش موفق", NationalIdCardView.Status.successful);
                // The 1500 ms delay keeps the success status on screen before
                // closeScreen runs on the main handler.
                App.mainHandler.postDelayed(view::closeScreen, 1500);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                // Both error paths show their message on the main thread.
                view.runOnMainThread(() -> notifyApprovalError(response));
            }

            @Override
            public void onFailure(Throwable error, ErrorType errorType) {
                view.runOnMainThread(() -> notifyFailure(errorType));
            }

            private void notifyFailure(ErrorType errorType) {
                view.showError(errorType.getMessage());
            }

            private void notifyApprovalError(Response<String> response) {
                view.showError(response.getMessage());
            }
        });
    }

    /**
     * Closes at once, unlike the 1500 ms delayed close after a successful approval.
     */
    public void close() {
        view.closeScreen();
    }

    public void uploadCard(final File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        documentVerificationService.uploadNationalIdCard(userService.getUserId(), body, new ServiceCallback<String>() {
            @Override
            public void onStart() {
                view.showStatus("در حال آپلود", NationalIdCardView.Status.loading);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccessful(String imageName) {
                // The returned name is what downloadCard needs, so the preview is always fetched
                // after the upload succeeds.
                downloadCard(imageName);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                // Same routing as in fetchCardDetails. A missing profile picture opens the selfie
                // screen. Operator validation makes the screen closeable and adds a button label.
                DocumentVerificationService.ErrorType errorType = DocumentVerificationService.ErrorType.getErrorType(error);
                if (errorType == DocumentVerificationService.ErrorType.PROFILE_PICTURE_NOT_FOUND) {
                    view.runOnMainThread(() -> notifyProfilePictureMissing());
                } else {
                    String buttonMessage = null;
                    if(errorType == DocumentVerificationService.ErrorType.CARD_SEND_FOR_VALIDATE_BY_OPERATOR) {
                        buttonMessage = "بستن";
                        view.setCloseable(true);
                    }
                    view.showFailure(response.getMessage(), buttonMessage);
                }
            }

            @Override
            public void onFailure(Throwable error, ErrorType errorType) {
                view.runOnMainThread(() -> view.showError(errorType.getMessage()));
            }

            private void notifyProfilePictureMissing() {
                view.openSelfieScreen();
            }

        });
    }
}
