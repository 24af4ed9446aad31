/*
 * Binds the fragment_fragment_login layout. inflate creates the view tree and hands its root to
 * bind. bind checks six required ids under that root and either returns an instance exposing the
 * login button, the phone number field and the arrow image, or throws a NullPointerException
 * naming the first id it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class FragmentLoginBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnLogin;

  @NonNull
  public final EditText edtPhoneNumber;

  @NonNull
  public final AppCompatImageView imgArrow;

  /**
   * Private so that every instance comes from bind with all arguments already checked. The
   * argument order in bind must follow this parameter list.
   */
  private FragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton btnLogin,
      @NonNull EditText edtPhoneNumber, @NonNull AppCompatImageView imgArrow,
      @NonNull FrameLayout phoneLayout, @NonNull AppCompatTextView txtMessage1,
      @NonNull AppCompatTextView txtMessage2) {
    this.rootView = rootView;
    this.btnLogin = btnLogin;
    this.edtPhoneNumber = edtPhoneNumber;
    this.imgArrow = imgArrow;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false even when attachToParent is true, so the root comes back detached
    // and is added by hand. parent must be non-null whenever attachToParent is true, because
    // addView is called on it directly.
    View root = inflater.inflate(R.layout.fragment_fragment_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the exception below.
    int id;
    // The order of lookups decides which id is reported. For example, with both txtMessage1 and
    // txtMessage2 absent, only txtMessage1 is named, because it is tried first.
    missingId: {
      id = R.id.btnLogin;
      AppCompatButton btnLogin = rootView.findViewById(id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.edtPhoneNumber;
      // The generic findViewById result is cast to EditText on assignment. A view with this id of
      // an unrelated class therefore throws ClassCastException instead of breaking out.
      EditText edtPhoneNumber = rootView.findViewById(id);
      if (edtPhoneNumber == null) {
        break missingId;
      }

      id = R.id.imgArrow;
      AppCompatImageView imgArrow = rootView.findViewById(id);
      if (imgArrow == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      FrameLayout phoneLayout = rootView.findViewById(id);
      if (phoneLayout == null) {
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

      // The cast requires the bound root to be a ConstraintLayout; any other class throws
      // ClassCastException here, after all six checks have passed.
      return new FragmentLoginBinding((ConstraintLayout) rootView, btnLogin, edtPhoneNumber,
          imgArrow, phoneLayout, txtMessage1, txtMessage2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
