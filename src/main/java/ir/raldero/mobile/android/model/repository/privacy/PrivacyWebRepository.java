/*
 * Fetches the privacy and about-us texts through PrivacyApi without blocking and passes each
 * result to the caller's ApiCallback. Both calls use RetrofitClient.createBasic() rather than
 * create(), the same builder used here for user registration and OTP verification.
 */
package ir.raldero.mobile.android.model.repository.privacy;

import app.network.ApiCallback;
import app.network.RetrofitCallback;
import app.network.RetrofitClient;

import ir.raldero.mobile.android.model.dto.Response;

public class PrivacyWebRepository {

    public void getPrivacy(ApiCallback<Response<String>> callback) {
        RetrofitClient.createBasic().create(PrivacyApi.class).getPrivacy().enqueue(RetrofitCallback.of(callback));
    }

    public void getAboutUs(ApiCallback<Response<String>> callback) {
        RetrofitClient.createBasic().create(PrivacyApi.class).getAboutUs().enqueue(RetrofitCallback.of(callback));
    }

}
