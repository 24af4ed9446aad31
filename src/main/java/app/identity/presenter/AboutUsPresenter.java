/*
 * Loads the about-us text from PrivacyService and shows it in the view, with a loader that onStart
 * turns on and onFinish turns off. A server error shows the response message in a toast, and a
 * transport failure shows the error type's message. refresh redraws the version and images, then
 * loads the text again.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.PrivacyService;
import ir.raldero.mobile.android.view.about_us.AboutUsView;

public class AboutUsPresenter {

    private final AboutUsView view;
    private final PrivacyService privacyService = new PrivacyService();

    public AboutUsPresenter(AboutUsView view) {
        this.view = view;
    }

    /**
     * The result handlers never touch the loader, so its state depends only on onStart and
     * onFinish.
     */
    public void loadAboutUs() {
        privacyService.getAboutUs(new ServiceCallback<String>() {

            @Override
            public void onStart() {
                view.showLoading(true);
            }

            @Override
            public void onFinish() {
                view.showLoading(false);
            }

            @Override
            public void onSuccessful(String description) {
                view.showDescription(description);
            }

            @Override
            public void onError(Response<String> response, ResponseStatus error) {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable error, ErrorType errorType) {
                view.showToast(errorType.getMessage());
            }

        });
    }

    /**
     * showVersion and loadImages are called before the network request is issued.
     */
    public void refresh() {
        view.showVersion();
        view.loadImages();
        loadAboutUs();
    }

}
