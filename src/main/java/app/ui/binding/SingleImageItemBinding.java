/*
 * Binds an item whose ConstraintLayout root holds an image with id imgItem, and exposes that image
 * as the one field. bind is the only way to create an instance.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class SingleImageItemBinding {
  @NonNull
  public final AppCompatImageView imgItem;

  private SingleImageItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgItem, @NonNull ConstraintLayout root) {
    this.imgItem = imgItem;
  }

  @NonNull
  public static SingleImageItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.imgItem;
      AppCompatImageView imgItem = rootView.findViewById(id);
      if (imgItem == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the item root is not a ConstraintLayout. That
      // happens only after imgItem has been found.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new SingleImageItemBinding((ConstraintLayout) rootView, imgItem, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
