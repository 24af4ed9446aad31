/*
 * Inflates or binds the wallet screen and exposes its floating action button, list, retry layout,
 * and empty-state image and text. inflate creates the tree and hands it to bind, which checks six
 * children in a fixed order, including the action bar card. bind casts the root to
 * ConstraintLayout only once all six are found, and callers reach the root through getRoot and the
 * children through the public fields.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.raldero.mobile.android.R;

public final class WalletBinding {
  private final ConstraintLayout rootView;

  public final FloatingActionButton fab;

  /**
   * The empty-state image and text are exposed separately from the list and retry layout; the
   * binding sets no visibility, so callers decide which of them shows.
   */
  public final AppCompatImageView imgEmptyContent;

  public final LinearLayout layoutRetry;

  public final RecyclerView recyclerView;

  public final AppCompatTextView txtEmptyContent;

  private WalletBinding(ConstraintLayout rootView, FloatingActionButton fab,
      AppCompatImageView imgEmptyContent, CardView layoutActionbar,
      LinearLayout layoutRetry, RecyclerView recyclerView,
      AppCompatTextView txtEmptyContent) {
    this.rootView = rootView;
    this.fab = fab;
    this.imgEmptyContent = imgEmptyContent;
    this.layoutRetry = layoutRetry;
    this.recyclerView = recyclerView;
    this.txtEmptyContent = txtEmptyContent;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static WalletBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static WalletBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated unattached so the return value is the layout root itself, which bind needs to cast;
    // addView then attaches it when asked.
    View root = inflater.inflate(R.layout.activity_wallet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WalletBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Order is fab, empty image, action bar, retry, list, empty text; if both fab and recyclerView
    // are absent, only fab is reported.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.imgEmptyContent;
      AppCompatImageView imgEmptyContent = rootView.findViewById(id);
      if (imgEmptyContent == null) {
        break missingId;
      }

      id = R.id.layoutActionbar;
      CardView layoutActionbar = rootView.findViewById(id);
      if (layoutActionbar == null) {
        break missingId;
      }

      id = R.id.layoutRetry;
      LinearLayout layoutRetry = rootView.findViewById(id);
      if (layoutRetry == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.txtEmptyContent;
      AppCompatTextView txtEmptyContent = rootView.findViewById(id);
      if (txtEmptyContent == null) {
        break missingId;
      }

      // Reached only after all six lookups succeed; a root that is not a ConstraintLayout throws
      // ClassCastException here.
      return new WalletBinding((ConstraintLayout) rootView, fab, imgEmptyContent, layoutActionbar,
          layoutRetry, recyclerView, txtEmptyContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
