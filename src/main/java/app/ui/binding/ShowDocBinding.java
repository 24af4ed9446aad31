/*
 * Inflates or wraps the document list screen, exposing a RecyclerView plus an image and a text for
 * the empty state. inflate feeds the new tree into bind, which requires four views by id and
 * throws a NullPointerException naming the first one missing. The action bar card is required but
 * not kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.raldero.mobile.android.R;

public final class ShowDocBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the id imgEmptyContent; the field name differs from the layout id, so search the
   * layout by that id.
   */
  @NonNull
  public final AppCompatImageView emptyImage;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * Bound from the id txtEmptyContent.
   */
  @NonNull
  public final AppCompatTextView emptyText;

  private ShowDocBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView emptyImage,
      @NonNull CardView layoutActionbar, @NonNull RecyclerView recyclerView,
      @NonNull AppCompatTextView emptyText) {
    this.rootView = rootView;
    this.emptyImage = emptyImage;
    this.recyclerView = recyclerView;
    this.emptyText = emptyText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowDocBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true and parent is null, the call throws at addView. Otherwise the root
   * is returned unattached and the caller adds it.
   */
  @NonNull
  public static ShowDocBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_show_doc, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowDocBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.imgEmptyContent;
      AppCompatImageView emptyImage = rootView.findViewById(id);
      if (emptyImage == null) {
        break missingId;
      }

      // The action bar card must exist for binding to succeed, even though the constructor drops
      // it.
      id = R.id.layoutActionbar;
      CardView layoutActionbar = rootView.findViewById(id);
      if (layoutActionbar == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.txtEmptyContent;
      AppCompatTextView emptyText = rootView.findViewById(id);
      if (emptyText == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after every lookup
      // has passed.
      return new ShowDocBinding((ConstraintLayout) rootView, emptyImage, layoutActionbar,
          recyclerView, emptyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
