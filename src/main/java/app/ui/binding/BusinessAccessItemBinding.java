/*
 * Maps an inflated business-access list item, whose root must be a CardView, to typed references
 * for eight of its child views. The caller inflates the item elsewhere and passes its root to
 * bind. bind looks up each child by id in a fixed order and either builds the binding or throws.
 * The constructor is private and only stores what bind found, so bind is the only way to get an
 * instance.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class BusinessAccessItemBinding {
  @NonNull
  public final AppCompatButton btnRemoveAccess;

  @NonNull
  public final ImageView imgBusinessLogo;

  @NonNull
  public final ImageView imgDropDown;

  /**
   * Filled from the view with id layoutExtraContent, so this field name and the layout id differ.
   */
  @NonNull
  public final ConstraintLayout extraContentLayout;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final AppCompatTextView txtBusinessTitle;

  @NonNull
  public final AppCompatTextView txtFirstLoginDate;

  @NonNull
  public final AppCompatTextView txtLastLoginDate;

  private BusinessAccessItemBinding(@NonNull CardView rootView,
      @NonNull AppCompatButton btnRemoveAccess, @NonNull ImageView imgBusinessLogo,
      @NonNull ImageView imgDropDown, @NonNull ConstraintLayout layoutExtraContent,
      @NonNull LinearLayout layoutTitle, @NonNull AppCompatTextView txtBusinessTitle,
      @NonNull AppCompatTextView txtFirstLoginDate,
      @NonNull AppCompatTextView txtLastLoginDate) {
    this.btnRemoveAccess = btnRemoveAccess;
    this.imgBusinessLogo = imgBusinessLogo;
    this.imgDropDown = imgDropDown;
    this.extraContentLayout = layoutExtraContent;
    this.layoutTitle = layoutTitle;
    this.txtBusinessTitle = txtBusinessTitle;
    this.txtFirstLoginDate = txtFirstLoginDate;
    this.txtLastLoginDate = txtLastLoginDate;
  }

  /**
   * Each findViewById searches rootView and all its descendants. The root must be a CardView.
   * Otherwise the cast in the return throws ClassCastException, and only after all eight lookups
   * have succeeded.
   */
  @NonNull
  public static BusinessAccessItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // The labeled block lets every failed lookup jump past the return while id still holds the
    // failing resource. For example, if txtFirstLoginDate is absent, id equals
    // R.id.txtFirstLoginDate and txtLastLoginDate is never looked up.
    missingId: {
      id = R.id.btnRemoveAccess;
      AppCompatButton btnRemoveAccess = rootView.findViewById(id);
      if (btnRemoveAccess == null) {
        break missingId;
      }

      id = R.id.imgBusinessLogo;
      ImageView imgBusinessLogo = rootView.findViewById(id);
      if (imgBusinessLogo == null) {
        break missingId;
      }

      id = R.id.imgDropDown;
      ImageView imgDropDown = rootView.findViewById(id);
      if (imgDropDown == null) {
        break missingId;
      }

      id = R.id.layoutExtraContent;
      ConstraintLayout layoutExtraContent = rootView.findViewById(id);
      if (layoutExtraContent == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      LinearLayout layoutTitle = rootView.findViewById(id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.txtBusinessTitle;
      AppCompatTextView txtBusinessTitle = rootView.findViewById(id);
      if (txtBusinessTitle == null) {
        break missingId;
      }

      id = R.id.txtFirstLoginDate;
      AppCompatTextView txtFirstLoginDate = rootView.findViewById(id);
      if (txtFirstLoginDate == null) {
        break missingId;
      }

      id = R.id.txtLastLoginDate;
      AppCompatTextView txtLastLoginDate = rootView.findViewById(id);
      if (txtLastLoginDate == null) {
        break missingId;
      }

      return new BusinessAccessItemBinding((CardView) rootView, btnRemoveAccess, imgBusinessLogo,
          imgDropDown, layoutExtraContent, layoutTitle, txtBusinessTitle, txtFirstLoginDate,
          txtLastLoginDate);
    }
    // getResourceName yields the package:type/entry form, so the message names the exact entry
    // missing from the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
