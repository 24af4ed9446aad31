/*
 * Binds the activity_message layout, giving callers the delete icon, the empty-state image and
 * text, and the RecyclerView. Both inflate overloads end in bind. bind verifies eight ids in a
 * fixed order and throws a NullPointerException naming the first one missing. On success the
 * private constructor fills the fields, so no field of a returned instance is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.raldero.mobile.android.R;

public final class MessageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgDelete;

  @NonNull
  public final AppCompatImageView imgEmptyContent;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final AppCompatTextView txtEmptyContent;

  /**
   * Every view that bind requires is passed in here, in the same order bind lists them. Four
   * neighbouring parameters include two AppCompatImageView values, so a swapped argument would
   * still compile.
   */
  private MessageBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull ImageButton imgActionbarBackButton, @NonNull AppCompatImageView imgDelete,
      @NonNull AppCompatImageView imgEmptyContent, @NonNull CardView layoutActionbar,
      @NonNull RecyclerView recyclerView, @NonNull AppCompatTextView txtEmptyContent,
      @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.imgDelete = imgDelete;
    this.imgEmptyContent = imgEmptyContent;
    this.recyclerView = recyclerView;
    this.txtEmptyContent = txtEmptyContent;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MessageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent, when given, only shapes the root's layout params at this step. The attach step below
    // is the only place parent is dereferenced, so it must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MessageBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the exception below.
    int id;
    // Example: a layout lacking both imgDelete and txtTitle fails at imgDelete, since imgDelete is
    // tried third and txtTitle last.
    missingId: {
      id = R.id.contentLayout;
      LinearLayout contentLayout = rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.imgActionbarBackButton;
      ImageButton imgActionbarBackButton = rootView.findViewById(id);
      if (imgActionbarBackButton == null) {
        break missingId;
      }

      id = R.id.imgDelete;
      AppCompatImageView imgDelete = rootView.findViewById(id);
      if (imgDelete == null) {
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

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eight lookups pass; a root of another
      // class throws ClassCastException here.
      return new MessageBinding((ConstraintLayout) rootView, contentLayout, imgActionbarBackButton,
          imgDelete, imgEmptyContent, layoutActionbar, recyclerView, txtEmptyContent, txtTitle);
    }
    // The entry name replaces the numeric id, so the message reads, for example, as ending in
    // id/imgDelete rather than showing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
