package ir.raldero.mobile.android.model;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.dto.Response;

/**
 * Default implementation of {@link ServiceCallback}
 * Developers can extend this class to decrease number of implemented methods
 *
 * @param <T> Type of response model
 */
public abstract class SimpleServiceCallback<T> implements ServiceCallback<T> {

    /**
     * Receives onError, onFailure, onStart and onFinish only. onSuccessful stays abstract and is
     * never forwarded to this callback.
     */
    private ServiceCallback callback;

    /**
     * Null is accepted: every forwarding hook below checks for it and then does nothing.
     */
    public SimpleServiceCallback(ServiceCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Response<String> data, ResponseStatus status) {
        if (callback != null) {
            callback.onError(data, status);
        }
    }

    @Override
    public void onFailure(Throwable throwable, ErrorType type) {
        if (callback != null) {
            callback.onFailure(throwable, type);
        }
    }

    @Override
    public void onStart() {
        if (callback != null) {
            callback.onStart();
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }
}
