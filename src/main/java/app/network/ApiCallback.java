package app.network;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.dto.Response;

import retrofit2.Call;

public interface ApiCallback<T> {
    void onResponse(Call<T> call, T body);

    void onError(Call<T> call, Response<String> errorResponse, ResponseStatus status);

    void onFailure(Call<T> call, Throwable throwable, ErrorType appError);

    /**
     * RetrofitCallback calls this first, before onResponse, onError or onFailure.
     */
    void onFinish();
}
