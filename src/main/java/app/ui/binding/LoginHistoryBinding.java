/*
 * Binds the activity_login_history layout, exposing its RecyclerView and its message text view.
 * The one-argument inflate passes a null parent and no attachment to the full inflate, which hands
 * the new root to bind. bind requires layoutActionbar, recyclerLoginHistory and txtMessage, and
 * throws a NullPointerException naming the first one that is missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.raldero.mobile.android.R;

public final class LoginHistoryBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerLoginHistory;

  @NonNull
  public final TextView txtMessage;

  private LoginHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView layoutActionbar, @NonNull RecyclerView recyclerLoginHistory,
      @NonNull TextView txtMessage) {
    this.rootView = rootView;
    this.recyclerLoginHistory = recyclerLoginHistory;
    this.txtMessage = txtMessage;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used by the inflater only for layout params here; it must be non-null when
    // attachToParent is true, because it is dereferenced below.
    View root = inflater.inflate(R.layout.activity_login_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginHistoryBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the exception below.
    int id;
    // layoutActionbar is checked first, so a missing action bar is the one reported even when the
    // list is also absent.
    missingId: {
      id = R.id.layoutActionbar;
      CardView layoutActionbar = rootView.findViewById(id);
      if (layoutActionbar == null) {
        break missingId;
      }

      id = R.id.recyclerLoginHistory;
      RecyclerView recyclerLoginHistory = rootView.findViewById(id);
      if (recyclerLoginHistory == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = rootView.findViewById(id);
      if (txtMessage == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; it runs only after all three
      // views have been found.
      return new LoginHistoryBinding((ConstraintLayout) rootView, layoutActionbar,
          recyclerLoginHistory, txtMessage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
