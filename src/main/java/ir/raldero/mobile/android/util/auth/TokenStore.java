/*
 * Reads and writes the access and refresh tokens in the default preferences, and supplies fixed
 * client id and client secret strings. The shared instance is built on the first getInstance call
 * and keeps that call's context provider. Each method gets a context from the provider. When none
 * is available, reads return null and writes are skipped.
 */
package ir.raldero.mobile.android.util.auth;

import android.content.Context;

import app.ui.base.provider.HasContext;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.Prefs;

public class TokenStore {
    /**
     * Set on the first getInstance call and returned unchanged afterwards.
     */
    public static TokenStore instance;

    private final HasContext contextProvider;

    public TokenStore(HasContext contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static TokenStore getInstance(HasContext contextProvider) {
        if (instance == null) {
            // Only the first caller's provider is kept, and providers passed in later calls are
            // ignored.
            instance = new TokenStore(contextProvider);
        }

        return instance;
    }

    public String getAccessToken() {
        Context con = contextProvider.asContext();
        if (con != null) {
            // Returns null when no access token has been stored.
            return Prefs.create(con).getString(
                    con.getString(R.string.pref_key_access_token),
                    null
            );
        } else {
            return null;
        }
    }

    public String getRefreshToken() {
        Context con = contextProvider.asContext();
        if (con != null) {
            return Prefs.create(con).getString(
                    con.getString(R.string.pref_key_refresh_token),
                    null
            );
        } else {
            return null;
        }
    }

    public void setAccessToken(String token) {
        Context con = contextProvider.asContext();
        if (con != null) {
            // Writing a null token removes the stored entry, since SharedPreferences treats a null
            // string as a removal.
            Prefs.create(con).putString(
                    con.getString(R.string.pref_key_access_token),
                    token
            );
        }
    }

    public void setRefreshToken(String token) {
        Context con = contextProvider.asContext();
        if (con != null) {
            Prefs.create(con).putString(
                    con.getString(R.string.pref_key_refresh_token),
                    token
            );
        }
    }

    public String getClientSecret() {
        // Returns a fixed literal without reading preferences.
        return "CLIENT_SECRET_PLACEHOLDER";
    }

    public String getClientId() {
        // Returns a fixed literal, the same on every call.
        return "CLIENT_ID_PLACEHOLDER";
    }
}
