/*
 * Inflates or binds the privacy screen layout and exposes its single text view along with the
 * ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class PrivacyBinding {
  private final ConstraintLayout rootView;

  public final TextView txtPrivacy;

  private PrivacyBinding(ConstraintLayout rootView, TextView txtPrivacy) {
    this.rootView = rootView;
    this.txtPrivacy = txtPrivacy;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PrivacyBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PrivacyBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets its layout params apply; a true flag with a null
    // parent fails at addView.
    View root = inflater.inflate(R.layout.privacy_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * With only one lookup, a missing txtPrivacy is the sole missing-view case; a root that is not a
   * ConstraintLayout passes the lookup and then throws ClassCastException at construction.
   */
  public static PrivacyBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.txtPrivacy;
      TextView txtPrivacy = rootView.findViewById(id);
      if (txtPrivacy == null) {
        break missingId;
      }

      return new PrivacyBinding((ConstraintLayout) rootView, txtPrivacy);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
