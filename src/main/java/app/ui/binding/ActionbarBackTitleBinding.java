/*
 * Wraps an action bar view tree that was inflated elsewhere and exposes its back button and title
 * text; the root must be a ConstraintLayout. bind looks up the required children by id in a fixed
 * order. If all are found it builds the binding, and otherwise it throws a NullPointerException
 * naming the first id that came back null.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class ActionbarBackTitleBinding {
  @NonNull
  public final ImageButton imgActionbarBackButton;

  @NonNull
  public final AppCompatTextView txtTitle;

  /**
   * Only the back button and title are kept in fields. The container and root are required by bind
   * but not stored, so callers cannot reach them through this object.
   */
  private ActionbarBackTitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout contentLayout, @NonNull ImageButton imgActionbarBackButton,
      @NonNull ConstraintLayout rootLayout, @NonNull AppCompatTextView txtTitle) {
    this.imgActionbarBackButton = imgActionbarBackButton;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public static ActionbarBackTitleBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // A null lookup breaks out of this labeled block, which skips the return and leaves id on the
    // missing view.
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.imgActionbarBackButton;
      ImageButton imgActionbarBackButton = rootView.findViewById(id);
      if (imgActionbarBackButton == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.txtTitle;
      AppCompatTextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new ActionbarBackTitleBinding((ConstraintLayout) rootView, contentLayout,
          imgActionbarBackButton, rootLayout, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
