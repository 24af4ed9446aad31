/*
 * Holds the signed-in user's state and the calls that change it: phone registration, OTP
 * verification, fetching and updating the profile, business login, and the approval check. Most
 * methods read the shared state, the cached user in UserCacheRepository. verifyUser fills it
 * together with the access and refresh tokens, network reads overwrite it, and profile updates
 * merge a partial User into it. Network methods call onStart and report through ServiceCallback,
 * mostly via DelegatingCallback. loginBusiness and registerUser implement ApiCallback themselves
 * to map error statuses. setLoggedOut clears stored preferences and also runs when the cached user
 * is missing.
 */
package ir.raldero.mobile.android.model.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import androidx.core.util.Pair;

import app.network.ApiCallback;
import app.network.DelegatingCallback;
import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.dto.VerifyUserDto;
import ir.raldero.mobile.android.model.entity.Config;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.repository.user.UserCacheRepository;
import ir.raldero.mobile.android.model.repository.user.UserWebRepository;
import ir.raldero.mobile.android.model.validator.UserValidator;
import ir.raldero.mobile.android.util.auth.TokenStore;
import ir.raldero.mobile.android.util.FieldLabels;
import ir.raldero.mobile.android.util.Prefs;

import java.util.function.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

public class UserService {

    private final HasContext contextProvider;
    private final UserCacheRepository userCacheRepository;
    private final UserWebRepository userWebRepository;
    private final ConfigService configService;
    /**
     * Written by verifyUser; isLoggedIn reads tokens through TokenStore.getInstance instead of
     * this field.
     */
    private TokenStore tokenService;

    public UserService(HasContext contextProvider) {
        this.contextProvider = contextProvider;
        userCacheRepository = new UserCacheRepository(contextProvider);
        userWebRepository = new UserWebRepository();
        tokenService = new TokenStore(contextProvider);
        configService = new ConfigService(contextProvider);
    }

    /**
     * Gives true only when a cached user exists, its profile is not approved, and its attempt
     * count is below config.getNumTries(). For example, with numTries 3, attempt 2 gives true and
     * attempt 3 gives false. Without a cached user it reports false first and then logs out.
     */
    private void checkApprovalAllowed(Consumer<Boolean> callback, Config config) {
        User cachedUser = userCacheRepository.getUser();
        if(cachedUser==null){
            callback.accept(false);
            setLoggedOut();
            return;
        }
        callback.accept(!cachedUser.getProfile().isApproved() && cachedUser.getAttempt() < config.getNumTries());
    }

    /**
     * Builds a fresh service, with fresh repositories, on every call; nothing is shared between
     * instances.
     */
    public static UserService getInstance(HasContext contextProvider) {
        return new UserService(contextProvider);
    }

    public void addLoginBusiness(String lid, ServiceCallback<Void> callback) {
        callback.onStart();
        // Sends the cached user id, and the JsonObject reply is ignored on success.
        userWebRepository.addLoginBusiness(userCacheRepository.getCachedUserId(), lid, new DelegatingCallback<JsonObject>(callback) {
            @Override
            public void onResponse(Call<JsonObject> call, JsonObject response) {
                callback.onSuccessful(null);
            }
        });
    }

    public void cacheProfile(User user) {
        userCacheRepository.saveUser(user);
    }

    public void canApproveProfile(Consumer<Boolean> callback) {
        // The config is requested for the cached user id, and the check runs once it arrives.
        configService.getConfig(getUserId(), config -> checkApprovalAllowed(callback, config));
    }

    /**
     * Only caches the user locally; nothing is sent to the server.
     */
    public void create(User user) {
        cacheProfile(user);
    }

    public User getCachedUser() {
        return userCacheRepository.getUser();
    }

    public void getUser(ServiceCallback<User> callback) {
        callback.onStart();
        userWebRepository.getUser(userCacheRepository.getCachedUserId(), new DelegatingCallback<Response<User>>(callback) {

            @Override
            public void onResponse(Call<Response<User>> call, Response<User> response) {
                // The cache is overwritten with the server copy before the caller receives it.
                userCacheRepository.saveUser(response.getMessage());
                callback.onSuccessful(response.getMessage());
            }
        });
    }

    public Long getUserId() {
        return userCacheRepository.getCachedUserId();
    }

    public boolean isLoggedIn() {
        Context context = contextProvider.asContext();
        if (context == null) return false;
        // Only presence is checked here: a non-null context, both tokens and a cached user. Token
        // expiry is not considered.
        String refreshToken = TokenStore.getInstance(contextProvider).getRefreshToken();
        String accessToken = TokenStore.getInstance(contextProvider).getAccessToken();
        User cachedUser = userCacheRepository.getUser();
        return refreshToken != null && accessToken != null && cachedUser != null;
    }

