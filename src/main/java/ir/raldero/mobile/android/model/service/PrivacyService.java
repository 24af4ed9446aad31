/*
 * Fetches two text documents, the about-us text and the privacy text, from PrivacyWebRepository
 * and hands the unwrapped string to a ServiceCallback after calling its onStart.
 */
package ir.raldero.mobile.android.model.service;

import app.network.DelegatingCallback;

import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.repository.privacy.PrivacyWebRepository;

import retrofit2.Call;

public class PrivacyService {
    private final PrivacyWebRepository privacyWebRepository;

    public PrivacyService() {
        privacyWebRepository = new PrivacyWebRepository();
    }

    public void getAboutUs(ServiceCallback<String> callback) {
        callback.onStart();
        privacyWebRepository.getAboutUs(new DelegatingCallback<Response<String>>(callback) {

            @Override
            public void onResponse(Call<Response<String>> call, Response<String> response) {
                // Only the string inside the Response wrapper is delivered, without a null check.
                // Errors and failures are carried by DelegatingCallback.
                callback.onSuccessful(response.getMessage());
            }
        });
    }

    public void getPrivacy(ServiceCallback<String> callback) {
        callback.onStart();
        privacyWebRepository.getPrivacy(new DelegatingCallback<Response<String>>(callback) {

            @Override
            public void onResponse(Call<Response<String>> call, Response<String> response) {
                callback.onSuccessful(response.getMessage());
            }
        });
    }
}
