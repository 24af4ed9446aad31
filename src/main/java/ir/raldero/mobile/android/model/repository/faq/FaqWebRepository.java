/*
 * Requests one page of FAQs asynchronously. It builds FaqApi through RetrofitClient.createBasic
 * rather than the create used for config, and passes page and size straight through to the query.
 */
package ir.raldero.mobile.android.model.repository.faq;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Faq;

import java.util.List;

public class FaqWebRepository {


    public void getAllFaqs(Integer page, Integer size, ApiCallback<Response<List<Faq>>> callback) {
        RetrofitClient.createBasic().create(FaqApi.class).getAllFaqs(page, size).enqueue(RetrofitCallback.of(callback));
    }
}
