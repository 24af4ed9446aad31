/*
 * Stores the current User as a Gson JSON string under one preference key, reading and writing
 * through Prefs with a Context taken from the HasContext provider on each call. Without a Context,
 * reads return null and writes are skipped.
 */
package ir.raldero.mobile.android.model.repository.user;

import android.content.Context;

import com.google.gson.Gson;

import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.util.Prefs;

public class UserCacheRepository {

    private static final int USER_PREF_KEY = R.string.pref_key_cache_user;

    private final Gson gson;

    private final HasContext contextProvider;

    public UserCacheRepository(HasContext contextProvider) {
        this.gson = new Gson();
        this.contextProvider = contextProvider;
    }

    /**
     * Gson turns null into the JSON text "null", which getUser later parses back to null, so a
     * cleared entry reads as no user.
     */
    public void clearCachedUser() {
        saveUser(null);
    }

    /**
     * Returns -1 instead of null when no user is cached or no Context is available.
     */
    public Long getCachedUserId() {
        User user = getUser();
        if (user == null) return -1L;

        return user.getId();
    }

    public User getUser() {
        Context context = contextProvider.asContext();
        if (context == null) return null;

        String userString = Prefs.create(contextProvider.asContext()).getString(context.getString(R.string.pref_key_cache_user), null);

        // A missing entry passes null to fromJson, which yields null, and malformed JSON is caught
        // and also reads as no user.
        try {
            return gson.fromJson(userString, User.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    public void saveUser(User user) {
        Context context = contextProvider.asContext();
        if (context == null) return;

        Prefs.create(context).putString(context.getString(R.string.pref_key_cache_user), gson.toJson(user));
    }

}
