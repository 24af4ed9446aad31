/*
 * Drives the video liveness flow through the liveness service. getUploadLink starts it, and on
 * success showNextStep shows the face help dialog the first time and restarts detection after
 * that. uploadVideo releases the camera, uploads the file and, on success, calls checkLiveness,
 * which opens the result screen with the returned links. When upload or check fails, the error
 * dialogs retry by calling getUploadLink, so the flow restarts from the link step. The firstTime
 * flag is the only state shared across calls.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.LinkDto;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.LivenessService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.take_liveness.take_video.TakeLivenessView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LivenessVideoPresenter
{
    /**
     * True until showNextStep first shows the help dialog. It is held per presenter instance.
     */
    private boolean firstTime = true;
    private TakeLivenessView view;
    private LivenessService livenessService;
    private UserService userService;

    public LivenessVideoPresenter(TakeLivenessView view)
    {
        this.view = view;
        livenessService = new LivenessService(view);
        userService = new UserService(view);
    }

    /**
     * Asks for the result links of the current user. On success, each LinkDto is turned into its
     * link string in the same order. On an error or a failure, the dialog's retry calls
     * getUploadLink and does not repeat this check.
     */
    public void checkLiveness()
    {
        livenessService.checkLiveness(userService.getUserId(), new ServiceCallback<List<LinkDto>>()
        {
            @Override
            public void onError(Response<String> response, ResponseStatus status)
            {
                view.showErrorDialog(response.getMessage(), this::retryUploadLinkOnError);
            }

            private void retryUploadLinkOnError()
            {
                getUploadLink();
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType)
            {
                view.showErrorDialog(errorType.getMessage(), this::retryUploadLinkOnFailure);
            }

            private void retryUploadLinkOnFailure()
            {
                getUploadLink();
            }

            @Override
            public void onFinish()
            {
                view.showLoading(false);
            }

            @Override
            public void onStart()
            {
                view.setLoadingWithMessage(true, "در حال پردازش");
            }

            @Override
            public void onSuccessful(List<LinkDto> data)
            {
                // An empty response still opens the result screen, with an empty list.
                List<String> links = new ArrayList<>();
                for (LinkDto link : data)
                {
                    links.add(link.getLink());
                }
                view.openResultScreen(links);
            }
        });
    }

    /**
     * While the request runs, a connecting message is shown. On an error or a failure,
     * showLinkError offers a close action that finishes the screen and a retry action that calls
     * this method again. On success, the indicators are hidden and showNextStep runs.
     */
    public void getUploadLink()
    {
        livenessService.getLivenessUploadLink(userService.getUserId(), new ServiceCallback<String>()
        {
            @Override
            public void onError(Response<String> response, ResponseStatus status)
            {
                view.showLinkError(response.getMessage(), this::closeOnError, this::retryOnError);
            }

            private void retryOnError()
            {
                getUploadLink();
            }

            private void closeOnError()
            {
                view.finish();
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType)
            {
                view.showLinkError(errorType.getMessage(), this::closeOnFailure, this::retryOnFailure);
            }

            private void retryOnFailure()
            {
                getUploadLink();
            }

            private void closeOnFailure()
            {
                view.finish();
            }

            @Override
            public void onFinish()
            {
                view.showLoading(false);
            }

            @Override
            public void onStart()
            {
                view.setLoadingWithMessage(true, "در حال اتصال");
            }

            @Override
            public void onSuccessful(String data)
            {
                view.hideIndicators();
                showNextStep();
            }
        });
    }

    /**
     * Uploads the recorded file for the current user. onFinish hides loading and indicators
     * whatever the outcome. A retry from an error dialog calls getUploadLink, whose success calls
     * showNextStep. After the first step, that restarts detection and does not re-send this file.
     */
    public void uploadVideo(File file)
    {
        livenessService.uploadVideo(userService.getUserId(), file, new ServiceCallback<String>()
        {
            @Override
            public void onError(Response<String> response, ResponseStatus status)
            {
                view.showErrorDialog(response.getMessage(), this::retryUploadLinkOnError);
            }

            private void retryUploadLinkOnError()
            {
                getUploadLink();
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType)
            {
                view.showErrorDialog(errorType.getMessage(), this::retryUploadLinkOnFailure);
            }

            private void retryUploadLinkOnFailure()
            {
                getUploadLink();
            }

            @Override
            public void onFinish()
            {
                view.showLoading(false);
                view.hideIndicators();
            }

            @Override
            public void onStart()
            {
                // The camera is released when the upload starts, before the upload message is
                // shown.
                view.releaseCamera();
                view.setLoadingWithMessage(true, "در حال آپلود");
            }

            @Override
            public void onSuccessful(String data)
            {
                // Only a successful upload moves on to the liveness check.
                checkLiveness();
            }
        });
    }

    // The face help dialog is shown only on the first step; later steps restart detection directly.
    public void showNextStep()
    {
        if (firstTime)
        {
            view.showFaceHelpDialog();
            firstTime = false;
        }
        else
        {
            view.restartDetection();
        }
    }

    public void release()
    {

    }
}
