/*
 * Manages a user's document pages: deleting a page, fetching an upload link, reloading the page
 * list and uploading an image to a link. deletePage and fetchLink report only success to the
 * caller's callback. They show errors and the progress indicator on the view themselves.
 * uploadImage reports every outcome through showUploadState instead of a callback.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.SimpleServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.WalletItemPage;
import ir.raldero.mobile.android.model.service.UserDocService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.user_doc.UserDocView;
import app.wallet.pages.view.WalletPhotoUploadView;

import okhttp3.MultipartBody;

public class UserDocPresenter {

    private final UserDocView view;
    private final UserService userService;
    private final UserDocService userDocService;

    public UserDocPresenter(UserDocView view) {
        this.view = view;
        // Obtained through UserService.getInstance rather than constructed here.
        userService = UserService.getInstance(view);
        userDocService = new UserDocService(view);
    }

    public void deletePage(WalletItemPage page, ServiceCallback<Void> callback) {
        // On error or failure the caller's callback gets no call at all, and the message goes to
        // the view. Progress follows onStart and onFinish.
        userDocService.deleteImage(userService.getUserId(), page, new ServiceCallback<Void>() {

            @Override
            public void onSuccessful(Void data) {
                callback.onSuccessful(data);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                view.showMessage(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType errorType) {
                view.showMessage(errorType.getMessage());
            }

            @Override
            public void onFinish() {
                view.showProgress(false);
            }

            @Override
            public void onStart() {
                view.showProgress(true);
            }

        });
    }

    /**
     * documentType and page select the slot the link is for. As in deletePage, the callback hears
     * only about success.
     */
    public void fetchLink(int documentType, int page, ServiceCallback<String> callback) {
        userDocService.getLink(userService.getUserId(), documentType, page, new ServiceCallback<String>() {

            @Override
            public void onSuccessful(String link) {
                callback.onSuccessful(link);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                view.showMessage(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType errorType) {
                view.showMessage(errorType.getMessage());
            }

            @Override
            public void onFinish() {
                view.showProgress(false);
            }

            @Override
            public void onStart() {
                view.showProgress(true);
            }

        });
    }

    public void reload() {
        // The view both supplies the pages and receives them, and the presenter issues no request
        // of its own. onRetry makes this same call.
        view.onPagesLoaded(view.loadPages());
    }

    public void onRetry() {
        reload();
    }

    public void uploadImage(String link, int documentType, int page, MultipartBody.Part part) {
        // No outer callback is passed. Every state of the upload goes to the view through
        // showUploadState: uploading, success or failure with a message.
        userDocService.uploadImage(link, documentType, page, part, new SimpleServiceCallback<Void>(null) {

            @Override
            public void onStart() {
                view.showUploadState(WalletPhotoUploadView.UploadState.uploading, null);
            }

            @Override
            public void onSuccessful(Void data) {
                view.showUploadState(WalletPhotoUploadView.UploadState.successUpload, "تصویر آپلود شد");
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                String msg = response.getMessage();
                // The null check keeps a missing message from failing startsWith. A message
                // starting with "Maximum upload size exceeded" is replaced by a fixed local size
                // message. Other messages, null included, pass through unchanged.
                if (msg != null && msg.startsWith("Maximum upload size exceeded"))
                    msg = "حجم عکس باید کمتر از ۴ مگابایت باشد";

                view.showUploadState(WalletPhotoUploadView.UploadState.failedUpload, msg);
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType errorType) {
                view.showUploadState(WalletPhotoUploadView.UploadState.failedUpload, errorType.getMessage());
            }
        });
    }

}
