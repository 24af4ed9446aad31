/*
 * Inflates or binds the user document screen, whose action bar is an included layout bound through
 * its own ActionbarBackTitleBinding. bind finds that included root, binds it as a nested binding,
 * then requires the content layout and scroll view. Only the content layout is exposed, alongside
 * the ConstraintLayout root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import ir.raldero.mobile.android.R;

public final class UserDocBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout layoutContent;

  private UserDocBinding(ConstraintLayout rootView,
      ActionbarBackTitleBinding layoutActionbar, LinearLayout layoutContent,
      NestedScrollView scrollView) {
    this.rootView = rootView;
    this.layoutContent = layoutContent;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static UserDocBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static UserDocBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_user_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UserDocBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layoutActionbar;
      // Fetched as a plain View, leaving its concrete type for the nested bind to handle.
      View layoutActionbar = rootView.findViewById(id);
      if (layoutActionbar == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so an exception raised inside the nested bind
      // propagates out of this method before layoutContent or scrollView is checked.
      ActionbarBackTitleBinding binding_layoutActionbar = ActionbarBackTitleBinding.bind(layoutActionbar);

      id = R.id.layoutContent;
      LinearLayout layoutContent = rootView.findViewById(id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.scrollView;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      return new UserDocBinding((ConstraintLayout) rootView, binding_layoutActionbar, layoutContent,
          scrollView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
