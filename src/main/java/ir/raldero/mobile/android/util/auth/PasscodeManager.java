/*
 * Stores, checks and clears an app passcode, kept as its SHA-256 hex digest in the default
 * preferences. A single shared instance is reused. Every getInstance call swaps in the caller's
 * context provider, and each method asks that provider for a context. When no context is
 * available, checks return false and writes do nothing.
 */
package ir.raldero.mobile.android.util.auth;

import android.content.Context;

import org.apache.commons.codec.digest.DigestUtils;

import app.ui.base.provider.HasContext;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.Prefs;

public class PasscodeManager {
    private static PasscodeManager instance;
    private HasContext contextProvider;

    public static PasscodeManager getInstance(HasContext contextProvider) {
        if (instance == null) {
            instance = new PasscodeManager();
        }

        // The provider is replaced even when the instance already exists, so the latest caller's
        // context is used.
        instance.contextProvider = contextProvider;

        return instance;
    }

    public boolean verifyPasscode(String passcode) {
        Context con = contextProvider.asContext();

        if (con != null) {
            // Only the SHA-256 hex is ever stored. The candidate passes through the same call
            // and the results are compared.
            String candidateHash = DigestUtils.sha256Hex(passcode);
            String storedPass = Prefs.create(con).getString(
                    con.getString(R.string.pref_key_passcode),
                    null
            );
            // With nothing stored, storedPass is null and the check returns false.
            return candidateHash.equals(storedPass);
        } else {
            return false;
        }
    }

    public void clearPasscode() {
        // savePasscode skips hashing for null and writes null, which removes the key.
        savePasscode(null);
    }

    public boolean hasPasscode() {
        Context con = contextProvider.asContext();
        if (con != null) {
            String pass = Prefs.create(con).getString(
                    con.getString(R.string.pref_key_passcode),
                    null
            );
            // An empty stored string counts as no passcode.
            return pass != null && pass.length() != 0;
        } else {
            return false;
        }
    }

    public void savePasscode(String passcode) {
        Context con = contextProvider.asContext();
        if (con != null) {
            if (passcode != null) {
                passcode = DigestUtils.sha256Hex(passcode);
            }
            Prefs.create(con).putString(
                    con.getString(R.string.pref_key_passcode),
                    passcode
            );
        }
    }
}
