package ir.raldero.mobile.android.model.service.device_info;

import androidx.work.c_2;
import androidx.work.l_2;
import androidx.work.m;
import androidx.work.s;

/**
 * Provided api to send current device information to server using {@link androidx.work.WorkManager}
 */
public class DeviceInfoService {

    /**
     * Schedules DeviceInfoWorker with a CONNECTED network constraint. The upload itself happens in
     * the worker's doWork.
     */
    public void updateUserPhoneModel() {
        final m.a builder = new m.a(DeviceInfoWorker.class);
        final c_2.a constraintBuilder = new c_2.a();
        constraintBuilder.b(l_2.CONNECTED);
        builder.e(constraintBuilder.a());
        final m request = builder.b();
        s.c().a(request);
    }
}
