/*
 * Inflates the passcode-entry dialog and wraps its ConstraintLayout root. It exposes the PIN
 * field, the close icon, and the root a second time as contentLayout. inflate builds the tree and
 * calls bind, which requires edtPasscode, imgClose, passcodeLayout and txt1 to be present. getRoot
 * and contentLayout refer to the same view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import ir.raldero.mobile.android.R;

public final class InputPasscodeDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the view with id edtPasscode.
   */
  @NonNull
  public final PinEntryEditText passcodeEditText;

  @NonNull
  public final AppCompatImageView closeImage;

  /**
   * Same view as getRoot, because bind casts rootView once and passes it in both positions.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  private InputPasscodeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull PinEntryEditText edtPasscode, @NonNull AppCompatImageView imgClose,
      @NonNull FrameLayout passcodeLayout, @NonNull ConstraintLayout contentLayout,
      @NonNull AppCompatTextView txt1) {
    this.rootView = rootView;
    this.passcodeEditText = edtPasscode;
    this.closeImage = imgClose;
    this.contentLayout = contentLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputPasscodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates unattached and without parent-generated layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InputPasscodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the dialog root itself, which
    // bind then casts to ConstraintLayout.
    View root = inflater.inflate(R.layout.dialog_input_passcode, parent, false);
    // Calling with attachToParent true and a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputPasscodeDialogBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.edtPasscode;
      PinEntryEditText edtPasscode = rootView.findViewById(id);
      if (edtPasscode == null) {
        break missingId;
      }

      id = R.id.imgClose;
      AppCompatImageView imgClose = rootView.findViewById(id);
      if (imgClose == null) {
        break missingId;
      }

      id = R.id.passcodeLayout;
      FrameLayout passcodeLayout = rootView.findViewById(id);
      if (passcodeLayout == null) {
        break missingId;
      }

      // The cast happens before the txt1 lookup. A root that is not a ConstraintLayout fails with
      // ClassCastException even if txt1 is absent.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.txt1;
      AppCompatTextView txt1 = rootView.findViewById(id);
      if (txt1 == null) {
        break missingId;
      }

      return new InputPasscodeDialogBinding((ConstraintLayout) rootView, edtPasscode, imgClose,
          passcodeLayout, contentLayout, txt1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
