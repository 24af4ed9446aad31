/*
 * Lists what the QR login screen offers its caller: turning scanning on or off, progress, messages
 * and login failure, the business-access dialog, and opening the GDPR and liveness screens.
 * isGdprShown reports whether that dialog is showing.
 */
package qr.scanner;

import androidx.core.util.Pair;

import app.ui.base.BaseView;

import java.util.List;

public interface QrScannerView extends BaseView {
    void setCanScan(boolean canScan);

    void showError(String message);

    boolean isGdprShown();

    void openGdprResult(String businessName, String logoUrl, String lid, List<Pair<String, String>> errorList);

    void showGdprDialog(String lid, String businessName, String logoUrl, List<Pair<String, String>> errorList, boolean verified);

    void openGdprPrompt(String businessName, String logoUrl, String lid, List<Pair<String, String>> errorList);

    void showProgress(boolean show);

    void showToast(String message);

    void showStringResource(int resId);

    void openLivenessVideo();

    void showLoginFailed(String errorMsg);
}
