/*
 * Provides the app config from local storage when a copy exists, and from the server otherwise.
 * Server results are saved to the local repository. The callback variant falls back to a
 * default-built Config when the request errors or fails. getCachedConfig reads only the local
 * copy.
 */
package ir.raldero.mobile.android.model.service;

import app.ui.base.provider.HasContext;
import app.network.DelegatingCallback;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.Config;
import ir.raldero.mobile.android.model.repository.config.ConfigLocalRepo;
import ir.raldero.mobile.android.model.repository.config.ConfigWebRepo;

import retrofit2.Call;

public class ConfigService {

    /**
     * Holds the stored config; written after every successful web fetch.
     */
    private final ConfigLocalRepo localRepo;
    private final ConfigWebRepo webRepo;

    public ConfigService(HasContext applicationContext) {
        localRepo = new ConfigLocalRepo(applicationContext);
        webRepo = new ConfigWebRepo();
    }

    /**
     * Fetches the config and stores it; nothing is reported.
     */
    public void getConfig(long userId) {
        // The null delegate means this request reports to no caller; only onResponse is
        // overridden.
        webRepo.getConfig(userId, new DelegatingCallback<Response<Config>>(null) {
            @Override
            public void onResponse(Call<Response<Config>> call, Response<Config> response) {
                localRepo.saveConfig(response.getMessage());
            }
        });
    }

    /**
     * The network is used only when nothing is cached; with a cached config, the callback is
     * answered from localRepo.
     */
    public void getConfig(long userId, GetConfigCallback callback) {
        if (localRepo.hasConfig()) {
            localRepo.getConfig(callback);
        } else {
            // Any failed request falls back to a default config.
            webRepo.getConfig(userId, new DelegatingCallback<Response<Config>>(null) {

                @Override
                public void onResponse(Call<Response<Config>> call, Response<Config> response) {
                    // Saving before reporting means the next call to this method takes the cached
                    // branch.
                    localRepo.saveConfig(response.getMessage());
                    callback.onSuccessful(response.getMessage());
                }

                @Override
                public void onError(Call<Response<Config>> call, Response<String> response, ResponseStatus responseStatus) {
                    loadDefaultConfig();
                }

                @Override
                public void onFailure(Call<Response<Config>> call, Throwable t, ErrorType errorType) {
                    loadDefaultConfig();
                }

                // The default config is not saved, so a later call without a cache tries the
                // server again.
                public void loadDefaultConfig() {
                    callback.onSuccessful(Config.builder().build());
                }
            });
        }
    }

    /**
     * Never contacts the server; the result depends only on what localRepo holds.
     */
    public void getCachedConfig(GetConfigCallback callback) {
        localRepo.getConfig(callback);
    }

    /**
     * Has only a success method; in the fetch branch, errors and failures also end in
     * onSuccessful, with the default config.
     */
    public interface GetConfigCallback {
        void onSuccessful(Config config);
    }
}
