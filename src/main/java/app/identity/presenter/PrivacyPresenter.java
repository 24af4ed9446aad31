/*
 * Fetches the privacy policy text from PrivacyService and shows it in the view, with the loading
 * indicator on from onStart to onFinish. Server errors show the response message as a toast, and
 * other failures show the error type's message.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.PrivacyService;
import ir.raldero.mobile.android.view.privacy.PrivacyView;

public class PrivacyPresenter {

    private final PrivacyService privacyService;
    private final PrivacyView view;

    public PrivacyPresenter(PrivacyView view) {
        this.view = view;
        this.privacyService = new PrivacyService();
    }

    public void loadPrivacy() {
        privacyService.getPrivacy(new ServiceCallback<String>() {

            @Override
            public void onSuccessful(String data) {
                // The policy arrives as a single string and is passed to the view unchanged.
                view.showPolicyText(data);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus status) {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable throwable, ErrorType type) {
                view.showToast(type.getMessage());
            }

            @Override
            public void onStart() {
                view.showLoading(true);
            }

            @Override
            public void onFinish() {
                view.showLoading(false);
            }
        });
    }
}
