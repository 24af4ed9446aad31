/*
 * Asks the server for the latest app version and tells a VersionCheckCallback whether to offer an
 * optional update. The server reply is a string map. Its link and version entries are compared
 * with the installed app through AppVersionUtils, which needs the context held from construction.
 */
package ir.raldero.mobile.android.model.service;

import app.network.DelegatingCallback;
import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.repository.version.VersionRepository;
import ir.raldero.mobile.android.util.AppVersionUtils;

import java.util.Map;

import retrofit2.Call;

public class VersionService {


    private final VersionRepository versionRepository = new VersionRepository();

    private HasContext contextProvider;

    public VersionService(HasContext contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Check if there's an optional update available. If there is, invokes onOptionalUpdateNeed;
     * otherwise calls onNoOptionalUpdateAvailable.
     */
    public void checkVersionStatus(VersionCheckCallback callback) {
        callback.onStart();
        versionRepository.getVersionStatus(new DelegatingCallback<Response<Map<String, String>>>(callback) {
            @Override
            public void onResponse(Call<Response<Map<String, String>>> call, Response<Map<String, String>> response) {
                Map<String, String> status = response.getMessage();
                // A missing map counts as a failure. A map lacking link or version, or one whose
                // version makes isUpdateRequired return false, ends in
                // onNoOptionalUpdateAvailable.
                if (status != null) {
                    String link = status.get("link");
                    String newVersion = status.get("version");
                    if (link != null && newVersion != null && AppVersionUtils.isUpdateRequired(contextProvider.asContext(), newVersion)) {
                        callback.onOptionalUpdateNeed(link, newVersion);
                        // The return keeps onNoOptionalUpdateAvailable from also firing after an
                        // update was offered.
                        return;
                    }
                    callback.onNoOptionalUpdateAvailable();
                } else {
                    callback.onFailure(new Exception(), ErrorType.APP_ERROR);
                }
            }
        });
    }

    /**
     * Success is signalled through these two methods; checkVersionStatus never calls onSuccessful.
     */
    public interface VersionCheckCallback extends ServiceCallback<Void> {
        void onNoOptionalUpdateAvailable();

        void onOptionalUpdateNeed(String link, String newVersion);
    }
}
