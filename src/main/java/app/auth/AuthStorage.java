package app.auth;

/** Session credentials and tokens used by the network layer. */
public interface AuthStorage {

    String getRefreshToken();

    String getAccessToken();

    String getUsername();

    void setRefreshToken(String refreshToken);

    String getAppVersion();

    void setAccessToken(String accessToken);

    String getPassword();

    /**
     * Receives the downloadLink and version header values; either may be null when absent.
     */
    void onUpdateRequired(String downloadLink, String version);

    void clearSession();
}
