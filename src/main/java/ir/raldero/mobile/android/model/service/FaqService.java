/*
 * Fetches a page of FAQ entries from the web repository and passes the list to a ServiceCallback.
 */
package ir.raldero.mobile.android.model.service;

import app.network.DelegatingCallback;

import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Faq;
import ir.raldero.mobile.android.model.repository.faq.FaqWebRepository;

import java.util.List;

import retrofit2.Call;

public class FaqService {

    private final FaqWebRepository faqWebRepository;

    public FaqService() {
        faqWebRepository = new FaqWebRepository();
    }

    /**
     * page and size pass through unchanged, and the message list goes straight to the callback.
     */
    public void getAllFaqs(Integer page, Integer size, ServiceCallback<List<Faq>> callback) {
        // onStart fires before the request is enqueued, so the caller can show progress first.
        callback.onStart();
        faqWebRepository.getAllFaqs(page, size, new DelegatingCallback<Response<List<Faq>>>(callback) {

            @Override
            public void onResponse(Call<Response<List<Faq>>> call, Response<List<Faq>> response) {
                // Errors and failures are not overridden and are left to DelegatingCallback.
                callback.onSuccessful(response.getMessage());
            }
        });
    }
}
