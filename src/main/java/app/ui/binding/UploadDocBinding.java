/*
 * Inflates or binds the document upload screen and exposes the wallet item selector, its
 * selected-item text and a RecyclerView. inflate builds the view tree and passes it to bind. bind
 * needs four children, including the action bar card, before it casts the root to ConstraintLayout
 * and creates the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.raldero.mobile.android.R;

public final class UploadDocBinding {
  private final ConstraintLayout rootView;

  public final LinearLayout layoutWalletItemSelector;

  public final RecyclerView recyclerView;

  public final TextView txtSelectedWalletItem;

  private UploadDocBinding(ConstraintLayout rootView,
      CardView layoutActionbar, LinearLayout layoutWalletItemSelector,
      RecyclerView recyclerView, TextView txtSelectedWalletItem) {
    this.rootView = rootView;
    this.layoutWalletItemSelector = layoutWalletItemSelector;
    this.recyclerView = recyclerView;
    this.txtSelectedWalletItem = txtSelectedWalletItem;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static UploadDocBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static UploadDocBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only contributes layout params here; with attachToParent true the parent must be
    // non-null, since addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_upload_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The action bar card is checked first, so a layout lacking it fails even though it is not held
   * as a field; the order then runs selector, list, selected text.
   */
  public static UploadDocBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.layoutActionbar;
      CardView layoutActionbar = rootView.findViewById(id);
      if (layoutActionbar == null) {
        break missingId;
      }

      id = R.id.layoutWalletItemSelector;
      LinearLayout layoutWalletItemSelector = rootView.findViewById(id);
      if (layoutWalletItemSelector == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.txtSelectedWalletItem;
      TextView txtSelectedWalletItem = rootView.findViewById(id);
      if (txtSelectedWalletItem == null) {
        break missingId;
      }

      return new UploadDocBinding((ConstraintLayout) rootView, layoutActionbar,
          layoutWalletItemSelector, recyclerView, txtSelectedWalletItem);
    }
    // For a missing list, the message ends with the recyclerView entry name after the package and
    // id type.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
