/*
 * Retrofit declaration for the paged FAQ list. The leading slash resolves the path from the host
 * root rather than the base URL path, and a null page or size leaves that query parameter out.
 */
package ir.raldero.mobile.android.model.repository.faq;

import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Faq;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FaqApi {

    @GET("/public/faq")
    Call<Response<List<Faq>>> getAllFaqs(@Query("page") Integer page, @Query("size") Integer size);
}
