/*
 * Handles login links read from QR codes. confirmBusinessAccess first adds business access for the
 * link, and when that succeeds it calls loginWithQrCode with the same link. loginWithQrCode turns
 * scanning off when its request starts. It then sends each outcome to the matching view action: a
 * success message, a GDPR dialog, the liveness video, a GDPR prompt or a GDPR result. Scanning is
 * turned back on after a delay by scheduleScanReset.
 */
package app.identity.presenter;

import qr.scanner.QrScannerView;

import androidx.core.util.Pair;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;
import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.UserService;

import java.util.List;

public class QrLoginPresenter
{
    private final QrScannerView view;
    private final UserService userService;

    public void start()
    {

    }

    public QrLoginPresenter(QrScannerView view)
    {
        this.view = view;
        userService = UserService.getInstance(view);
    }

    /**
     * Progress is shown for the whole request, and errors appear as a toast. Login is attempted
     * only after the access request succeeds.
     */
    public void confirmBusinessAccess(String loginLink)
    {
        userService.addLoginBusiness(loginLink, new ServiceCallback<Void>()
        {
            @Override
            public void onError(Response<String> response, ResponseStatus status)
            {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType)
            {
                view.showToast(errorType.getMessage());
            }

            @Override
            public void onFinish()
            {
                view.showProgress(false);
            }

            @Override
            public void onStart()
            {
                view.showProgress(true);
            }

            @Override
            public void onSuccessful(Void data)
            {
                loginWithQrCode(loginLink);
            }
        });
    }

    public void loginWithQrCode(String loginLink)
    {
        // While the GDPR dialog is shown, it returns without a request and leaves scanning and
        // progress unchanged.
        if (view.isGdprShown())
        {
            return;
        }

        // This callback adds outcomes specific to businesses to the usual success, error and
        // failure ones.
        userService.loginBusiness(loginLink, new UserService.LoginBusinessCallback()
        {

            @Override
            public void onError(Response<String> response, ResponseStatus status)
            {
                view.showLoginFailed(response.getMessage());
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType)
            {
                view.showLoginFailed(errorType.getMessage());
            }

            @Override
            public void onSuccessful(Void data)
            {
                view.showStringResource(R.string.common_successful_login);
                scheduleScanReset();
            }

            @Override
            public void onFinish()
            {
                view.showProgress(false);
            }

            // Passes the link to the dialog along with the business details, the papers and the
            // require flag. This path doesn't call scheduleScanReset.
            @Override
            public void onNotAcceptable(String businessName, String businessLogoLink, List<Pair<String, String>> papers, boolean require)
            {
                view.showGdprDialog(loginLink, businessName, businessLogoLink, papers, require);

            }

            @Override
            public void onRequireVerifiedUser(String businessName, String businessLogoLink, String businessId, List<Pair<String, String>> papers)
            {
                // With no papers, it opens the liveness video. With papers, it opens the GDPR
                // prompt. In both cases scanning is re-enabled after the delay.
                if (papers.isEmpty())
                {
                    view.openLivenessVideo();
                }
                else
                {
                    view.openGdprPrompt(businessName, businessLogoLink, loginLink, papers);
                }
                scheduleScanReset();
            }

            @Override
            public void onConflict(String businessName, String businessLogoLink, String businessId, List<Pair<String, String>> papers)
            {
                view.showToast(businessId);
                view.openGdprResult(businessName, businessLogoLink, loginLink, papers);
                scheduleScanReset();
            }

            // Scanning is turned off here. Only scheduleScanReset turns it back on, and only the
            // success, verified-user and conflict paths call it.
            @Override
            public void onStart()
            {
                view.showError(loginLink);
                view.setCanScan(false);
                view.showProgress(true);
            }

            // Re-enables scanning two seconds after the login attempt ends.
            void scheduleScanReset()
            {
                // The delay is 2000 ms, posted on App.mainHandler.
                App.mainHandler.postDelayed(this::allowScan, 2000L);
            }

            private void allowScan()
            {
                view.setCanScan(true);
            }
        });
    }
}
