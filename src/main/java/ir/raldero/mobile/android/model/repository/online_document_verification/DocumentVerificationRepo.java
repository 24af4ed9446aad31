/*
 * Asynchronous wrapper over DocPhotoVerifyApi. Each method builds a Retrofit client, creates the
 * service, issues one call and enqueues it with the caller's ApiCallback adapted through
 * RetrofitCallback.of. Results therefore arrive only through the callback, and nothing is returned
 * or cached. The upload and card-details requests use a client built with three timeout arguments
 * of 60, and the other requests use the default client.
 */
package ir.raldero.mobile.android.model.repository.online_document_verification;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.VerifiedNationalIdCard;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public class DocumentVerificationRepo {

    public void uploadNationalIdCard(String uploadLink, MultipartBody.Part file,
            final ApiCallback<Response<String>> callback) {
        // uploadLink is passed through @Url, so it becomes the whole request URL and must be
        // absolute or resolvable against the client's base URL. A new client is built on every
        // call.
        RetrofitClient.createWithTimeouts(60, 60, 60).create(DocPhotoVerifyApi.class)
                .uploadCard(uploadLink, file).enqueue(RetrofitCallback.of(callback));
    }

    public void downloadNationalIdCard(String link, final ApiCallback<ResponseBody> callback) {
        RetrofitClient.create().create(DocPhotoVerifyApi.class).downloadNationalIdCard(link)
                .enqueue(RetrofitCallback.of(callback));
    }

    public void getNationalIdCardDetails(long userId, final ApiCallback<Response<VerifiedNationalIdCard>> callback) {
        RetrofitClient.createWithTimeouts(60, 60, 60).create(DocPhotoVerifyApi.class)
                .getCardDetails(userId).enqueue(RetrofitCallback.of(callback));
    }

    public void verifyApproved(Long userId, boolean approved,
            final ApiCallback<ResponseBody> callback) {
        // The approval flag goes out as the query parameter approved, so both true and false reach
        // the server as explicit values.
        RetrofitClient.create().create(DocPhotoVerifyApi.class).verifyCardDetail(userId, approved)
                .enqueue(RetrofitCallback.of(callback));
    }

    public void getLink(Long userId, ApiCallback<Response<String>> callback) {
        RetrofitClient.create().create(DocPhotoVerifyApi.class).getLink(userId).enqueue(RetrofitCallback.of(callback));
    }
}
