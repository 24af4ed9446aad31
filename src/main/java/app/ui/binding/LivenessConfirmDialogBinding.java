/*
 * Inflates the liveness confirmation dialog and wraps its LinearLayout root, which is also exposed
 * as contentLayout. bind requires views with ids btnCancel and btnOk before it builds the binding.
 * getRoot returns the same root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import ir.raldero.mobile.android.R;

public final class LivenessConfirmDialogBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as getRoot returns, since bind passes the cast root for both.
   */
  @NonNull
  public final LinearLayout contentLayout;

  private LivenessConfirmDialogBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView btnCancel, @NonNull AppCompatTextView btnOk,
      @NonNull LinearLayout contentLayout) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LivenessConfirmDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LivenessConfirmDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the dialog's own LinearLayout and not
    // the parent.
    View root = inflater.inflate(R.layout.dialog_liveness_confirm, parent, false);
    // Needs a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LivenessConfirmDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      // btnCancel and btnOk are assigned to AppCompatTextView variables. If the layout declares
      // another view type under these ids, this assignment throws ClassCastException.
      id = R.id.btnCancel;
      AppCompatTextView btnCancel = rootView.findViewById(id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      AppCompatTextView btnOk = rootView.findViewById(id);
      if (btnOk == null) {
        break missingId;
      }

      LinearLayout contentLayout = (LinearLayout) rootView;

      return new LivenessConfirmDialogBinding((LinearLayout) rootView, btnCancel, btnOk,
          contentLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
