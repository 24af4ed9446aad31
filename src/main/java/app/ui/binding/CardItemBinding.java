/*
 * Looks up the image and title children of a card row view and holds them as fields, failing with
 * the resource name of the first absent child.
 */
package app.ui.binding;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import ir.raldero.mobile.android.R;

public final class CardItemBinding {
  public final AppCompatImageView imgMore;

  public final AppCompatTextView txtTitle;

  private CardItemBinding(CardView rootView, AppCompatImageView imgMore,
      AppCompatTextView txtTitle) {
    this.imgMore = imgMore;
    this.txtTitle = txtTitle;
  }

  /**
   * Lookups run in declaration order, so when both children are missing the message names imgMore;
   * the CardView cast comes only after both are found, so a wrong root type throws
   * ClassCastException.
   */
  public static CardItemBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.imgMore;
      AppCompatImageView imgMore = rootView.findViewById(id);
      if (imgMore == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      AppCompatTextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new CardItemBinding((CardView) rootView, imgMore, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
