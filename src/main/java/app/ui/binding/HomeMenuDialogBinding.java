/*
 * Inflates the home menu dialog and exposes its five menu entries, each a LinearLayout, together
 * with the root itself. inflate builds the tree and bind resolves the entries by id. bind also
 * reuses the root as menuLayout, so getRoot and menuLayout return the same view. Click handling is
 * left to the caller, which attaches listeners to these fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.raldero.mobile.android.R;

public final class HomeMenuDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layoutAboutUs;

  @NonNull
  public final LinearLayout layoutExit;

  @NonNull
  public final LinearLayout layoutLockSetting;

  @NonNull
  public final LinearLayout layoutLoginHistory;

  @NonNull
  public final LinearLayout layoutSupport;

  /**
   * Same object as the one getRoot returns, because bind passes the cast root in for both rootView
   * and menuLayout.
   */
  @NonNull
  public final LinearLayout menuLayout;

  private HomeMenuDialogBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout layoutAboutUs,
      @NonNull LinearLayout layoutExit, @NonNull LinearLayout layoutLockSetting,
      @NonNull LinearLayout layoutLoginHistory, @NonNull LinearLayout layoutSupport,
      @NonNull LinearLayout menuLayout) {
    this.rootView = rootView;
    this.layoutAboutUs = layoutAboutUs;
    this.layoutExit = layoutExit;
    this.layoutLockSetting = layoutLockSetting;
    this.layoutLoginHistory = layoutLoginHistory;
    this.layoutSupport = layoutSupport;
    this.menuLayout = menuLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeMenuDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is not attached and gets no parent-generated layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeMenuDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that the returned view is the menu root and not the
    // parent. That matters because bind casts it to LinearLayout.
    View root = inflater.inflate(R.layout.dialog_home_menu, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeMenuDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Entries are checked in the order about us, exit, lock setting, login history, support. When
    // several are absent, only the earliest in this order is reported.
    missingId: {
      id = R.id.layoutAboutUs;
      LinearLayout layoutAboutUs = rootView.findViewById(id);
      if (layoutAboutUs == null) {
        break missingId;
      }

      id = R.id.layoutExit;
      LinearLayout layoutExit = rootView.findViewById(id);
      if (layoutExit == null) {
        break missingId;
      }

      id = R.id.layoutLockSetting;
      LinearLayout layoutLockSetting = rootView.findViewById(id);
      if (layoutLockSetting == null) {
        break missingId;
      }

      id = R.id.layoutLoginHistory;
      LinearLayout layoutLoginHistory = rootView.findViewById(id);
      if (layoutLoginHistory == null) {
        break missingId;
      }

      id = R.id.layoutSupport;
      LinearLayout layoutSupport = rootView.findViewById(id);
      if (layoutSupport == null) {
        break missingId;
      }

      // Needs no lookup because the root is the menu container. The cast throws ClassCastException
      // if the layout's root is not a LinearLayout.
      LinearLayout menuLayout = (LinearLayout) rootView;

      return new HomeMenuDialogBinding((LinearLayout) rootView, layoutAboutUs, layoutExit,
          layoutLockSetting, layoutLoginHistory, layoutSupport, menuLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
