/*
 * Keeps the current user's profile picture in a local cache and syncs it with the server. Reads go
 * to the cache first. On a miss they fall back to a two-step exchange: fetch a link for the user,
 * then download the bytes from that link and store them in the cache. Uploads and deletions use
 * the same link step and then clear the cache, so a later read does not return the old image. All
 * methods share three collaborators: the cache repository, the web repository, and a UserService
 * used for the cached user id.
 */
package ir.raldero.mobile.android.model.service;

import app.network.DelegatingCallback;
import app.ui.base.provider.HasContext;

import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.repository.profile_picture.ProfilePictureCacheRepo;
import ir.raldero.mobile.android.model.repository.profile_picture.ProfilePictureWebRepository;

import java.util.function.Consumer;

import java.io.IOException;

import retrofit2.Call;

import okhttp3.ResponseBody;

public class ProfilePictureService {

    private final ProfilePictureCacheRepo profilePictureCacheRepo;
    private final ProfilePictureWebRepository profilePictureWebRepository;
    /**
     * Used only to read the cached user id when a picture must be downloaded.
     */
    private final UserService userService;

    public ProfilePictureService(HasContext contextProvider) {
        profilePictureWebRepository = new ProfilePictureWebRepository(contextProvider);
        profilePictureCacheRepo = new ProfilePictureCacheRepo(contextProvider);
        userService = new UserService(contextProvider);
    }

    /**
     * Takes a raw ServiceCallback because it serves getProfilePicture's byte[] callback. A cache
     * hit delivers the cached bytes straight through onSuccessful. A miss downloads for the cached
     * user id rather than a passed-in id.
     */
    private void loadProfilePicture(ServiceCallback callback, Boolean hasProfilePicture) {
        if (hasProfilePicture) {
            profilePictureCacheRepo.getProfilePicture(callback::onSuccessful);
        } else {
            profilePictureWebRepository.getLink(userService.getUserId(), new DelegatingCallback<Response<String>>(callback) {
                @Override
                public void onResponse(Call<Response<String>> call, Response<String> linkResponse) {
                    // Both network steps wrap the same caller callback, so a failure in either the
                    // link request or the download reaches the caller.
                    profilePictureWebRepository.downloadProfilePicture(linkResponse.getMessage(), new DelegatingCallback<ResponseBody>(callback) {

                        @Override
                        public void onResponse(Call<ResponseBody> call, ResponseBody body) {
                            try {
                                // The bytes are written to the cache before the caller is told, so
                                // a later getProfilePicture finds them locally. An IOException
                                // while reading the body becomes an APP_ERROR failure, and nothing
                                // is cached.
                                byte[] image = body.bytes();
                                profilePictureCacheRepo.saveProfilePicture(image);
                                callback.onSuccessful(image);
                            } catch (IOException e) {
                                callback.onFailure(e, ErrorType.APP_ERROR);
                            }
                        }
                    });
                }
            });
        }
    }

    public void clearCache() {
        profilePictureCacheRepo.clear();
    }

    public void deleteProfilePicture(Long userId, ServiceCallback<Void> callback) {
        callback.onStart();
        profilePictureWebRepository.getLink(userId, new DelegatingCallback<Response<String>>(callback) {
            @Override
            public void onResponse(Call<Response<String>> call, Response<String> linkResponse) {
                profilePictureWebRepository.deleteProfilePicture(linkResponse.getMessage(), new DelegatingCallback<ResponseBody>(callback) {
                    @Override
                    public void onResponse(Call<ResponseBody> call, ResponseBody body) {
                        // The cache is cleared only after the server confirms the delete, so a
                        // failed request leaves the cached image in place.
                        clearCache();
                        callback.onSuccessful(null);
                    }
                });
            }
        });
    }

    public void getCachedProfilePicture(Consumer<byte[]> callback) {
        profilePictureCacheRepo.getProfilePicture(callback);
    }

    public void getLink(Long userId, ServiceCallback<String> callback) {
        callback.onStart();
        profilePictureWebRepository.getLink(userId, new DelegatingCallback<Response<String>>(callback) {
            @Override
            public void onResponse(Call<Response<String>> call, Response<String> response) {
                callback.onSuccessful(response.getMessage());
            }
        });
    }

    public void getProfilePicture(ServiceCallback<byte[]> callback) {
        callback.onStart();
        // The cache check is asynchronous, and its result decides between the cache path and the
        // download path.
        profilePictureCacheRepo.hasProfilePicture(hasProfilePicture -> loadProfilePicture(callback, hasProfilePicture));
    }

    public void hasProfilePicture(Consumer<Boolean> callback) {
        profilePictureCacheRepo.hasProfilePicture(callback);
    }

    public void saveProfilePicture(byte[] image) {
        profilePictureCacheRepo.saveProfilePicture(image);
    }

    /**
     * filePath names the local file that the repository uploads to the link returned for userId.
     */
    public void uploadProfilePicture(
            Long userId,
            String filePath,
            ServiceCallback<Void> callback
    ) {
        callback.onStart();
        profilePictureWebRepository.getLink(userId, new DelegatingCallback<Response<String>>(callback) {
            @Override
            public void onResponse(Call<Response<String>> call, Response<String> linkResponse) {
                profilePictureWebRepository.uploadProfilePicture(linkResponse.getMessage(), filePath, new DelegatingCallback<ResponseBody>(callback) {

                    @Override
                    public void onResponse(Call<ResponseBody> call, ResponseBody body) {
                        // Clearing after the upload drops the cached bytes from before it; the
                        // ResponseBody is not read.
                        clearCache();
                        callback.onSuccessful(null);
                    }
                });
            }
        });
    }
}
