/*
 * Schedules a background upload of the device description: updateUserPhoneModel builds one
 * OneTimeWorkRequest for DeviceInfoWorker that WorkManager runs only once a network connection is
 * available. Each call enqueues a further request, since plain enqueue does not replace earlier
 * ones.
 */
package ir.raldero.mobile.android.model.service.device_info;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Provided api to send current device information to server using {@link androidx.work.WorkManager}
 */
public class DeviceInfoService {

    public void updateUserPhoneModel() {
        final OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(DeviceInfoWorker.class);
        final Constraints.Builder constraintBuilder = new Constraints.Builder();
        constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED);
        builder.setConstraints(constraintBuilder.build());
        final OneTimeWorkRequest request = builder.build();
        WorkManager.getInstance().enqueue(request);
    }
}
