/*
 * Manages the profile screen: reloading the user, saving profile edits, deleting the profile
 * picture and deciding what the camera icon and picture dialogs show. checkApproval is the shared
 * follow-up step. It asks UserService whether the profile can be approved, which sets the camera
 * icon, and asks ProfilePictureService whether a picture exists, which loads either the cached
 * picture or a link. It runs from refreshUser's onFinish and after a successful delete.
 * checkApprovalStatus starts a separate chain that ends in the picture or selfie dialog.
 */
package app.identity.presenter;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.ErrorType;
import ir.raldero.mobile.android.common.ResponseStatus;
import ir.raldero.mobile.android.exception.UserValidationException;
import ir.raldero.mobile.android.model.ServiceCallback;
import ir.raldero.mobile.android.model.SimpleServiceCallback;
import ir.raldero.mobile.android.model.dto.Response;
import ir.raldero.mobile.android.model.entity.User;
import ir.raldero.mobile.android.model.service.ConfigService;
import ir.raldero.mobile.android.model.service.ProfilePictureService;
import ir.raldero.mobile.android.model.service.UserService;
import ir.raldero.mobile.android.util.NetworkUtil;
import ir.raldero.mobile.android.util.Toasts;
import ir.raldero.mobile.android.view.profile.ProfileView;

public class ProfilePresenter
{
    private final ProfileView view;
    private final ProfilePictureService profilePictureService;
    private final UserService userService;
    private final ConfigService configService;

    public ProfilePresenter(ProfileView view)
    {
        this.view = view;
        profilePictureService = new ProfilePictureService(view);
        userService = new UserService(view);
        configService = new ConfigService(view);
    }

    /**
     * hasPicture is unboxed, so a null value throws NullPointerException. With a picture, the
     * cached copy goes straight to showProfilePicture; without one, a link is fetched for the user
     * id and passed to loadProfilePicture.
     */
    private void loadProfilePicture(Boolean hasPicture)
    {
        if (hasPicture)
        {
            profilePictureService.getCachedProfilePicture(view::showProfilePicture);
        }
        else
        {
            profilePictureService.getLink(userService.getUserId(), new SimpleServiceCallback<String>(null)
            {
                @Override
                public void onError(Response<String> response, ResponseStatus status)
                {
                    // An empty link is passed on error and on failure, so every outcome of the
                    // link request ends in a loadProfilePicture call.
                    view.loadProfilePicture("");
                }

                @Override
                public void onFailure(Throwable e, ErrorType errorType)
                {
                    view.loadProfilePicture("");
                }

                @Override
                public void onSuccessful(String link)
                {
                    view.loadProfilePicture(link);
                }
            });
        }
    }

    /**
     * Called with the result of hasProfilePicture. True opens the picture dialog and false opens
     * the selfie dialog.
     */
    private void openPictureOrSelfieDialog(Boolean hasPicture)
    {
        if (hasPicture)
        {
            view.showPictureDialog();
        }
        else
        {
            view.showSelfieDialog();
        }

    }

    /**
     * Does nothing when approval is not allowed. Otherwise the picture check runs only with a
     * network connection; without one, a connectivity toast is shown and no request is made.
     */
    private void openPictureDialogIfApprovable(Boolean canApprove)
    {
        if (canApprove)
        {
            if (NetworkUtil.isNetworkAvailable(view.asContext()))
            {
                profilePictureService.hasProfilePicture(this::openPictureOrSelfieDialog);
            }
            else
            {
                Toasts.createInternetCheckToast(view.asContext()).show();
            }
        }
    }

    public void deleteProfilePicture()
    {
        // Returns with no request and no view feedback when no user is cached.
        if (userService.getCachedUser() == null)
        {
            return;
        }

        profilePictureService.deleteProfilePicture(userService.getUserId(), new ServiceCallback<Void>()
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
                view.showLoading(false);
            }

            @Override
            public void onStart()
            {
                view.showLoading(true);
            }

            @Override
            public void onSuccessful(Void entity)
            {
                view.showToastRes(R.string.common_successful_request);

                // Re-runs the approval and picture checks so the camera icon and picture reflect
                // the deletion.
                checkApproval();
            }
        });
    }

    public void getConfig(ConfigService.GetConfigCallback callback)
    {
        configService.getCachedConfig(callback);
    }

    public void refreshUser()
    {
        userService.getUser(new ServiceCallback<User>()
        {
            @Override
            public void onError(Response<String> response, ResponseStatus status)
            {
                view.showToast(response.getMessage());
                // On error or failure the cached user is shown instead, so the screen still has
                // profile data.
                view.showProfile(userService.getCachedUser());
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType)
            {
                view.showToast(errorType.getMessage());
                view.showProfile(userService.getCachedUser());
            }

            @Override
            public void onFinish()
            {
                view.showLoading(false);

                // Runs from onFinish, not onSuccessful, so the approval and picture checks do not
                // depend on a successful reload.
                checkApproval();
            }

            @Override
            public void onStart()
            {
                view.showLoading(true);
            }

            @Override
            public void onSuccessful(User data)
            {
                view.showProfile(data);
            }
        });
    }

    public void checkApproval()
    {
        // The first callback sets the camera icon; the second loads either the cached picture or a
        // fetched link.
        userService.canApproveProfile(view::setCameraIconVisible);
        profilePictureService.hasProfilePicture(this::loadProfilePicture);
    }

    public void saveProfilePicture(byte[] profilePicture)
    {
        profilePictureService.saveProfilePicture(profilePicture);
    }

    public void refreshAndOpenPersonal()
    {
        refreshUser();
        // The tab is selected after refreshUser returns, not from any of its callbacks.
        view.setSelectedTab(ProfileView.ProfileTab.personal);
    }

    public void updateProfile(User user)
    {
        userService.updateProfile(user, new ServiceCallback<Void>()
        {
            @Override
            public void onError(Response<String> response, ResponseStatus status)
            {
                view.showToast(response.getMessage());
            }

            @Override
            public void onFailure(Throwable e, ErrorType errorType)
            {
                // Validation problems go to showValidationError; any other failure becomes a toast
                // with the error type's message.
                if (e instanceof UserValidationException)
                {
                    view.showValidationError((UserValidationException) e);
                }
                else
                {
                    view.showToast(errorType.getMessage());
                }
            }

            @Override
            public void onFinish()
            {
                view.showLoading(false);
            }

            @Override
            public void onStart()
            {
                view.showLoading(true);
            }

            @Override
            public void onSuccessful(Void data)
            {
                view.showToastRes(R.string.common_profile_update_successful_request);

                view.finish();
            }
        });
    }

    public void checkApprovalStatus()
    {
        // Starts the chain of canApproveProfile, then the network check and hasProfilePicture. It
        // ends in the picture dialog when a picture exists and the selfie dialog when none does.
        userService.canApproveProfile(this::openPictureDialogIfApprovable);
    }
}
