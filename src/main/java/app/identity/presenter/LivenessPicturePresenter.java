/*
 * Loads the three liveness result pictures from the liveness service and puts them into the view,
 * and sends the final liveness check that starts pose detection. Each picture is addressed by a
 * 1-based index, and each index has its own busy flag. A request's onStart sets that flag and its
 * onFinish clears it. A load call for a busy index returns without sending anything.
 * retryResultImage goes through loadResultImage and passes lambdas that call the zero-based
 * helpers onPictureLoaded and onPictureFailed. The preview helper changes the main face image only
 * while the view reports that no picture has been taken.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.service.LivenessService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.view.take_liveness.select_liveness_picture_result.SelectLivenessPictureView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LivenessPicturePresenter
{

    private SelectLivenessPictureView view;
    private LivenessService livenessService;
    private UserService userService;
    // One "request in progress" flag per result picture (pictures are numbered from 1).
    private volatile List<AtomicBoolean> pictureLoadingFlags = new ArrayList<>();

    /**
     * Builds exactly three flags, so valid picture indices are 1 to 3. Both services are built
     * from the same view.
     */
    public LivenessPicturePresenter(SelectLivenessPictureView view)
    {
        this.view = view;
        livenessService = new LivenessService(view);
        userService = new UserService(view);
        for (int i = 0; i < 3; i++)
        {
            pictureLoadingFlags.add(new AtomicBoolean(false));
        }
    }

    /**
     * While the view has no taken picture, it moves the step indicator to this index and shows the
     * image as the main face image. After a picture is taken, loaded results leave the step and
     * face image unchanged.
     */
    private void updatePreviewIfNotTaken(int index, byte[] image)
    {
        if (!view.isPictureTaken())
        {
            view.updateStep(index);
            view.showFaceImage(image);
        }
    }

    /**
     * Takes a zero-based index and adds one for every view call. retryResultImage passes index -
     * 1, so retrying picture 2 calls onPictureLoaded(1), which hides thumbnail 2, sets step 2 and
     * shows picture 2. Unlike updatePreviewIfNotTaken, it always replaces the face image.
     */
    private void onPictureLoaded(int index, byte[] image)
    {
        view.hideThumbnail(index + 1);
        view.updateStep(index + 1);
        view.showPicture(index + 1, image);
        view.showFaceImage(image);
    }

    /**
     * Uses the same zero-based convention: onPictureFailed(1) hides thumbnail 2 and shows the
     * retake control for picture 2.
     */
    private void onPictureFailed(int index) {

        view.hideThumbnail(index + 1);
        view.showRetake(index + 1);
    }

    /**
     * Sends the user id and check type. A loading message is shown in onStart and hidden in
     * onFinish. Errors and failures appear as a toast, and only success starts pose detection.
     */
    public void submitFinalLiveness(int checkType)
    {
        livenessService.finalLiveness(userService.getUserId(), checkType, new ServiceCallback<Void>()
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
                view.hideLoading();
            }

            @Override
            public void onStart()
            {
                view.showLoading("در حال اتصال");
            }

            @Override
            public void onSuccessful(Void data)
            {
                view.startPoseDetection();
            }
        });
    }


    /**
     * The index is 1-based. Any value outside 1 to 3 makes get(index - 1) throw; for example, 0
     * becomes get(-1). When the flag is busy, nothing is sent and neither callback runs. On
     * success the bytes go to the caller's callback first and then to the preview. On an error or
     * a failure, onRetakeCallback runs if it is given. This method changes no thumbnail or retake
     * state itself.
     */
    public void loadResultImage(int index, ImageCallback callback, Runnable onRetakeCallback)
    {
        if (pictureLoadingFlags.get(index - 1).get())
        {
            return;
        }
        livenessService.getResultImage(index, new ServiceCallback<byte[]>()
                                           {
                                               @Override
                                               public void onSuccessful(byte[] data) {
                                                   callback.onImage(data);
                                                   updatePreviewIfNotTaken(index, data);
                                               }

                                               @Override
                                               public void onError(Response<String> response, ResponseStatus status)
                                               {
                                                   if (onRetakeCallback != null)
                                                   {
                                                       onRetakeCallback.run();
                                                   }
                                               }

                                               @Override
                                               public void onFailure(Throwable e, ErrorType errorType)
                                               {
                                                   if (onRetakeCallback != null)
                                                   {
                                                       onRetakeCallback.run();
                                                   }
                                               }

                                               @Override
                                               public void onFinish()
                                               {
                                                   // Clearing the flag in onFinish makes the picture
                                                   // loadable again whatever the outcome was.
                                                   pictureLoadingFlags.get(index - 1).set(false);
                                               }

                                               @Override
                                               public void onStart()
                                               {
                                                   // The flag is set only when the request starts, so
                                                   // the busy check sees only requests whose onStart
                                                   // has already run.
                                                   pictureLoadingFlags.get(index - 1).set(true);
                                               }
                                           }

        );
    }

    /**
     * Requests pictures 1 to 3 independently and skips any index whose flag is busy. Each request
     * shows its thumbnail while it runs and shows either the picture or a retake control when it
     * ends.
     */
    public void loadAllResultImages()
    {
        for (int i = 1; i <= 3; i++)
        {
            if (pictureLoadingFlags.get(i - 1).get())
            {
                continue;
            }
            // The anonymous callback needs an effectively final copy, because the loop variable i
            // keeps changing.
            final int index = i;
            livenessService.getResultImage(i, new ServiceCallback<byte[]>()
                                               {
                                                   @Override
                                                   public void onSuccessful(byte[] data) {

                                                       view.showPicture(index, data);

                                                       updatePreviewIfNotTaken(index, data);
                                                   }

                                                   @Override
                                                   public void onError(Response<String> response, ResponseStatus status)
                                                   {
                                                       // An error and a failure are handled the same way:
                                                       // that slot offers a retake.
                                                       view.showRetake(index);
                                                   }

                                                   @Override
                                                   public void onFailure(Throwable e, ErrorType errorType)
                                                   {
                                                       view.showRetake(index);
                                                   }

                                                   @Override
                                                   public void onFinish()
                                                   {
                                                       view.hideThumbnail(index);
                                                       pictureLoadingFlags.get(index - 1).set(false);
                                                   }

                                                   @Override
                                                   public void onStart()
                                                   {
                                                       view.showThumbnail(index);
                                                       pictureLoadingFlags.get(index - 1).set(true);
                                                   }
                                               }

            );
        }
    }

    /**
     * Works like one pass of loadAllResultImages but clears the slot's current picture first. When
     * the index is busy, it returns before clearing, so the shown picture stays.
     */
    public void reloadResultImage(int index)
    {
        if (pictureLoadingFlags.get(index - 1).get())
        {
            return;
        }
        view.clearPicture(index);
        livenessService.getResultImage(index, new ServiceCallback<byte[]>()
                                           {
                                               @Override
                                               public void onSuccessful(byte[] data) {

                                                   view.showPicture(index, data);
                                                   updatePreviewIfNotTaken(index, data);
                                               }

                                               @Override
                                               public void onError(Response<String> response, ResponseStatus status)
                                               {
                                                   view.showRetake(index);
                                               }

                                               @Override
                                               public void onFailure(Throwable e, ErrorType errorType)
                                               {
                                                   view.showRetake(index);
                                               }

                                               @Override
                                               public void onFinish()
                                               {
                                                   // Does the same two steps as in loadAllResultImages
                                                   // in the opposite order; both happen in onFinish.
                                                   pictureLoadingFlags.get(index - 1).set(false);
                                                   view.hideThumbnail(index);
                                               }

                                               @Override
                                               public void onStart()
                                               {
                                                   pictureLoadingFlags.get(index - 1).set(true);
                                                   view.showThumbnail(index);
                                               }
                                           }

        );
    }

    /**
     * Has no busy check of its own. It clears the slot and shows its thumbnail, then hands off to
     * loadResultImage. The lambdas pass index - 1 because onPictureLoaded and onPictureFailed add
     * one back.
     */
    public void retryResultImage(int index)
    {
        view.clearPicture(index);
        view.showThumbnail(index);
        loadResultImage(index, image -> onPictureLoaded(index - 1, image), () -> onPictureFailed(index - 1));
    }

    /**
     * Receives the raw image bytes from a successful loadResultImage request.
     */
    public interface ImageCallback
    {
        void onImage(byte[] imageData);
    }
}
