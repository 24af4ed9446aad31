/*
 * Builds the app's dialogs: view-based dialogs, a full-screen dialog, a loading spinner, forced
 * and optional update prompts, and OK or confirm prompts. Several builders share createViewDialog
 * or the dialog_bg window background, and a window is styled only when getWindow returns non-null.
 * The confirm and force-update builders show the dialog before returning it; the others return it
 * unshown, so the caller decides when to show it.
 */
package ir.raldero.mobile.android.util;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import app.ui.binding.LoadingDialogBinding;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.common.App;

public class DialogUtils {
    /**
     * Looks up the message view and changes only its typeface, so it has an effect only once the
     * dialog's content exists; when the view is missing, nothing happens.
     */
    public static void applyFont(AlertDialog dialog) {
        final TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTypeface(ResourcesCompat.getFont(dialog.getContext(), R.font.vazir));
        }
    }

    /**
     * Title and message are set to null so that the given view alone fills the dialog.
     */
    public static AlertDialog createViewDialog(View view) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(view.getContext());
        dialogBuilder.setTitle(null);
        dialogBuilder.setMessage(null);
        dialogBuilder.setView(view);
        final AlertDialog dialog = dialogBuilder.create();
        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
        return dialog;
    }

    public static AlertDialog createDialog(LinearLayout layout) {
        return createViewDialog(layout);
    }

    /**
     * Uses the CustomDialog style with a MATCH_PARENT content view, then paints the window white
     * and clears the dim flag so the screen behind is not darkened.
     */
    public static Dialog createFullScreenDialog(View view) {
        final Dialog dialog = createStyledDialog(view, R.style.CustomDialog);
        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    public static Dialog createStyledDialog(View view, int style) {
        final Dialog dialog = new Dialog(view.getContext(), style);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return dialog;
    }

    /**
     * The spinner is already animating when SpinnerFactory returns it. The transparent background
     * set here replaces the dialog_bg applied by createViewDialog, leaving only the layout
     * visible.
     */
    public static Dialog createLoadingDialog(Context context) {
        final LoadingDialogBinding binding = LoadingDialogBinding.inflate(LayoutInflater.from(context));
        final Dialog loadingDialog = createViewDialog(binding.getRoot());
        final CircularProgressDrawable drawable = SpinnerFactory.createSpinner(context);
        binding.imgLoading.setImageDrawable(drawable);
        final Window dialogWindow = loadingDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return loadingDialog;
    }

    /**
     * The context must be an AppCompatActivity, because it is cast for the inflater and for finishAffinity.
     * OK always finishes the affinity, even when url is null. If opening url throws, the error is
     * reported and a fixed fallback address is opened instead.
     */
    public static AlertDialog createForceUpdateDialog(Context context, String url, String forceUpdateFrom) {
        final LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
        // Inflating with attachToRoot set to true places the force-update layout inside
        // dialogLayout, so the findViewById calls that follow search that layout.
        inflater.inflate(R.layout.dialog_force_update, dialogLayout, true);
        final TextView version = dialogLayout.findViewById(R.id.txtVersionName);
        version.setText(forceUpdateFrom);
        final View btnOk = dialogLayout.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> {
            if (url != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                    intent.setData(Uri.parse("https://www.vendor.example"));
                    context.startActivity(intent);
                }
            }
            ((AppCompatActivity) context).finishAffinity();
        });

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // Because the dialog is cancelable, back or an outside tap dismisses it, and the dismiss
        // listener then finishes the affinity as well, so every way out of this prompt closes the
        // app's screens.
        alertDialogBuilder.setCancelable(true);
        // This listener uses the activity from App.activityProvider, not the context passed in. It
        // does nothing if the provider or the activity is null.
        alertDialogBuilder.setOnDismissListener(dialog -> {
            final App.ActivityProvider activityProvider = App.activityProvider;
            if (activityProvider != null) {
                final AppCompatActivity activity = activityProvider.getActivity();
                if (activity != null) {
                    androidx.core.app.ActivityCompat.finishAffinity(activity);
                }
            }
        });
        alertDialogBuilder.setView(dialogLayout);
        // show creates and displays the dialog in one step, so the background is applied to the
        // dialog that is already on screen.
        AlertDialog dialog = alertDialogBuilder.show();
        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
        return dialog;
    }

    /**
     * The context must be an AppCompatActivity for the inflater cast. OK opens url if given, then dismisses
     * and runs yesHandler. Every dismiss runs cancelHandler, so it also runs after OK.
     */
    public static AlertDialog createOptionalUpdateDialog(Context context, String url, String forceUpdateFrom, Runnable cancelHandler, Runnable yesHandler) {
        final LinearLayout dialogLayout = new LinearLayout(context);
        dialogLayout.setOrientation(LinearLayout.VERTICAL);
        dialogLayout.setGravity(Gravity.CENTER);
        dialogLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        final LayoutInflater inflater = ((AppCompatActivity) context).getLayoutInflater();
        inflater.inflate(R.layout.dialog_optional_update, dialogLayout, true);
        final TextView version = dialogLayout.findViewById(R.id.txtVersionName);
        version.setText(forceUpdateFrom);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setView(dialogLayout);
        // Created without being shown; the listeners below refer to this instance, which is why it
        // is built before they are set.
        final AlertDialog dialog = alertDialogBuilder.create();

        final View btnOk = dialogLayout.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> {
            if (url != null) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only ActivityNotFoundException is caught and recorded here; the dialog still
                // closes and yesHandler still runs.
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
            dialog.dismiss();
            if (yesHandler != null)
                yesHandler.run();
        });

        final View btnCancel = dialogLayout.findViewById(R.id.btnCancel);
        // Cancel only dismisses; cancelHandler is run by the dismiss listener, which also fires on
        // back presses, outside taps and OK.
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(dialogInterface -> {
            if (cancelHandler != null)
                cancelHandler.run();
        });

        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
        return dialog;
    }

    /**
     * Builds a confirm prompt whose cancel button just dismisses, so the OK prompt still shows
     * both buttons.
     */
    public static AlertDialog createOkDialog(Context context, String message, DialogInterface.OnClickListener okHandler) {
        return createConfirmDialog(context, message, okHandler, (dialog, which) -> dialog.dismiss());
    }

    /**
     * The dialog is shown first and then styled, so the background and the message font are
     * applied to the displayed dialog.
     */
    public static AlertDialog createConfirmDialog(Context context, String message, DialogInterface.OnClickListener okHandler, DialogInterface.OnClickListener cancelHandler) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(null);
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton(R.string.common_ok, okHandler);
        dialogBuilder.setNegativeButton(R.string.common_cancel, cancelHandler);
        AlertDialog dialog = dialogBuilder.show();
        final Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawableResource(R.drawable.dialog_bg);
        }
        applyFont(dialog);
        return dialog;
    }
}
