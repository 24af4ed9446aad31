/*
 * Binds a list item by finding its divider image, description and title views under a LinearLayout
 * root and exposing them as fields. bind is the only way to build an instance.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ir.raldero.mobile.android.R;

public final class DividedTextItemBinding {
  @NonNull
  public final ImageView imgDivider;

  @NonNull
  public final TextView txtDescription;

  @NonNull
  public final TextView txtTitle;

  private DividedTextItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView imgDivider,
      @NonNull TextView txtDescription, @NonNull TextView txtTitle) {
    this.imgDivider = imgDivider;
    this.txtDescription = txtDescription;
    this.txtTitle = txtTitle;
  }

  /**
   * Lookups run in the order divider, description, title. When several views are absent, the
   * exception names the divider. The root is cast to LinearLayout only after all three are found,
   * and a root of any other type throws ClassCastException there.
   */
  @NonNull
  public static DividedTextItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.imgDivider;
      ImageView imgDivider = rootView.findViewById(id);
      if (imgDivider == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      TextView txtDescription = rootView.findViewById(id);
      if (txtDescription == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new DividedTextItemBinding((LinearLayout) rootView, imgDivider, txtDescription,
          txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
