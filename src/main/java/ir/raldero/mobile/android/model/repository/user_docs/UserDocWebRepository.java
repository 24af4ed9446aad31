/*
 * Wraps UserDocApi so callers can fetch an upload link, upload a document page, and delete one
 * page or all pages. Each method gets a client from RetrofitClient and enqueues the call
 * asynchronously. It adapts the caller's ApiCallback through RetrofitCallback.of.
 */
package ir.raldero.mobile.android.model.repository.user_docs;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.Response;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public class UserDocWebRepository {

    public UserDocWebRepository() {
    }

    /**
     * Step one of an upload: the link delivered to apiCallback is the uploadLink expected by
     * uploadImages.
     */
    public void getLink(Long userId, Integer docType, Integer page, ApiCallback<Response<String>> apiCallback){
        RetrofitClient.create().create(UserDocApi.class)
                .getLink(userId, docType, page)
                .enqueue(RetrofitCallback.of(apiCallback));
    }

    /**
     * Uses a client from createWithTimeouts(30, 30, 30) rather than the default create(), giving
     * the multipart upload its own timeout settings.
     */
    public void uploadImages(String uploadLink, Integer docType, Integer page, MultipartBody.Part media, ApiCallback<ResponseBody> apiCallback){
        RetrofitClient.createWithTimeouts(30, 30, 30).create(UserDocApi.class)
                .uploadImage(uploadLink, docType, page, media)
                .enqueue(RetrofitCallback.of(apiCallback));
    }

    /**
     * Deletes a single page identified by docType and page.
     */
    public void deleteImage(Long userId, Integer docType, Integer page, ApiCallback<ResponseBody> apiCallback){
        RetrofitClient.create().create(UserDocApi.class)
                .deleteImage(userId, docType, page)
                .enqueue(RetrofitCallback.of(apiCallback));
    }

    /**
     * Deletes every page of docType for the user in one request.
     */
    public void deleteAllDocPages(Long userId, Integer docType, ApiCallback<ResponseBody> apiCallback){
        RetrofitClient.create().create(UserDocApi.class)
                .deleteAllDocPages(userId, docType)
                .enqueue(RetrofitCallback.of(apiCallback));
    }
}
