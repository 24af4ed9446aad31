/*
 * Binds a notification list item whose root LinearLayout is also exposed as itemLayout. It gives
 * typed access to the item's checkbox, title icon, date, message, sender and title views. bind
 * looks up six child ids in order and builds the binding only when all of them are present.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import ir.raldero.mobile.android.R;

public final class NotificationItemBinding {
  /**
   * Filled from the view with id checkbox.
   */
  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final AppCompatImageView imgTitle;

  /**
   * Same view as the root passed to bind, not a child found by id.
   */
  @NonNull
  public final LinearLayout itemLayout;

  @NonNull
  public final AppCompatTextView txtDate;

  /**
   * Typed as a plain TextView, like txtSender and txtTitle, so only TextView methods are available
   * without a cast.
   */
  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtSender;

  @NonNull
  public final TextView txtTitle;

  private NotificationItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatCheckBox checkbox, @NonNull AppCompatImageView imgTitle,
      @NonNull LinearLayout itemLayout, @NonNull AppCompatTextView txtDate,
      @NonNull TextView txtMessage, @NonNull TextView txtSender, @NonNull TextView txtTitle) {
    this.checkBox = checkbox;
    this.imgTitle = imgTitle;
    this.itemLayout = itemLayout;
    this.txtDate = txtDate;
    this.txtMessage = txtMessage;
    this.txtSender = txtSender;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public static NotificationItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.checkbox;
      AppCompatCheckBox checkbox = rootView.findViewById(id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.imgTitle;
      AppCompatImageView imgTitle = rootView.findViewById(id);
      if (imgTitle == null) {
        break missingId;
      }

      // The cast runs after the checkbox and imgTitle lookups but before txtDate. A root of
      // another type therefore throws ClassCastException before the later ids are checked.
      LinearLayout itemLayout = (LinearLayout) rootView;

      id = R.id.txtDate;
      AppCompatTextView txtDate = rootView.findViewById(id);
      if (txtDate == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = rootView.findViewById(id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtSender;
      TextView txtSender = rootView.findViewById(id);
      if (txtSender == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      return new NotificationItemBinding((LinearLayout) rootView, checkbox, imgTitle, itemLayout,
          txtDate, txtMessage, txtSender, txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
