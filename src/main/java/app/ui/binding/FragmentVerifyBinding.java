/*
 * Binds the fragment_fragment_verify1 layout to typed fields for the verify button, the
 * PinEntryEditText code field and four text views. inflate builds the tree without attaching it
 * and hands its root to bind. bind finds eight required ids in a fixed order and stops at the
 * first one that is absent, throwing a NullPointerException that names it. Otherwise it calls the
 * private constructor, so callers receive either a fully populated instance or an exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import ir.raldero.mobile.android.R;

public final class FragmentVerifyBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnVerify;

  @NonNull
  public final PinEntryEditText edtVerifyCode;

  @NonNull
  public final TextView txtMessage3;

  @NonNull
  public final TextView txtMessage4;

  @NonNull
  public final TextView txtPhoneNumber;

  @NonNull
  public final TextView txtVerifyCodeErrorMessage;

  /**
   * txtMessage1 and txtMessage2 arrive as AppCompatTextView while the later text views are plain
   * TextView, matching the types bind assigns each lookup to. The argument order in bind must
   * follow this parameter list, since five neighbouring parameters are text views.
   */
  private FragmentVerifyBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnVerify,
      @NonNull PinEntryEditText edtVerifyCode, @NonNull AppCompatTextView txtMessage1,
      @NonNull AppCompatTextView txtMessage2, @NonNull TextView txtMessage3,
      @NonNull TextView txtMessage4, @NonNull TextView txtPhoneNumber,
      @NonNull TextView txtVerifyCodeErrorMessage) {
    this.rootView = rootView;
    this.btnVerify = btnVerify;
    this.edtVerifyCode = edtVerifyCode;
    this.txtMessage3 = txtMessage3;
    this.txtMessage4 = txtMessage4;
    this.txtPhoneNumber = txtPhoneNumber;
    this.txtVerifyCodeErrorMessage = txtVerifyCodeErrorMessage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentVerifyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is created detached and attached only by the addView call below. Callers passing
    // attachToParent true must therefore supply a non-null parent.
    View root = inflater.inflate(R.layout.fragment_fragment_verify1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentVerifyBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.btnVerify;
      Button btnVerify = rootView.findViewById(id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.edtVerifyCode;
      // The lookup result is cast to PinEntryEditText on assignment. A view with this id that is
      // only a plain EditText throws ClassCastException rather than taking the missing-view path.
      PinEntryEditText edtVerifyCode = rootView.findViewById(id);
      if (edtVerifyCode == null) {
        break missingId;
      }

      id = R.id.txtMessage1;
      AppCompatTextView txtMessage1 = rootView.findViewById(id);
      if (txtMessage1 == null) {
        break missingId;
      }

      id = R.id.txtMessage2;
      AppCompatTextView txtMessage2 = rootView.findViewById(id);
      if (txtMessage2 == null) {
        break missingId;
      }

      id = R.id.txtMessage3;
      TextView txtMessage3 = rootView.findViewById(id);
      if (txtMessage3 == null) {
        break missingId;
      }

      id = R.id.txtMessage4;
      TextView txtMessage4 = rootView.findViewById(id);
      if (txtMessage4 == null) {
        break missingId;
      }

      id = R.id.txtPhoneNumber;
      TextView txtPhoneNumber = rootView.findViewById(id);
      if (txtPhoneNumber == null) {
        break missingId;
      }

      id = R.id.txtVerifyCodeErrorMessage;
      TextView txtVerifyCodeErrorMessage = rootView.findViewById(id);
      if (txtVerifyCodeErrorMessage == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all eight lookups have succeeded.
      return new FragmentVerifyBinding((ConstraintLayout) rootView, btnVerify, edtVerifyCode,
          txtMessage1, txtMessage2, txtMessage3, txtMessage4, txtPhoneNumber,
          txtVerifyCodeErrorMessage);
    }
    // Example: with btnVerify present but edtVerifyCode absent, id still holds R.id.edtVerifyCode,
    // so the message ends in id/edtVerifyCode.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
