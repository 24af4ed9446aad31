/*
 * Inflates or binds the passcode settings screen, requiring four children and exposing the
 * edit-title card and the passcode switch. Inflation and binding are separate steps: a caller
 * holding an existing view can call bind directly, while inflate supplies a fresh tree and can add
 * it to a parent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class PasscodeSettingBinding {
  private final ConstraintLayout rootView;

  public final CardView layoutPasscodeEditTitle;

  public final SwitchCompat switchPasscode;

  private PasscodeSettingBinding(ConstraintLayout rootView,
      CardView layoutActionbar, CardView layoutPasscodeEditTitle,
      SwitchCompat switchPasscode, TextView txtPasscodeEditTitle) {
    this.rootView = rootView;
    this.layoutPasscodeEditTitle = layoutPasscodeEditTitle;
    this.switchPasscode = switchPasscode;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static PasscodeSettingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PasscodeSettingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params; addView follows when attachToParent is set,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.passcode_setting_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks run actionbar, edit-title card, switch, then title text, and the first absent one stops
   * the sequence, so with both the switch and the text missing the exception names switchPasscode.
   * A child of the wrong type fails the assignment cast with ClassCastException instead.
   */
  public static PasscodeSettingBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layoutActionbar;
      CardView layoutActionbar = rootView.findViewById(id);
      if (layoutActionbar == null) {
        break missingId;
      }

      id = R.id.layoutPasscodeEditTitle;
      CardView layoutPasscodeEditTitle = rootView.findViewById(id);
      if (layoutPasscodeEditTitle == null) {
        break missingId;
      }

      id = R.id.switchPasscode;
      SwitchCompat switchPasscode = rootView.findViewById(id);
      if (switchPasscode == null) {
        break missingId;
      }

      id = R.id.txtPasscodeEditTitle;
      TextView txtPasscodeEditTitle = rootView.findViewById(id);
      if (txtPasscodeEditTitle == null) {
        break missingId;
      }

      return new PasscodeSettingBinding((ConstraintLayout) rootView, layoutActionbar,
          layoutPasscodeEditTitle, switchPasscode, txtPasscodeEditTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
