/*
 * Runs the liveness check flow against the server. checkLiveness stores the returned result links
 * in a local cache, which getResultImage later uses to download and cache result images.
 * uploadVideo needs an upload link; it fetches one through getLivenessUploadLink when none is
 * held, then retries itself. finalLiveness completes the flow and clears the profile picture
 * cache.
 */
package ir.raldero.mobile.android.model.service;

import app.ui.base.provider.HasContext;
import app.network.DelegatingCallback;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.SimpleServiceCallback;
import ir.raldero.mobile.android.model.dto.LinkDto;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.repository.liveness.LivenessCacheRepo;
import ir.raldero.mobile.android.model.repository.liveness.LivenessWebRepo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import retrofit2.Call;

import okhttp3.ResponseBody;

public class LivenessService {

    private LivenessWebRepo webRepo;
    private LivenessCacheRepo cacheRepo;
    /**
     * Per-instance upload link, set by getLivenessUploadLink and read by uploadVideo; nothing here
     * clears it.
     */
    private String uploadLink = null;
    private ProfilePictureService profilePictureService;

    public LivenessService(HasContext applicationContext) {
        webRepo = new LivenessWebRepo();
        cacheRepo = new LivenessCacheRepo(applicationContext);
        profilePictureService = new ProfilePictureService(applicationContext);
    }

    public void checkLiveness(long userId, ServiceCallback<List<LinkDto>> callback) {
        callback.onStart();
        webRepo.checkLiveness(userId, new DelegatingCallback<Response<List<LinkDto>>>(callback) {
            @Override
            public void onResponse(Call<Response<List<LinkDto>>> call, Response<List<LinkDto>> response) {
                // The old cache is cleared before new links are saved, so stale links and images
                // cannot mix with the new result.
                cacheRepo.clearCache();
                cacheRepo.saveLinks(response.getMessage().toArray(new LinkDto[0]));
                callback.onSuccessful(response.getMessage());
            }
        });
    }

    public void getLivenessUploadLink(long userId, ServiceCallback<String> callback) {
        callback.onStart();
        webRepo.getLink(userId, new DelegatingCallback<Response<LinkDto>>(callback) {
            @Override
            public void onResponse(Call<Response<LinkDto>> call, Response<LinkDto> response) {
                // Stored before success is reported, so a retrying uploadVideo finds it already
                // set.
                uploadLink = response.getMessage().getLink();
                callback.onSuccessful(response.getMessage().getLink());
            }
        });
    }

    public void uploadVideo(long userId, File videoFile, ServiceCallback<String> callback) {
        callback.onStart();
        // Without a cached upload link, fetch one first and then retry the upload.
        if (uploadLink == null) {
            getLivenessUploadLink(userId, new SimpleServiceCallback<String>(callback) {
                @Override
                public void onSuccessful(String link) {
                    if (link != null) {
                        // On this second pass uploadLink is non-null, so the upload branch runs. A
                        // null link leaves uploadLink null, and the null check ends with a failure
                        // instead of retrying forever.
                        uploadVideo(userId, videoFile, callback);
                    } else {
                        callback.onFailure(new Exception(), ErrorType.APP_ERROR);
                    }
                }
            });
        } else {
            webRepo.uploadVideo(uploadLink, videoFile, new DelegatingCallback<Response<String>>(callback) {
                @Override
                public void onResponse(Call<Response<String>> call, Response<String> response) {
                    callback.onSuccessful(response.getMessage());
                }
            });
        }
    }

    public void finalLiveness(long userId, long index, ServiceCallback<Void> callback) {
        callback.onStart();
        webRepo.finalLiveness(userId, index, new DelegatingCallback<Response<Object>>(callback) {
            @Override
            public void onResponse(Call<Response<Object>> call, Response<Object> response) {
                // The liveness result can change the profile picture, so the local copy is
                // dropped.
                profilePictureService.clearCache();
                callback.onSuccessful(null);
            }
        });
    }


    /**
     * Depends on checkLiveness having saved a link for imageId. Downloaded bytes are cached, so
     * later calls for the same id are answered locally.
     */
    public void getResultImage(int imageId, ServiceCallback<byte[]> callback) {
        callback.onStart();
        if (cacheRepo.hasResultImage(imageId))
            cacheRepo.getResultImage(imageId, response -> {
                callback.onSuccessful(response);
                // The cache path uses no DelegatingCallback, so onFinish is called here
                // explicitly.
                callback.onFinish();
            });
        else {
            webRepo.downloadImageResult(cacheRepo.getLink(imageId), new DelegatingCallback<ResponseBody>(callback) {
                @Override
                public void onResponse(Call<ResponseBody> call, ResponseBody response) {
                    try {
                        byte[] bytes = response.bytes();
                        // Saved before reporting, so a repeated request for the same imageId takes
                        // the cache branch.
                        cacheRepo.saveResultImage(imageId, bytes);
                        callback.onSuccessful(bytes);
                    } catch (IOException e) {
                        callback.onFailure(e, ErrorType.APP_ERROR);
                    }
                }
            });
        }
    }
}
