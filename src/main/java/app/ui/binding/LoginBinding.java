/*
 * Inflates or binds the login screen layout, checks that its required children exist, and exposes
 * the root and the image view to callers. Both inflate overloads funnel into bind, so every path
 * runs the same presence checks.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class LoginBinding {
  private final ConstraintLayout rootView;

  public final AppCompatImageView imgBox;

  private LoginBinding(ConstraintLayout rootView, FrameLayout frameLayout,
      AppCompatImageView imgBox) {
    this.rootView = rootView;
    this.imgBox = imgBox;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static LoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static LoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attachToRoot false, so the parent only supplies layout params and bind
    // receives the inflated root itself; attaching happens below, and a true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoginBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.frameLayout;
      FrameLayout frameLayout = rootView.findViewById(id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.imgBox;
      AppCompatImageView imgBox = rootView.findViewById(id);
      if (imgBox == null) {
        break missingId;
      }

      return new LoginBinding((ConstraintLayout) rootView, frameLayout, imgBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
