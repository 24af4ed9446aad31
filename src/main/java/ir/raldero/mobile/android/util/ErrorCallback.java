/*
 * Receives errors either as a key for a toast message or as a numeric code.
 */
package ir.raldero.mobile.android.util;

public interface ErrorCallback {
    void showToast(String key);

    void onCode(int code);
}
