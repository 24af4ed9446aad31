/*
 * Persists a FirstAppUseModel as a JSON string under the key first_app_use_model in the
 * preferences that Prefs returns, and reads it back. Both methods build a fresh Prefs from the
 * context provider on each call. Loading falls back to a model flagged as first-time-opened
 * whenever nothing can be read.
 */
package ir.raldero.mobile.android.model.repository.first_use;

import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.model.entity.FirstAppUseModel;
import ir.raldero.mobile.android.util.Prefs;

public class FirstAppUseModelRepository {

    private final HasContext contextProvider;

    public FirstAppUseModelRepository(HasContext contextProvider) {
        this.contextProvider = contextProvider;
    }

    public FirstAppUseModel loadFromSharedPref() {
        Prefs prefs = Prefs.create(contextProvider.asContext());
        SharedPreferences preferences = prefs.getPreferences();
        // Without preferences there is nothing to read, so the caller gets the first-use default
        // instead of null.
        if (null == preferences) {
            return FirstAppUseModel.builder().isFirstTimeAppOpened(true).build();
        }
        String json = preferences.getString("first_app_use_model", null);
        FirstAppUseModel model = new Gson().fromJson(json, FirstAppUseModel.class);
        // Gson returns null when the json string is null, so a missing key also ends in the
        // first-use default.
        if (null == model) {
            return FirstAppUseModel.builder().isFirstTimeAppOpened(true).build();
        }
        return model;
    }

    public void saveOnSharedPref(FirstAppUseModel model) {
        String json = new Gson().toJson(model);
        Prefs prefs = Prefs.create(contextProvider.asContext());
        SharedPreferences preferences = prefs.getPreferences();
        // The save is silently dropped when there are no preferences, and apply() writes
        // asynchronously.
        if (null == preferences) {
            return;
        }
        preferences.edit().putString("first_app_use_model", json).apply();
    }
}
