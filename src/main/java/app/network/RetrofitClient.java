/*
 * Builds Retrofit instances over OkHttp clients with different interceptor chains, all sharing one
 * base URL, a Gson converter and a main-thread callback executor. createBasic and
 * createWithTimeoutsBasic add only the offline toast, version and platform headers, and logging.
 * createWithOptions also adds the bearer header, an optional cached-user check and an
 * Authenticator. On a 401, that Authenticator refreshes the tokens through a separate Basic-auth
 * client and retries with the new access token. Each factory call stores the built Retrofit in a
 * static field and resets the shared retry count, while isRefreshing keeps concurrent 401s from
 * starting a second refresh.
 */
package app.network;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.model.repository.user.UserApi;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.util.GsonFactory;
import ir.raldero.mobile.android.util.NetworkUtil;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.util.auth.TokenStore;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
  public static String logTag = "RetrofitBuilder";
  private static Retrofit retrofit;
  /**
   * Shared by all clients. The authenticator refreshes only while it is at most 2, which allows
   * three attempts, and any factory call sets it back to 0.
   */
  private static int retryCount;

  /**
   * True while one refresh runs; a 401 that arrives meanwhile gets null from the authenticator, so
   * OkHttp returns that 401 instead of retrying.
   */
  private static volatile boolean isRefreshing = false;

  /**
   * Reads the access token on every request, so a token stored by the authenticator is used by
   * later requests without rebuilding the client.
   */
  private static final Interceptor authInterceptor = chain-> {

      return (chain.proceed (chain.request().newBuilder()
          .addHeader("Authorization", "Bearer " + App.getSession().getAccessToken())
          .build()));
  };

  /**
   * The version header is sent only when a session and an app version exist; platform is always
   * sent. A 426 status passes the downloadLink and version response headers to onUpdateRequired on
   * the main thread, and the response is still returned unchanged.
   */
  private static final Interceptor headerInterceptor =
      chain -> {

        Request.Builder newRequestBuilder = chain.request().newBuilder();

        if (App.getSession() != null && App.getSession().getAppVersion() != null) {
          newRequestBuilder.addHeader("version", App.getSession().getAppVersion());
        }
        newRequestBuilder.addHeader("platform", "google");

        Request newRequest = newRequestBuilder.build();
        Response response = chain.proceed(newRequest);
        if (response.code() == 426) {
          String downloadLink = response.header("downloadLink");
          String version = response.header("version");
          App.mainHandler.post(() -> App.getSession().onUpdateRequired(downloadLink, version));
        }
        return response;
      };

  /**
   * Ends the session when TokenStore.getInstance returns non-null but UserService has no cached
   * user; the request proceeds in either case.
   */
  private static final Interceptor userCheckInterceptor =
      chain -> {
        //check user is not null in cache
        UserService userService = new UserService(App.contextSupplier);
        if (TokenStore.getInstance(() -> {
          App.ActivityProvider provider = App.activityProvider;
          if (provider == null) return null;
          else return provider.getActivity();
        }) != null
        && userService.getCachedUser() == null) {
          App.getSession().clearSession();
        }
        return chain.proceed(chain.request());
      };

  /**
   * Only shows a toast when offline; the request is rebuilt unchanged and still sent, so the
   * actual failure comes from OkHttp.
   */
  private static final Interceptor connectivityInterceptor = chain -> {
    showNetworkErrorToast();
    Request newRequest = chain.request().newBuilder().build();
    return chain.proceed(newRequest);
  };

  /**
   * Needs both a provider and an activity. The toast is posted to the main thread because
   * interceptors may run on another thread.
   */
  private static void showNetworkErrorToast() {
    App.ActivityProvider activityProvider = App.activityProvider;
    if(activityProvider != null) {
    Context context = activityProvider.getActivity();
    if (context != null) {
      if (!NetworkUtil.isNetworkAvailable(context)) {
        App.mainHandler.post(() -> Toasts.createInternetCheckToast(context).show());
      }
    }
    }
  }


  /**
   * No Authorization header or authenticator is added, and OkHttp's default timeouts apply.
   */
  public static Retrofit createBasic() {
    resetRetryCount();
    OkHttpClient.Builder okHttpClient = newClientBuilder();
    okHttpClient.addInterceptor(connectivityInterceptor);
    okHttpClient.addInterceptor(headerInterceptor);
    okHttpClient.addInterceptor(createLoggingInterceptor());
    Retrofit.Builder retrofitBuilder = RetrofitClient.newRetrofitBuilder();
    retrofitBuilder.client(okHttpClient.build());
    retrofit = retrofitBuilder.build();
    return retrofit;

  }

  public static Retrofit createWithTimeoutsBasic(int timeoutConnect, int timeoutRead, int timeoutWrite) {
    resetRetryCount();
    OkHttpClient.Builder okHttpClient = newClientBuilder();

    okHttpClient.addInterceptor(connectivityInterceptor);
    okHttpClient.addInterceptor(headerInterceptor);

    okHttpClient
        .connectTimeout(timeoutConnect, TimeUnit.SECONDS)
        .readTimeout(timeoutRead, TimeUnit.SECONDS)
        .writeTimeout(timeoutWrite, TimeUnit.SECONDS);

    okHttpClient.addInterceptor(createLoggingInterceptor());
    Retrofit.Builder retrofitBuilder = RetrofitClient.newRetrofitBuilder();
    retrofitBuilder.client(okHttpClient.build());
    retrofit = retrofitBuilder.build();
    return retrofit;

  }



  public static Retrofit create() {
    return createWithTimeouts(30, 30, 30);
  }

  public static Retrofit createWithTimeouts(int timeoutConnect, int timeoutRead, int timeoutWrite) {
    return createWithOptions(timeoutConnect, timeoutRead, timeoutWrite, true);
  }

  /**
   * Interceptors run in the order added: connectivity, optional user check, headers, bearer token,
   * and logging last, so the log shows every header added before it. The authenticator is not an
   * interceptor; OkHttp calls it on a 401 response.
   */
  public static Retrofit createWithOptions(int timeoutConnect, int timeoutRead, int timeoutWrite, boolean addUserCheckInterceptor) {
    resetRetryCount();
    OkHttpClient.Builder okHttpClient = newClientBuilder();

    okHttpClient.addInterceptor(connectivityInterceptor);//detect internet connection

    okHttpClient.authenticator(tokenAuthenticator);//check for refresh token when unauthorized error occurred

    if (addUserCheckInterceptor) {//check user cached
      okHttpClient.addInterceptor(userCheckInterceptor);
    }

    okHttpClient.addInterceptor(headerInterceptor);//set version and platform headers

    okHttpClient.addInterceptor(authInterceptor);//set default Auth header

    okHttpClient
        .connectTimeout(timeoutConnect, TimeUnit.SECONDS)
        .readTimeout(timeoutRead, TimeUnit.SECONDS)
        .writeTimeout(timeoutWrite, TimeUnit.SECONDS);

    okHttpClient.addInterceptor(createLoggingInterceptor());

    Retrofit.Builder retrofitBuilder = RetrofitClient.newRetrofitBuilder();

    retrofitBuilder.client(okHttpClient.build());
    retrofit = retrofitBuilder.build();
    return retrofit;
  }

  public static Retrofit createWithUserCheck(boolean addUserCheckInterceptor) {
    return createWithOptions(30, 30, 30, addUserCheckInterceptor);
  }

  /**
   * Logs full bodies only when Log.isLoggable reports DEBUG for logTag; otherwise the interceptor
   * stays in the chain but logs nothing.
   */
  private static HttpLoggingInterceptor createLoggingInterceptor() {

    HttpLoggingInterceptor loggingInterceptor =
        new HttpLoggingInterceptor(message -> Log.d(logTag, message));
    loggingInterceptor.setLevel(
        Log.isLoggable(logTag, Log.DEBUG)
            ? HttpLoggingInterceptor.Level.BODY
            : HttpLoggingInterceptor.Level.NONE);
    return loggingInterceptor;
  }

  public static OkHttpClient.Builder newClientBuilder() {
    OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
    Log.d("testSSL", "started");

    return okHttpClient;
  }

  /**
   * The base URL comes from the api.base.url system property, with a built-in fallback.
   */
  public static Retrofit.Builder newRetrofitBuilder() {
    Gson gson = GsonFactory.createDefault();

    Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
    retrofitBuilder.baseUrl(System.getProperty("api.base.url", "https://api.backend.example"));
    retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
    // Callbacks run on the main thread, as Retrofit's Android platform does on a device.
    retrofitBuilder.callbackExecutor(App.mainHandler::post);
    return retrofitBuilder;
  }

  /**
   * The lock guards only the check-and-set of isRefreshing. The refresh itself runs outside it, so
   * a second 401 during a refresh returns null at once rather than waiting.
   */
  private static final Authenticator tokenAuthenticator =
      (route, response) -> {
        synchronized (RetrofitClient.class) {
          if (isRefreshing) {
            return null;
          }
          isRefreshing = true;
        }
        Log.d(logTag, "authenticator_called for :" + retryCount);
        // With no session, or once retryCount has reached 3, the code skips to the final null
        // return.
        if ( App.getSession() != null &&  retryCount <= 2) {
          retryCount++;
           // The refresh goes through its own client, with Basic credentials from the session and
           // the version headers. That client has no bearer token, user check or authenticator, so
           // a 401 on the refresh can't re-enter this code.
           Interceptor interceptor =
              chain -> {
                String authHeader =
                    Credentials.basic(
                         App.getSession().getUsername(),
                         App.getSession().getPassword());
                return chain.proceed(
                    chain.request().newBuilder().addHeader("Authorization", authHeader).build());
              };
          OkHttpClient okHttpClient =
              RetrofitClient.newClientBuilder()
                  .addInterceptor(interceptor)
                  .addInterceptor(headerInterceptor)
                  .build();
          Retrofit.Builder retrofitBuilder = RetrofitClient.newRetrofitBuilder();
          retrofitBuilder.client(okHttpClient);
          retrofit2.Response<JsonObject> refreshResponse;
          try {
            // Runs synchronously on the thread that received the 401.
            refreshResponse =
                retrofitBuilder
                    .build()
                    .create(UserApi.class)
                    .refreshToken("refresh_token",  App.getSession().getRefreshToken())
                    .execute();
          } catch (IOException e) {
            // A dropped refresh fails the call; the next 401 may refresh again.
            isRefreshing = false;
            throw e;
          }
          JsonObject body = refreshResponse.body();
          // Both tokens are read before either is stored. The original request is rebuilt with
          // header(), which replaces the old Authorization value rather than adding a second one.
          if (refreshResponse.isSuccessful() && body != null) {
            try {
              String accessToken = body.get("access_token").getAsString();
              String refreshToken = body.get("refresh_token").getAsString();
               App.getSession().setAccessToken(accessToken);
               App.getSession().setRefreshToken(refreshToken);
              Log.d(logTag, "tokens refreshed");
              isRefreshing = false;
              return response
                  .request()
                  .newBuilder()
                  .header("Authorization", "Bearer " + accessToken)
                  .build();
            } catch (Exception e) {
              FirebaseCrashlytics.getInstance().recordException(e);
              Log.d(logTag, " message: " + e.getMessage());
               App.getSession().clearSession();
            }
          } else if (refreshResponse.code() == 400) {
            Log.d(logTag, "response unsuccessful");
             App.getSession().clearSession();
          }
        }
        // Each path that doesn't return a retried request resets the flag here and returns null,
        // so OkHttp hands the 401 to the caller.
        isRefreshing = false;
        Log.d(logTag, "refresh token tryCount exception");
        return null;
      };

  /**
   * Called by every factory method, so building any client allows three refresh attempts again.
   */
  private static void resetRetryCount() {
    retryCount = 0;
  }
}
