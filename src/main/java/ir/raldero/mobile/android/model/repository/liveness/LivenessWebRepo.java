/*
 * Wraps LivenessApi calls. Each method builds a Retrofit client, creates the API proxy and
 * enqueues the call with the caller's ApiCallback adapted by RetrofitCallback, so results arrive
 * asynchronously. checkLiveness and uploadVideo use clients with custom write, read and connect
 * timeouts. The other calls use the default client.
 */
package ir.raldero.mobile.android.model.repository.liveness;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.model.dto.LinkDto;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.util.MultipartUtil;

import java.io.File;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

public class LivenessWebRepo {

    /**
     * These three constants are applied only to the checkLiveness client.
     */
    private final static int WRITE_TIME_OUT = 180;
    private final static int READ_TIME_OUT = 180;
    private final static int CONNECT_TIME_OUT = 180;

    /**
     * userId is sent as the {uid} path segment.
     */
    public void checkLiveness(long userId, ApiCallback<Response<List<LinkDto>>> callBack) {
        Call<Response<List<LinkDto>>> livenessCall =
                RetrofitClient.createWithTimeouts(WRITE_TIME_OUT,
                        READ_TIME_OUT,
                        CONNECT_TIME_OUT)
                        .create(LivenessApi.class)
                        .checkLiveness(userId);
        livenessCall.enqueue(RetrofitCallback.of(callBack));
    }

    public void downloadImageResult(String link, ApiCallback<ResponseBody> callBack) {
        // A null link fails locally without any network call. onFinish fires before onFailure,
        // which receives a null call, a bare Exception and APP_ERROR.
        if (link == null) {
            callBack.onFinish();
            callBack.onFailure(null, new Exception(), ErrorType.APP_ERROR);
            return;
        }

        // The link is used as an absolute URL through @Url.
        Call<ResponseBody> livenessCall =
                RetrofitClient.create().create(LivenessApi.class)
                        .getResultImage(link);
        livenessCall.enqueue(RetrofitCallback.of(callBack));
    }


    /**
     * index fills the {index} path segment of setProfilePicture.
     */
    public void finalLiveness(long userId, long index, ApiCallback<Response<Object>> callBack) {
        Call<Response<Object>> livenessCall =
                RetrofitClient.create().create(LivenessApi.class)
                        .finalLiveness(userId, index);
        livenessCall.enqueue(RetrofitCallback.of(callBack));
    }


    public void getLink(long userId, ApiCallback<Response<LinkDto>> callBack) {
        Call<Response<LinkDto>> livenessCall =
                RetrofitClient.create().create(LivenessApi.class)
                        .getLink(userId);
        livenessCall.enqueue(RetrofitCallback.of(callBack));
    }


    public void uploadVideo(String link, File video, ApiCallback<Response<String>> callBack) {
        // The timeouts here are literal values of 120, lower than the 180 used for checkLiveness.
        Call<Response<String>> livenessCall =
                RetrofitClient.createWithTimeouts(120,
                        120,
                        120)
                        .create(LivenessApi.class)
                        .uploadVideo(link, MultipartUtil.createImagePart(null, video));
        livenessCall.enqueue(RetrofitCallback.of(callBack));
    }
}
