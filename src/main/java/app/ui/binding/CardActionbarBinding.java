/*
 * Wraps a card-shaped action bar whose root must be a CardView and exposes its back button and
 * title. Apart from the root type it matches the ConstraintLayout-rooted action bar binding. bind
 * takes an already inflated tree, requires three children by id and throws a NullPointerException
 * naming the first missing one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import ir.raldero.mobile.android.R;

public final class CardActionbarBinding {
  @NonNull
  public final ImageButton imgActionbarBackButton;

  @NonNull
  public final AppCompatTextView txtTitle;

  private CardActionbarBinding(@NonNull CardView rootView, @NonNull LinearLayout contentLayout,
      @NonNull ImageButton imgActionbarBackButton, @NonNull CardView rootLayout,
      @NonNull AppCompatTextView txtTitle) {
    this.imgActionbarBackButton = imgActionbarBackButton;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public static CardActionbarBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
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

      // The root cast runs after the container and back button lookups. A root that is not a
      // CardView therefore throws ClassCastException, but only once those two views are found.
      CardView rootLayout = (CardView) rootView;

      id = R.id.txtTitle;
      AppCompatTextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new CardActionbarBinding((CardView) rootView, contentLayout, imgActionbarBackButton,
          rootLayout, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
