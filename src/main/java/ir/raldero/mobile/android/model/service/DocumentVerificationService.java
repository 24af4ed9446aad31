/*
 * Drives national ID card verification: fetching verified card details, the two-step card upload,
 * approval and image download. Error handling reads the app config, then updates the cached user's
 * attempt count and, for some statuses, clears the profile picture cache. Only after that does it
 * report to the caller. A nested ErrorType maps HTTP response statuses to verification outcomes.
 * Each public method calls callback.onStart before any request.
 */
package ir.raldero.mobile.android.model.service;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.ui.base.provider.HasContext;
import app.network.DelegatingCallback;

import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Config;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.entity.VerifiedNationalIdCard;
import ir.raldero.mobile.android.model.repository.online_document_verification.DocumentVerificationRepo;

import java.io.IOException;

import retrofit2.Call;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public class DocumentVerificationService {

    /**
     * Each service instance builds its own UserService, ProfilePictureService, repository and
     * ConfigService in the constructor.
     */
    private final UserService userService;
    private final ProfilePictureService profilePictureService;
    private final DocumentVerificationRepo webRepo;
    private final ConfigService configService;

    public DocumentVerificationService(HasContext applicationContext) {
        webRepo = new DocumentVerificationRepo();
        userService = new UserService(applicationContext);
        profilePictureService = new ProfilePictureService(applicationContext);
        configService = new ConfigService(applicationContext);
    }

    public void getNationalIdCardDetails(Long userId, ServiceCallback<VerifiedNationalIdCard> callback) {
        callback.onStart();
        webRepo.getNationalIdCardDetails(userId, new DelegatingCallback<Response<VerifiedNationalIdCard>>(callback) {
            @Override
            public void onResponse(Call<Response<VerifiedNationalIdCard>> call, Response<VerifiedNationalIdCard> response) {
                callback.onSuccessful(response.getMessage());
            }

            @Override
            public void onError(Call<Response<VerifiedNationalIdCard>> call, Response<String> response, ResponseStatus responseStatus) {
                ErrorType errorType = ErrorType.getErrorType(responseStatus);
                // The config is needed because a TOO_MANY_REQUEST error sets the attempt count to
                // config.getNumTries(). This may add a network request if no config is cached.
                configService.getConfig(userId, config -> handleErrorWithConfig(errorType, callback, response, responseStatus, config));
            }

            // Updates the cached attempt count before reporting the error.
            private void handleErrorWithConfig(ErrorType errorType, ServiceCallback callback, Response response, ResponseStatus responseStatus, Config config) {
                // Example: with attempt 2, a BAD_REQUEST raises it to 3; a TOO_MANY_REQUEST with
                // numTries 5 sets it to 5.
                User user = userService.getCachedUser();
                if (user != null) {
                    if (errorType == ErrorType.CARD_SEND_FOR_VALIDATE_BY_OPERATOR)
                        user.setAttempt(config.getNumTries());
                    else
                        user.setAttempt(user.getAttempt() + 1);
                }
                userService.updateCachedProfile(user, null);
                // A NOT_FOUND status maps to PROFILE_PICTURE_NOT_FOUND, so the stale local picture
                // is dropped.
                if (errorType == ErrorType.PROFILE_PICTURE_NOT_FOUND)
                    profilePictureService.clearCache();
                // Reported last, so the caller already sees the updated cached attempt count.
                callback.onError(response, responseStatus);
            }
        });
    }

    /**
     * Two steps: fetch an upload link, then upload the image to it. Errors from either step go
     * through handleUploadError.
     */
    public void uploadNationalIdCard(Long userId, MultipartBody.Part image, ServiceCallback<String> callback) {
        callback.onStart();
        webRepo.getLink(userId, new DelegatingCallback<Response<String>>(callback) {
            @Override
            public void onResponse(Call<Response<String>> call, Response<String> response) {
                // The message of the link response is the upload link; this second request shares
                // the same caller callback.
                webRepo.uploadNationalIdCard(response.getMessage(), image, new DelegatingCallback<Response<String>>(callback) {
                    @Override
                    public void onResponse(Call<Response<String>> call, Response<String> response) {
                        callback.onSuccessful(response.getMessage());
                    }

                    @Override
                    public void onError(Call<Response<String>> call, Response<String> response, ResponseStatus responseStatus) {
                        // Resolves to the handleUploadError of the enclosing link callback, so
                        // both steps share one error path.
                        handleUploadError(response, responseStatus);
                    }
                });
            }

            @Override
            public void onError(Call<Response<String>> call, Response<String> response, ResponseStatus responseStatus) {
                handleUploadError(response, responseStatus);
            }

            // Repeats the attempt-count and cache logic of getNationalIdCardDetails inside the
            // config callback.
            public void handleUploadError(Response<String> response, ResponseStatus responseStatus) {
                configService.getConfig(userId, config -> {
                    ErrorType errorType = ErrorType.getErrorType(responseStatus);
                    User user = userService.getCachedUser();
                    if (user != null) {
                        if (errorType == ErrorType.CARD_SEND_FOR_VALIDATE_BY_OPERATOR)
                            user.setAttempt(config.getNumTries());
                        else
                            user.setAttempt(user.getAttempt() + 1);
                    }
                    userService.updateCachedProfile(user, null);
                    if (errorType == ErrorType.PROFILE_PICTURE_NOT_FOUND)
                        profilePictureService.clearCache();
                    callback.onError(response, responseStatus);
                });
            }
        });
    }

    /**
     * The response body is ignored; success is reported with null.
     */
    public void verifyApproved(Long userId, boolean approved, ServiceCallback<Void> callback) {
        callback.onStart();
        webRepo.verifyApproved(userId, approved, new DelegatingCallback<ResponseBody>(callback) {
            @Override
            public void onResponse(Call<ResponseBody> call, ResponseBody response) {
                callback.onSuccessful(null);
            }
        });
    }

    /**
     * link is used as given; the body arrives as raw bytes.
     */
    public void downloadNationalIdCard(String link, ServiceCallback<byte[]> callback) {
        callback.onStart();
        webRepo.downloadNationalIdCard(link, new DelegatingCallback<ResponseBody>(callback) {
            @Override
            public void onResponse(Call<ResponseBody> call, ResponseBody response) {
                try {
                    // bytes() reads the whole body into memory; a read error is recorded in
                    // Crashlytics and reported as a failure.
                    callback.onSuccessful(response.bytes());
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    // Fully qualified because the nested ErrorType enum shadows the common
                    // ErrorType imported elsewhere.
                    callback.onFailure(e, ir.raldero.mobile.android.common.ErrorType.APP_ERROR);
                }
            }
        });
    }

    /**
     * Verification outcomes derived from the response status; only
     * CARD_SEND_FOR_VALIDATE_BY_OPERATOR and PROFILE_PICTURE_NOT_FOUND change the error handling
     * above.
     */
    public enum ErrorType {
        CANT_DETECT_FACE,
        PROFILE_PICTURE_NOT_FOUND,
        DIFFERENT_PROFILE_AND_NATIONAL_ID_CARD,
        CARD_SEND_FOR_VALIDATE_BY_OPERATOR,
        UNKNOWN;

        /**
         * Any status not listed maps to UNKNOWN, which increments the attempt count like the other
         * errors. responseStatus must be non-null, since a switch on a null enum throws
         * NullPointerException.
         */
        public static ErrorType getErrorType(ResponseStatus responseStatus) {
            switch (responseStatus) {
                case BAD_REQUEST:
                    return CANT_DETECT_FACE;
                case NOT_FOUND:
                    return PROFILE_PICTURE_NOT_FOUND;
                case NOT_ACCEPTABLE:
                    return DIFFERENT_PROFILE_AND_NATIONAL_ID_CARD;
                case TOO_MANY_REQUEST:
                    return CARD_SEND_FOR_VALIDATE_BY_OPERATOR;
                default:
                    return UNKNOWN;
            }
        }
    }

}
