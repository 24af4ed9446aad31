/*
 * Sends profile-picture requests through ProfilePictureApi and reports each outcome to an
 * ApiCallback. The upload first checks its inputs synchronously. A null path, a missing Context or
 * a Context that is not an Activity ends the upload at once with onFailure under
 * ErrorType.APP_ERROR, then onFinish, and no request is sent. Otherwise the file is wrapped as a
 * multipart form part named file and enqueued on a client with timeout arguments of 30. Download,
 * link lookup and delete only enqueue their call on the default client.
 */
package ir.raldero.mobile.android.model.repository.profile_picture;

import android.app.Activity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;
import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.model.dto.Response;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class ProfilePictureWebRepository {

    private final HasContext contextProvider;

    public ProfilePictureWebRepository(HasContext contextProvider) {
        this.contextProvider = contextProvider;
    }

    public void uploadProfilePicture(String uploadLink, String profilePicturePath,
            ApiCallback<ResponseBody> apiCallback) {
        // With no path there is no file to send, so the callback gets a failure and a finish
        // immediately.
        if (profilePicturePath == null) {
            apiCallback.onFailure(null, new IllegalStateException(), ErrorType.APP_ERROR);
            apiCallback.onFinish();
            return;
        }

        try {
            // The cast throws ClassCastException when the Context is not an Activity. That
            // exception lands in the catch below and is reported as an app error. The Activity is
            // used only for this check.
            Activity activity = (Activity) this.contextProvider.asContext();

            if (activity == null) {
                apiCallback.onFailure(null, new IllegalStateException(), ErrorType.APP_ERROR);
                apiCallback.onFinish();
                return;
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            apiCallback.onFailure(null, new IllegalStateException(), ErrorType.APP_ERROR);
            apiCallback.onFinish();
            return;
        }

        File file = new File(profilePicturePath);

        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);

        // The form field name is file, and the part's filename is the last segment of the path.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        RetrofitClient.createWithTimeouts(30, 30, 30).create(ProfilePictureApi.class)
                .uploadProfilePicture(uploadLink, body).enqueue(RetrofitCallback.of(apiCallback));
    }

    public void downloadProfilePicture(String link, ApiCallback<ResponseBody> callback) {
        RetrofitClient.create().create(ProfilePictureApi.class).downloadImage(link).enqueue(RetrofitCallback.of(callback));
    }

    public void getLink(Long userId, ApiCallback<Response<String>> callback) {
        RetrofitClient.create().create(ProfilePictureApi.class).getLink(userId).enqueue(RetrofitCallback.of(callback));
    }

    public void deleteProfilePicture(String link, ApiCallback<ResponseBody> callback) {
        RetrofitClient.create().create(ProfilePictureApi.class).deleteProfilePicture(link).enqueue(RetrofitCallback.of(callback));
    }

}
