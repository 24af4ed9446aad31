/*
 * Binds an image card item, whose root must be a CardView, by finding its delete icon and its
 * image and exposing them as fields. bind is the only entry point because the constructor is
 * private.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import ir.raldero.mobile.android.R;

public final class CardImageItemBinding {
  @NonNull
  public final AppCompatImageView imgDelete;

  /**
   * Filled from the view with id imgItem, not from an id named imgPage.
   */
  @NonNull
  public final AppCompatImageView imgPage;

  private CardImageItemBinding(@NonNull CardView rootView, @NonNull AppCompatImageView imgDelete,
      @NonNull AppCompatImageView imgItem, @NonNull CardView root) {
    this.imgDelete = imgDelete;
    this.imgPage = imgItem;
  }

  @NonNull
  public static CardImageItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.imgDelete;
      AppCompatImageView imgDelete = rootView.findViewById(id);
      if (imgDelete == null) {
        break missingId;
      }

      id = R.id.imgItem;
      AppCompatImageView imgItem = rootView.findViewById(id);
      if (imgItem == null) {
        break missingId;
      }

      // This cast throws ClassCastException when the item root is not a CardView. That happens
      // only after both lookups have succeeded.
      CardView root = (CardView) rootView;

      return new CardImageItemBinding((CardView) rootView, imgDelete, imgItem, root);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
