/*
 * Caches the Config as a Gson JSON string under one key in the user-config SharedPreferences file.
 * saveConfig writes it, and getConfig reads it back and always answers the callback synchronously
 * with a non-null Config.
 */
package ir.raldero.mobile.android.model.repository.config;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.model.entity.Config;
import ir.raldero.mobile.android.model.service.ConfigService;
import ir.raldero.mobile.android.util.GsonFactory;
import ir.raldero.mobile.android.util.PrefsUtil;

public class ConfigLocalRepo {

    private final static String CONFIG_KEY = "config";

    private final SharedPreferences userConfig;

    public ConfigLocalRepo(HasContext parent) {
        userConfig = PrefsUtil.getPrefs(parent.asContext(), PrefsUtil.PrefsFile.UserConfig);
    }

    public void getConfig(ConfigService.GetConfigCallback callback) {
        Gson gson = GsonFactory.createDefault();
        Config config = null;
        try {
            // getString returns null when nothing is stored, and Gson turns null input into a null
            // result, which falls to the default below.
            config = gson.fromJson(userConfig.getString(CONFIG_KEY, null), Config.class);
        } catch (Throwable e) {
            // Deletes unparseable JSON so that later reads and hasConfig no longer see it.
            userConfig.edit().remove(CONFIG_KEY).apply();
        }
        if (config == null) {
            // Missing or broken data yields an empty builder-made Config rather than null.
            callback.onSuccessful(Config.builder().build());
        } else {
            callback.onSuccessful(config);
        }
    }

    public boolean hasConfig() {
        return userConfig.contains(CONFIG_KEY);
    }

    public void saveConfig(Config config) {
        Gson gson = GsonFactory.createDefault();
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // following getConfig sees the new value.
        userConfig.edit().putString(CONFIG_KEY, gson.toJson(config)).apply();
    }
}
