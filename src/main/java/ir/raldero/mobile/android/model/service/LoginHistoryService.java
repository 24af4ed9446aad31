/*
 * Fetches a user's login history and revokes a business account's access. Both calls go through
 * the web repository and report to a ServiceCallback.
 */
package ir.raldero.mobile.android.model.service;

import app.network.DelegatingCallback;

import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.LoginHistory;
import ir.raldero.mobile.android.model.repository.login_history.LoginHistoryWebRepository;

import java.util.List;

import retrofit2.Call;

import okhttp3.ResponseBody;

public class LoginHistoryService {

    private final LoginHistoryWebRepository loginHistoryWebRepository;

    public LoginHistoryService() {

        loginHistoryWebRepository = new LoginHistoryWebRepository();
    }

    /**
     * The list goes to the callback as returned.
     */
    public void getAllLoginHistory(Long userId, ServiceCallback<List<LoginHistory>> callback) {
        callback.onStart();

        loginHistoryWebRepository.getAllLoginHistory(userId, new DelegatingCallback<Response<List<LoginHistory>>>(callback) {

            @Override
            public void onResponse(Call<Response<List<LoginHistory>>> call, Response<List<LoginHistory>> response) {
                callback.onSuccessful(response.getMessage());
            }
        });
    }

    /**
     * businessUserId names the access to remove for userId.
     */
    public void removeBusinessAccess(Long userId, String businessUserId, ServiceCallback<Void> callback) {
        callback.onStart();

        loginHistoryWebRepository.removeBusinessAccess(userId, businessUserId, new DelegatingCallback<ResponseBody>(callback) {
            @Override
            public void onResponse(Call<ResponseBody> call, ResponseBody response) {
                // The body is ignored; success is reported with null.
                callback.onSuccessful(null);
            }
        });
    }


}
