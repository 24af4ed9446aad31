/*
 * Inflates the passcode-creation dialog layout and wraps its root ConstraintLayout with typed
 * references to the PIN field, the close icon and the title text. inflate creates the view tree
 * and hands it to bind. bind checks that four required ids exist, including passcodeLayout, before
 * it builds the binding. getRoot returns the inflated root.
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

/**
 * Binds the dialog_create_passcode layout. passcodeEditText is a PinEntryEditText from the pin library.
 */
public final class CreatePasscodeDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final PinEntryEditText passcodeEditText;

  /**
   * Filled from the view with id imgClose.
   */
  @NonNull
  public final AppCompatImageView closeImage;

  /**
   * Filled from the view with id txt1.
   */
  @NonNull
  public final AppCompatTextView titleText;

  private CreatePasscodeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull PinEntryEditText edtPasscode, @NonNull AppCompatImageView imgClose,
      @NonNull FrameLayout passcodeLayout, @NonNull AppCompatTextView txt1) {
    this.rootView = rootView;
    this.passcodeEditText = edtPasscode;
    this.closeImage = imgClose;
    this.titleText = txt1;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CreatePasscodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-generated layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CreatePasscodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attaching, because inflate with true returns the parent
    // rather than the new root, and bind needs the root itself. Passing parent still lets the
    // root's layout params be generated from it.
    View root = inflater.inflate(R.layout.dialog_create_passcode, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CreatePasscodeDialogBinding bind(@NonNull View rootView) {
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

      id = R.id.txt1;
      AppCompatTextView txt1 = rootView.findViewById(id);
      if (txt1 == null) {
        break missingId;
      }

      return new CreatePasscodeDialogBinding((ConstraintLayout) rootView, edtPasscode, imgClose,
          passcodeLayout, txt1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
