package app.network;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.dto.Response;

import l.b;

public interface ApiCallback<T> {
    void onResponse(b<T> call, T object);

    void onError(b<T> call, Response<String> errorResponse, ResponseStatus status);

    void onFailure(b<T> call, Throwable throwable, ErrorType appError);

    /**
     * RetrofitCallback calls this first, before onResponse, onError or onFailure.
     */
    void onFinish();
}
