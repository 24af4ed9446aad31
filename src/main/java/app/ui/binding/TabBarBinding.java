/*
 * Binds a bottom tab bar whose root is a CardView and exposes the icon, container and label for
 * each of its three tabs: home, menu and scan. Only bind is offered, so the caller supplies an
 * already inflated view. bind checks all nine children in a fixed order and casts the root midway,
 * and the binding holds no reference to the root itself.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import ir.raldero.mobile.android.R;

public final class TabBarBinding {
  public final AppCompatImageView imgTabHome;

  public final AppCompatImageView imgTabMenu;

  public final AppCompatImageView imgTabScan;

  public final LinearLayout layoutTabHome;

  public final LinearLayout layoutTabMenu;

  public final LinearLayout layoutTabScan;

  public final AppCompatTextView txtTabHome;

  public final AppCompatTextView txtTabMenu;

  public final AppCompatTextView txtTabScan;

  private TabBarBinding(CardView rootView, AppCompatImageView imgTabHome,
      AppCompatImageView imgTabMenu, AppCompatImageView imgTabScan,
      LinearLayout layoutTabHome, LinearLayout layoutTabMenu,
      LinearLayout layoutTabScan, CardView root,
      AppCompatTextView txtTabHome, AppCompatTextView txtTabMenu,
      AppCompatTextView txtTabScan) {
    this.imgTabHome = imgTabHome;
    this.imgTabMenu = imgTabMenu;
    this.imgTabScan = imgTabScan;
    this.layoutTabHome = layoutTabHome;
    this.layoutTabMenu = layoutTabMenu;
    this.layoutTabScan = layoutTabScan;
    this.txtTabHome = txtTabHome;
    this.txtTabMenu = txtTabMenu;
    this.txtTabScan = txtTabScan;
  }

  public static TabBarBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups go icons, then containers, then labels, so the first missing view reported follows
      // that order rather than tab order.
      id = R.id.imgTabHome;
      AppCompatImageView imgTabHome = rootView.findViewById(id);
      if (imgTabHome == null) {
        break missingId;
      }

      id = R.id.imgTabMenu;
      AppCompatImageView imgTabMenu = rootView.findViewById(id);
      if (imgTabMenu == null) {
        break missingId;
      }

      id = R.id.imgTabScan;
      AppCompatImageView imgTabScan = rootView.findViewById(id);
      if (imgTabScan == null) {
        break missingId;
      }

      id = R.id.layoutTabHome;
      LinearLayout layoutTabHome = rootView.findViewById(id);
      if (layoutTabHome == null) {
        break missingId;
      }

      id = R.id.layoutTabMenu;
      LinearLayout layoutTabMenu = rootView.findViewById(id);
      if (layoutTabMenu == null) {
        break missingId;
      }

      id = R.id.layoutTabScan;
      LinearLayout layoutTabScan = rootView.findViewById(id);
      if (layoutTabScan == null) {
        break missingId;
      }

      // The cast runs after the six icon and container lookups but before the labels. With a
      // non-CardView root, a missing txtTabHome gives ClassCastException, while a missing
      // imgTabScan still gives the missing-view exception.
      CardView root = (CardView) rootView;

      id = R.id.txtTabHome;
      AppCompatTextView txtTabHome = rootView.findViewById(id);
      if (txtTabHome == null) {
        break missingId;
      }

      id = R.id.txtTabMenu;
      AppCompatTextView txtTabMenu = rootView.findViewById(id);
      if (txtTabMenu == null) {
        break missingId;
      }

      id = R.id.txtTabScan;
      AppCompatTextView txtTabScan = rootView.findViewById(id);
      if (txtTabScan == null) {
        break missingId;
      }

      // root fills both the first and the eighth constructor parameters; neither is stored, so
      // callers needing the card must keep rootView themselves.
      return new TabBarBinding(root, imgTabHome, imgTabMenu, imgTabScan,
          layoutTabHome, layoutTabMenu, layoutTabScan, root, txtTabHome, txtTabMenu, txtTabScan);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
