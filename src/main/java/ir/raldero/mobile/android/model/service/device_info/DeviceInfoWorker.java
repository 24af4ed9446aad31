package ir.raldero.mobile.android.model.service.device_info;

import android.content.Context;
import android.util.Log;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.DeviceInfoDto;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.util.DeviceInfo;

/**
 * Send device information to server
 * This worker guarantee to send device information to server
 * It use worker manager queue to run the task
 */
public class DeviceInfoWorker extends Worker {
    private static final String TAG = "deviceInfoWorker";
    private final UserService userService;

    public DeviceInfoWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // The worker has no UI host, so the worker's context is wrapped to satisfy UserService's
        // HasContext parameter.
        userService = new UserService(new ContextHolder(context));
    }

    /**
     * The call is made synchronously with execute(), which is allowed because Worker.doWork runs
     * off the main thread. A logged-out user returns failure() without any request. A non-successful
     * response and any thrown exception both return retry().
     */
    @Override
    public ListenableWorker.Result doWork() {
        if (userService.isLoggedIn()) {
            Log.d(TAG, "doWork: is logged in : true");
            // Only the device model description is sent.
            final DeviceInfoDto data = DeviceInfoDto.builder()
                    .deviceModel(DeviceInfo.describe())
                    .build();
            try {
                if (RetrofitClient.createWithUserCheck(false)
                        .create(PhoneInfoApi.class)
                        .updateUserPhoneModel(userService.getUserId(), data)
                        .execute()
                        .isSuccessful()) {
                    return ListenableWorker.Result.success();
                } else {
                    Log.d(TAG, "doWork: unsuccessful");
                    return ListenableWorker.Result.retry();
                }
            } catch (Exception e) {
                Log.d(TAG, "doWork: exception: " + e.getMessage());
                return ListenableWorker.Result.retry();
            }
        } else {
            Log.d(TAG, "is logged in: false");
            return ListenableWorker.Result.failure();
        }
    }
}
