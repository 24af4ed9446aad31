/*
 * Manages a user's document page images on the server through UserDocWebRepository. It can delete
 * one page or all pages of a document type, get a link for a page, and upload an image part to a
 * link. Each method calls onStart and lets DelegatingCallback carry errors, while onResponse
 * reports success with null or with the link string. Only deleteImage touches local state: it
 * removes the page's key from UserDocHelper after the server delete succeeds.
 */
package ir.raldero.mobile.android.model.service;

import app.network.DelegatingCallback;
import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.model.repository.user_docs.UserDocHelper;
import ir.raldero.mobile.android.model.repository.user_docs.UserDocWebRepository;

import retrofit2.Call;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

public class UserDocService {

    private final UserDocWebRepository userDocWebRepository;
    /**
     * Held only so deleteImage can obtain the UserDocHelper instance.
     */
    private HasContext contextProvider;

    {
        userDocWebRepository = new UserDocWebRepository();
    }

    public UserDocService(HasContext contextProvider) {
        this.contextProvider = contextProvider;
    }

    public void deleteAllDocPages(
            Long userId,
            Integer docType,
            ServiceCallback<Void> callback
    ) {
        callback.onStart();
        userDocWebRepository.deleteAllDocPages(userId, docType, new DelegatingCallback<ResponseBody>(callback) {
            @Override
            public void onResponse(Call<ResponseBody> call, ResponseBody response) {
                // The ResponseBody content is ignored; reaching onResponse counts as success.
                callback.onSuccessful(null);
            }
        });
    }

    public void deleteImage(Long userId, WalletItemPage walletItemPage, ServiceCallback<Void> callback) {
        callback.onStart();
        // The document type number and page index are taken from the WalletItemPage rather than
        // passed in separately.
        userDocWebRepository.deleteImage(userId, walletItemPage.getDocumentType().getType(), walletItemPage.getPage(), new DelegatingCallback<ResponseBody>(callback) {
            @Override
            public void onResponse(Call<ResponseBody> call, ResponseBody response) {
                // The local key is removed only after the server confirms the delete, so a failed
                // request leaves the stored key in place.
                UserDocHelper.getInstance(contextProvider).removeKey(walletItemPage.getImageSignKey());
                callback.onSuccessful(null);
            }
        });
    }

    public void getLink(
            Long userId,
            Integer docType,
            Integer page,
            ServiceCallback<String> callback
    ) {
        callback.onStart();
        userDocWebRepository.getLink(userId, docType, page, new DelegatingCallback<Response<String>>(callback) {
            @Override
            public void onResponse(Call<Response<String>> call, Response<String> response) {
                callback.onSuccessful(response.getMessage());
            }
        });
    }

    /**
     * Takes no user id; the target is identified by uploadLink, with docType and page sent
     * alongside the file part.
     */
    public void uploadImage(
            String uploadLink,
            Integer docType,
            Integer page,
            MultipartBody.Part file,
            ServiceCallback<Void> callback
    ) {
        callback.onStart();
        // uploadLink, docType and page are passed to uploadImages in the same order.
        userDocWebRepository.uploadImages(uploadLink, docType, page, file, new DelegatingCallback<ResponseBody>(callback) {
            @Override
            public void onResponse(Call<ResponseBody> call, ResponseBody response) {
                callback.onSuccessful(null);
            }
        });
    }
}
