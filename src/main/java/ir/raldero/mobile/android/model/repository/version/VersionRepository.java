/*
 * Fetches the version status asynchronously and forwards the result to the caller's ApiCallback.
 */
package ir.raldero.mobile.android.model.repository.version;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.Response;

import java.util.Map;

public class VersionRepository {

    public void getVersionStatus(ApiCallback<Response<Map<String,String>>> apiCallback) {
        // Uses createWithTimeoutsBasic(10, 10, 10) instead of the create() client used by the
        // other repositories.
        RetrofitClient.createWithTimeoutsBasic(10, 10, 10).create(VersionApi.class)
                .getVersionStatus()
                .enqueue(RetrofitCallback.of(apiCallback));
    }
}
