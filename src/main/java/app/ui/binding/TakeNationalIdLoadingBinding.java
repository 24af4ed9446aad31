/*
 * Binds the national-ID loading dialog layout, whose root is a LinearLayout, and exposes its
 * retake button, loading image, title text and message text. Callers either inflate the layout,
 * optionally attaching it to a parent, or bind an existing view, and both paths end in bind. bind
 * looks up each required view in a fixed order, including a set of horizontal and vertical
 * guidelines. It stops at the first missing one with a NullPointerException naming its resource.
 * The guidelines must exist for binding to succeed, but none is kept as a field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.Guideline;

import ir.raldero.mobile.android.R;

/**
 * Fields are final and assigned once in the private constructor; the root is reached only through
 * getRoot, while the child views are public.
 */
public final class TakeNationalIdLoadingBinding {
  @NonNull
  public final AppCompatButton btnRetake;

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView imgLoading;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final AppCompatTextView txtMessage;

  @NonNull
  public final AppCompatTextView txtTitle;

  /**
   * None of the guideline parameters is stored; they are passed here only because bind requires
   * each one to be found.
   */
  private TakeNationalIdLoadingBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnRetake, @NonNull Guideline hGuideline1,
      @NonNull Guideline hGuideline2, @NonNull Guideline hGuideline21,
      @NonNull Guideline hGuideline22, @NonNull Guideline hGuideline3,
      @NonNull Guideline hGuideline4, @NonNull Guideline hGuideline5,
      @NonNull AppCompatImageView imgLoading, @NonNull LinearLayout layoutContent,
      @NonNull AppCompatTextView txtMessage, @NonNull AppCompatTextView txtTitle,
      @NonNull Guideline vGuideline1, @NonNull Guideline vGuideline11,
      @NonNull Guideline vGuideline2, @NonNull Guideline vGuideline21,
      @NonNull Guideline vGuideline3, @NonNull Guideline vGuideline31,
      @NonNull Guideline vGuideline4, @NonNull Guideline vGuideline41) {
    this.rootView = rootView;
    this.btnRetake = btnRetake;
    this.imgLoading = imgLoading;
    // layoutContent and rootView refer to the same view, because bind passes the root for both.
    this.layoutContent = layoutContent;
    this.txtMessage = txtMessage;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TakeNationalIdLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TakeNationalIdLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated view gets the parent's layout params without being
    // attached; attachment, if requested, happens explicitly below and requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_loading_take_national_id_card_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TakeNationalIdLoadingBinding bind(@NonNull View rootView) {
    // Tracks the ID being searched so the error path can report which view was absent.
    int id;
    missingId: {
      id = R.id.btnRetake;
      AppCompatButton btnRetake = rootView.findViewById(id);
      if (btnRetake == null) {
        break missingId;
      }

      id = R.id.hGuideline1;
      Guideline hGuideline1 = rootView.findViewById(id);
      if (hGuideline1 == null) {
        break missingId;
      }

      id = R.id.hGuideline2;
      Guideline hGuideline2 = rootView.findViewById(id);
      if (hGuideline2 == null) {
        break missingId;
      }

      // Resource IDs with an underscore, such as hGuideline2_1, map to locals without it, such as
      // hGuideline21.
      id = R.id.hGuideline2_1;
      Guideline hGuideline21 = rootView.findViewById(id);
      if (hGuideline21 == null) {
        break missingId;
      }

      id = R.id.hGuideline2_2;
      Guideline hGuideline22 = rootView.findViewById(id);
      if (hGuideline22 == null) {
        break missingId;
      }

      id = R.id.hGuideline3;
      Guideline hGuideline3 = rootView.findViewById(id);
      if (hGuideline3 == null) {
        break missingId;
      }

      id = R.id.hGuideline4;
      Guideline hGuideline4 = rootView.findViewById(id);
      if (hGuideline4 == null) {
        break missingId;
      }

      id = R.id.hGuideline5;
      Guideline hGuideline5 = rootView.findViewById(id);
      if (hGuideline5 == null) {
        break missingId;
      }

      id = R.id.imgLoading;
      AppCompatImageView imgLoading = rootView.findViewById(id);
      if (imgLoading == null) {
        break missingId;
      }

      // No lookup happens here: the content layout is the root itself, so id keeps its previous
      // value and this step can never trigger the missing-view error; a root that is not a
      // LinearLayout fails with ClassCastException instead.
      LinearLayout layoutContent = (LinearLayout) rootView;

      id = R.id.txtMessage;
      AppCompatTextView txtMessage = rootView.findViewById(id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      AppCompatTextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.vGuideline1;
      Guideline vGuideline1 = rootView.findViewById(id);
      if (vGuideline1 == null) {
        break missingId;
      }

      id = R.id.vGuideline1_1;
      Guideline vGuideline11 = rootView.findViewById(id);
      if (vGuideline11 == null) {
        break missingId;
      }

      id = R.id.vGuideline2;
      Guideline vGuideline2 = rootView.findViewById(id);
      if (vGuideline2 == null) {
        break missingId;
      }

      id = R.id.vGuideline2_1;
      Guideline vGuideline21 = rootView.findViewById(id);
      if (vGuideline21 == null) {
        break missingId;
      }

      id = R.id.vGuideline3;
      Guideline vGuideline3 = rootView.findViewById(id);
      if (vGuideline3 == null) {
        break missingId;
      }

      id = R.id.vGuideline3_1;
      Guideline vGuideline31 = rootView.findViewById(id);
      if (vGuideline31 == null) {
        break missingId;
      }

      id = R.id.vGuideline4;
      Guideline vGuideline4 = rootView.findViewById(id);
      if (vGuideline4 == null) {
        break missingId;
      }

      id = R.id.vGuideline4_1;
      Guideline vGuideline41 = rootView.findViewById(id);
      if (vGuideline41 == null) {
        break missingId;
      }

      return new TakeNationalIdLoadingBinding((LinearLayout) rootView, btnRetake, hGuideline1,
          hGuideline2, hGuideline21, hGuideline22, hGuideline3, hGuideline4, hGuideline5,
          imgLoading, layoutContent, txtMessage, txtTitle, vGuideline1, vGuideline11, vGuideline2,
          vGuideline21, vGuideline3, vGuideline31, vGuideline4, vGuideline41);
    }
    // Example: if vGuideline3 is missing, every lookup from btnRetake through vGuideline2_1
    // succeeded and id still holds R.id.vGuideline3, so the exception message carries that
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
