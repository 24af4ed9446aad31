/*
 * Adapts Retrofit's Callback to ApiCallback: each response or failure first triggers onFinish,
 * then is sorted into a body, a server error or a classified failure. A response that is
 * unsuccessful, or has a null body while the endpoint's declared type argument isn't Void, goes to
 * handleResponseError. That method parses the error body and, for 401 or a 404 whose message is
 * "user not found", ends the session instead of reporting an error. Transport failures are mapped
 * to an ErrorType from the exception type and the device's network state.
 */
package app.network;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonParseException;

import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.util.NetworkUtil;
import ir.raldero.mobile.android.util.ResponseParser;

import java.lang.reflect.ParameterizedType;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Invocation;

import org.json.JSONException;

public class RetrofitCallback<T> implements Callback<T> {
  private ApiCallback<T> callback;

  private RetrofitCallback(ApiCallback<T> callback) {
    this.callback = callback;
  }

  public static <T> RetrofitCallback<T> of(ApiCallback<T> apiCallback) {
    return new RetrofitCallback<>(apiCallback);
  }

  private void handleResponseError(Call<T> call, retrofit2.Response<T> response) {
    Response<String> errorResponse = ResponseParser.parseStringResponse(response);

    // Unparseable error body: build a Response carrying only response.code() as its status, so
    // classification below still works.
    if (errorResponse == null) {
      errorResponse = Response.<String>builder().status(response.code()).build();
    }

    ResponseStatus responseStatus = ResponseStatus.getEnumValue(errorResponse.getStatus());//get error enum

    try {

      // && binds tighter than ||, so UNAUTHORIZED clears the session whatever the message, while
      // NOT_FOUND also needs the exact message. In both cases the caller gets no onError, only the
      // earlier onFinish. A null message throws here, and the catch reports it as onFailure with
      // APP_ERROR.
      if (ResponseStatus.NOT_FOUND.equals(responseStatus)
          && errorResponse.getMessage().toLowerCase().equals("user not found")
          || ResponseStatus.UNAUTHORIZED.equals(responseStatus)) {
        App.getSession().clearSession();
      } else {
        if (callback != null) callback.onError(call, errorResponse, responseStatus);
      }
    } catch (Throwable e) {
      if (callback != null) callback.onFailure(call, e, ErrorType.APP_ERROR);
    }
  }

  @Override
  public void onResponse(Call<T> call, retrofit2.Response<T> response) {
    if (callback != null) {

      // onFinish is sent before the outcome, so callers see completion first and then onResponse
      // or onError.
      callback.onFinish();
    }

    // A null body counts as an error even when isSuccessful() is true, unless the call returns Void.
    if ((!response.isSuccessful() || response.body() == null && ((ParameterizedType) call.request().tag(Invocation.class).method().getGenericReturnType()).getActualTypeArguments()[0] != Void.class)) {
      handleResponseError(call, response);
    } else {
      if (callback != null) callback.onResponse(call, response.body());
    }
  }

  @Override
  public void onFailure(Call<T> call, Throwable t) {
    if (callback != null) {
      callback.onFinish();
    }

    ErrorType errorType = ErrorType.UNKNOWN;

    App.ActivityProvider provider = App.activityProvider;
    // Order matters: timeouts and parse errors are classified before the offline check. A
    // ConnectException counts as CONNECTION_ERROR only when an activity provider exists and the
    // network looks available; with no provider it stays UNKNOWN.
    if (t instanceof TimeoutException || t instanceof SocketTimeoutException) {
      errorType = ErrorType.TIME_OUT;
    } else if (t instanceof JsonParseException
        || t instanceof JSONException) {
      errorType = ErrorType.PARSER_FAILED;
      FirebaseCrashlytics.getInstance().recordException(t);
    } else if (provider != null && (!NetworkUtil.isNetworkAvailable(provider.getActivity()))) {
      errorType = ErrorType.NETWORK_ERROR;
    } else if (provider != null && t instanceof ConnectException) {
      errorType = ErrorType.CONNECTION_ERROR;
    }

    if (callback != null) callback.onFailure(call, t, errorType);
  }
}
