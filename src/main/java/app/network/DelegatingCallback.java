/*
 * Declares the four events a network call reports: a parsed body, a server error with its status,
 * a thrown failure with its classified type, and completion.
 */
package app.network;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;

import retrofit2.Call;

/**
 * Forwards error, failure and finish events to a ServiceCallback;
 * subclasses handle the response.
 */
public abstract class DelegatingCallback<T> implements ApiCallback<T> {

  /**
   * Built once in the constructor; the anonymous class captures the ServiceCallback, which is why
   * no separate field holds it.
   */
  private ApiCallback<T> apiCallback;

  public DelegatingCallback(final ServiceCallback serviceCallback) {
    this.apiCallback =
        new ApiCallback<T>() {
          @Override
          public void onResponse(Call<T> call, T body) {
            //responses are handled by subclasses
          }

          @Override
          public void onError(
              Call<T> call, Response<String> errorResponse, ResponseStatus status) {
            // The null check runs at event time, so a null ServiceCallback silently swallows each
            // event instead of failing at construction.
            if (serviceCallback != null)
              serviceCallback.onError(errorResponse, status);
          }

          @Override
          public void onFailure(Call<T> call, Throwable throwable, ErrorType appError) {
            if (serviceCallback != null)
              serviceCallback.onFailure(throwable, appError);
          }

          @Override
          public void onFinish() {
            if (serviceCallback != null) {
              serviceCallback.onFinish();
            }
          }
        };
  }

  /** override all serviceCallback method to notify them */
  @Override
  public void onError(Call<T> call, Response<String> errorResponse, ResponseStatus status) {
    if (apiCallback != null) {
      apiCallback.onError(call, errorResponse, status);
    }
  }

  @Override
  public void onFailure(Call<T> call, Throwable throwable, ErrorType appError) {
    if (apiCallback != null) {
      apiCallback.onFailure(call, throwable, appError);
    }
  }

  @Override
  public void onFinish() {
    if (apiCallback != null) {
      apiCallback.onFinish();
    }
  }
}
