/*
 * Carries a HomeActivity reference into the QR scanner fragment as its listener and declares no
 * methods of its own.
 */
package ir.raldero.mobile.android.view.home;

import qr.scanner.QrScannerFragment;

public final class HomeActivityListener implements QrScannerFragment.Listener {

    public final HomeActivity activity;

    public HomeActivityListener(HomeActivity activity) {

        this.activity = activity;
    }
}