    public void loginBusiness(String lid, LoginBusinessCallback callback) {
        callback.onStart();
        // Implements ApiCallback directly so that two precondition statuses can have their error
        // bodies parsed into business-specific outcomes.
        userWebRepository.loginBusiness(userCacheRepository.getCachedUserId(), lid, new ApiCallback<JsonObject>() {
            @Override
            public void onError(Call<JsonObject> call, Response<String> error, ResponseStatus status) {
                if (status == ResponseStatus.PRECONDITION_REQUIRED) {
                    try {
                        // The error message is expected to be JSON with productName, logoUrl and a
                        // comma-separated roles string. A missing key or malformed JSON throws, is
                        // recorded to Crashlytics, and becomes an APP_ERROR failure.
                        JsonObject response = new JsonParser().parse(error.getMessage()).getAsJsonObject();
                        String producerName = response.get("productName").getAsString();
                        String producerLogoUrl = response.get("logoUrl").getAsString();
                        // Copied into an ArrayList because the list from Arrays.asList is
                        // fixed-size and remove would throw. Example: roles "name,approved" gives
                        // fields [name] and needApproval true.
                        List<String> fieldNames = new ArrayList<>(Arrays.asList(response.get("roles").getAsString().split(",")));
                        boolean needApproval = fieldNames.contains("approved");
                        if (needApproval) fieldNames.remove("approved");
                        callback.onNotAcceptable(producerName, producerLogoUrl, FieldLabels.toLabelPairs(fieldNames), needApproval);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        callback.onFailure(e, ErrorType.APP_ERROR);
                    }
                } else if (status == ResponseStatus.PRECONDITION_FAILED) {
                    try {
                        Gson gson = new Gson();
                        JsonObject data = gson.fromJson(error.getMessage(), JsonObject.class);
                        // Here the body also carries a message and an errors list. Errors
                        // "email,approved" lead to onRequireVerifiedUser with [email], while
                        // "email" alone leads to onConflict with [email].
                        String errorMessage = data.get("message").getAsString();
                        String producerName = data.get("productName").getAsString();
                        String producerLogoUrl = data.get("logoUrl").getAsString();
                        List<String> fieldNames = new ArrayList<>(Arrays.asList(data.get("errors").getAsString().split(",")));
                        if (fieldNames.contains("approved")) {
                            fieldNames.remove("approved");
                            callback.onRequireVerifiedUser(producerName, producerLogoUrl, errorMessage, FieldLabels.toLabelPairs(fieldNames));
                        } else
                            callback.onConflict(producerName, producerLogoUrl, errorMessage, FieldLabels.toLabelPairs(fieldNames));
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        callback.onFailure(e, ErrorType.APP_ERROR);
                    }
                } else {
                    // Any other status is passed to the caller unchanged.
                    callback.onError(error, status);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t, ErrorType errorType) {
                callback.onFailure(t, errorType);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onResponse(Call<JsonObject> call, JsonObject response) {
                callback.onSuccessful(null);
            }
        });
    }

    public void registerUser(String phoneNumber, ServiceCallback<String> callback) {
        callback.onStart();
        userWebRepository.registerUser(phoneNumber, new ApiCallback<Response<JsonObject>>() {

            @Override
            public void onError(Call<Response<JsonObject>> call, Response<String> error, ResponseStatus status) {
                callback.onError(error, status);
            }

            @Override
            public void onFailure(Call<Response<JsonObject>> call, Throwable t, ErrorType errorType) {
                callback.onFailure(t, errorType);
            }

            @Override
            public void onFinish() {
                callback.onFinish();
            }

            @Override
            public void onResponse(Call<Response<JsonObject>> call, Response<JsonObject> response) {
                // A missing message or a missing otp key yields a null success value rather than
                // an error.
                JsonObject data = response.getMessage();
                String otp = null;
                JsonElement otpValue;
                if (data == null || (otpValue = data.get("otp")) == null) {
                    otp = null;
                } else {
                    otp = otpValue.getAsString();
                }
                callback.onSuccessful(otp);
            }
        });
    }

    public void setLoggedOut() {
        SharedPreferences preferences = Prefs.create(contextProvider.asContext()).getPreferences();
        // Clears every key in the preferences returned by Prefs, not only user data; apply writes
        // asynchronously.
        if (preferences != null) preferences.edit().clear().apply();
    }

    /**
     * Merges a partial User into the cached one without any network call. The callback is
     * optional, and every notification is skipped when it is null.
     */
    public void updateCachedProfile(
            User user,
            ServiceCallback<Void> callback
    ) {
        if (callback != null)
            callback.onStart();
        User oldUser = userCacheRepository.getUser();
        // Without a cached user there is nothing to merge into, so the session is cleared and the
        // caller gets an IllegalStateException.
        if (oldUser == null) {
            setLoggedOut();
            if (callback != null)
                callback.onFailure(new IllegalStateException(), ErrorType.APP_ERROR);
            return;
        }
        // Id and phone number are kept from the cached user, while attempt is copied from the
        // argument.
        User newUser = oldUser.toBuilder().fillWithUser(user).id(oldUser.getId()).phoneNumber(oldUser.getPhoneNumber()).attempt(user.getAttempt()).build();
        userCacheRepository.saveUser(newUser);
        if (callback != null)
            callback.onFinish();
        if (callback != null)
            callback.onSuccessful(null);
    }

    public void updateProfile(User user, ServiceCallback<Void> callback) {
        callback.onStart();
        User oldUser = userCacheRepository.getUser();
        try {
            // Validation compares the cached profile with the new one. On failure, onFinish is
            // called before onFailure and no request is sent.
            UserValidator.validateUserUpdate(oldUser.getProfile(), user.getProfile());
        } catch (UserValidationException e) {
            callback.onFinish();
            callback.onFailure(e, ErrorType.APP_ERROR);
            return;
        }

        // The id comes from the cached user id and the approval flag from the cached user, so an
        // update cannot change either. The flag is read before the merge, which writes into the
        // cached user's own profile.
        boolean approved = oldUser.isApproved();
        User mergedUser = oldUser.toBuilder().fillWithUser(user).id(userCacheRepository.getCachedUserId()).phoneNumber(oldUser.getPhoneNumber()).build();
        mergedUser.getProfile().setApproved(approved);
        userWebRepository.updateProfile(mergedUser, new DelegatingCallback<Response<Object>>(callback) {

            @Override
            public void onResponse(Call<Response<Object>> call, Response<Object> response) {
                // The merged user is cached only after the server accepts it, so a failed update
                // leaves the cache unchanged.
                userCacheRepository.saveUser(mergedUser);
                callback.onSuccessful(null);
            }
        });
    }

    public void updateProfileGdpr(User user, ServiceCallback<Void> callback) {
        callback.onStart();
        User oldUser = userCacheRepository.getUser();
        // Merges with the cached user first, so updateProfile validates and merges an already
        // complete user.
        User mergedUser = oldUser.toBuilder().fillWithUser(user).id(userCacheRepository.getCachedUserId()).phoneNumber(oldUser.getPhoneNumber()).build();
        updateProfile(mergedUser, callback);
    }

    public void verifyUser(
            String otp,
            String phoneNumber,
            ServiceCallback<VerifyUserDto> callback
    ) {
        callback.onStart();
        userWebRepository.verifyUser(otp, phoneNumber, new DelegatingCallback<Response<VerifyUserDto>>(callback) {
            @Override
            public void onResponse(Call<Response<VerifyUserDto>> call, Response<VerifyUserDto> response) {
                // The steps run in order inside one try. If a later step throws, for example on a
                // missing token, the earlier ones such as the saved user stay in place, and the
                // caller gets APP_ERROR.
                VerifyUserDto data = response.getMessage();
                try {
                    userCacheRepository.saveUser(data.getUser());
                    tokenService.setAccessToken(data.getOauthInformation().getBody().getAccessToken());
                    tokenService.setRefreshToken(data.getOauthInformation().getBody().getRefreshToken());
                    // Config is fetched for the new user id and stored.
                    configService.getConfig(data.getUser().getId());
                    callback.onSuccessful(data);
                } catch (Throwable t) {
                    callback.onFailure(t, ErrorType.APP_ERROR);
                }
            }
        });
    }

    public void getUser() {
        // Refreshes the cache in the background. DelegatingCallback is given null, so no caller is
        // notified.
        userWebRepository.getUser(userCacheRepository.getCachedUserId(), new DelegatingCallback<Response<User>>(null) {
            @Override
            public void onResponse(Call<Response<User>> call, Response<User> response) {
                userCacheRepository.saveUser(response.getMessage());
            }
        });
    }

    /**
     * Adds the business-login outcomes parsed from precondition errors. Each fields list holds
     * label pairs built by FieldLabels.toLabelPairs from the server's field names, with "approved"
     * removed.
     */
    public interface LoginBusinessCallback extends ServiceCallback<Void> {

        void onConflict(String producerName, String producerLogoUrl, String error, List<Pair<String, String>> fields);

        void onNotAcceptable(String producerName, String producerLogoUrl, List<Pair<String, String>> fields, boolean needApproval);

        void onRequireVerifiedUser(String producerName, String producerLogoUrl, String error, List<Pair<String, String>> fields);
    }
}
