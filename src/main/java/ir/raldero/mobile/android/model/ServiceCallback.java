package ir.raldero.mobile.android.model;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.dto.Response;

/**
 * Callback interface serves as communication between library and the client of library
 * If the status of call was successful, client receive the requested data in {@link #onSuccessful(Object)}
 * otherwise the status of call will be in {@link #onError(Response, ResponseStatus)}
 * In case of unsuccessful call, To handle the cause of it, you must implement {@link #onFailure(Throwable, ErrorType)}
 * @param <T> Type of response model
 */
public interface ServiceCallback<T> {
    /**
     * Be called if the status of call was invalid
     * @param data String response
     * @param status Enum that shows the error type of call
     */
    void onError(Response<String> data, ResponseStatus status);

    /**
     * Be called if the whole of the cause of the failure was an exception
     * @param throwable Exception class
     * @param type Enum that shows the exception state
     */
    void onFailure(Throwable throwable, ErrorType type);

    /**
     * Be called at the end of request
     */
    void onFinish();

    /**
     * Be called at start of request
     */
    void onStart();

    /**
     * Be called if the status of call was successful
     * @param data Response model
     */
    void onSuccessful(T data);

}
