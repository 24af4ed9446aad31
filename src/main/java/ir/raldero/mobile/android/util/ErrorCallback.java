package ir.raldero.mobile.android.util;

/**
 * Receives an error either as a string key or as a numeric code.
 */
public interface ErrorCallback {
    void showToast2(String key);

    void onCode(int code);
}
