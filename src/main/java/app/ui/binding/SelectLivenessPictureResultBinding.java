/*
 * Inflates or wraps the screen that shows a liveness picture result. It holds a confirm button, a
 * retake control, a result image and three numbered groups, each with an image, a selection image,
 * a loading image and an overlay view. Both inflate methods end in bind, which looks up sixteen
 * views by id in a fixed order and throws a NullPointerException naming the first id that returns
 * null. The constructor keeps every found view in a public field except layoutRetake, which only
 * has to exist.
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
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class SelectLivenessPictureResultBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnConfirm;

  /**
   * btnRetake is typed as an image view, so the layout element with this id must be an
   * AppCompatImageView or a subclass. Otherwise the implicit cast in bind throws
   * ClassCastException.
   */
  @NonNull
  public final AppCompatImageView btnRetake;

  @NonNull
  public final AppCompatImageView image1;

  @NonNull
  public final AppCompatImageView image2;

  @NonNull
  public final AppCompatImageView image3;

  @NonNull
  public final AppCompatImageView imageResult;

  @NonNull
  public final AppCompatImageView imageSelection1;

  @NonNull
  public final AppCompatImageView imageSelection2;

  @NonNull
  public final AppCompatImageView imageSelection3;

  @NonNull
  public final AppCompatImageView imgLoading1;

  @NonNull
  public final AppCompatImageView imgLoading2;

  @NonNull
  public final AppCompatImageView imgLoading3;

  /**
   * The overlay fields are plain View, so any view type satisfies them.
   */
  @NonNull
  public final View overlaySelection1;

  @NonNull
  public final View overlaySelection2;

  @NonNull
  public final View overlaySelection3;

  /**
   * layoutRetake is taken but not stored; bind still fails if it is absent.
   */
  private SelectLivenessPictureResultBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnConfirm, @NonNull AppCompatImageView btnRetake,
      @NonNull AppCompatImageView image1, @NonNull AppCompatImageView image2,
      @NonNull AppCompatImageView image3, @NonNull AppCompatImageView imageResult,
      @NonNull AppCompatImageView imageSelection1, @NonNull AppCompatImageView imageSelection2,
      @NonNull AppCompatImageView imageSelection3, @NonNull AppCompatImageView imgLoading1,
      @NonNull AppCompatImageView imgLoading2, @NonNull AppCompatImageView imgLoading3,
      @NonNull LinearLayout layoutRetake, @NonNull View overlaySelection1,
      @NonNull View overlaySelection2, @NonNull View overlaySelection3) {
    // The fields are final and assigned once here, so a binding always points at the views found
    // at bind time. Pointing at new views takes a new call to bind.
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.btnRetake = btnRetake;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.imageResult = imageResult;
    this.imageSelection1 = imageSelection1;
    this.imageSelection2 = imageSelection2;
    this.imageSelection3 = imageSelection3;
    this.imgLoading1 = imgLoading1;
    this.imgLoading2 = imgLoading2;
    this.imgLoading3 = imgLoading3;
    this.overlaySelection1 = overlaySelection1;
    this.overlaySelection2 = overlaySelection2;
    this.overlaySelection3 = overlaySelection3;
  }

  /**
   * Returns the ConstraintLayout passed to bind, which is the inflated layout root when the
   * binding is built through inflate.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no parent layout params and is left
   * detached.
   */
  @NonNull
  public static SelectLivenessPictureResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectLivenessPictureResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    View root = inflater.inflate(R.layout.activity_select_liveness_picture_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectLivenessPictureResultBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Lookups run top to bottom. For example, if image1 is present but image2 is not, id holds
    // R.id.image2 when the block is left, and the message names that resource.
    missingId: {
      id = R.id.btnConfirm;
      AppCompatButton btnConfirm = rootView.findViewById(id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.btnRetake;
      AppCompatImageView btnRetake = rootView.findViewById(id);
      if (btnRetake == null) {
        break missingId;
      }

      id = R.id.image1;
      AppCompatImageView image1 = rootView.findViewById(id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.image2;
      AppCompatImageView image2 = rootView.findViewById(id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.image3;
      AppCompatImageView image3 = rootView.findViewById(id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.imageResult;
      AppCompatImageView imageResult = rootView.findViewById(id);
      if (imageResult == null) {
        break missingId;
      }

      id = R.id.imageSelection1;
      AppCompatImageView imageSelection1 = rootView.findViewById(id);
      if (imageSelection1 == null) {
        break missingId;
      }

      id = R.id.imageSelection2;
      AppCompatImageView imageSelection2 = rootView.findViewById(id);
      if (imageSelection2 == null) {
        break missingId;
      }

      id = R.id.imageSelection3;
      AppCompatImageView imageSelection3 = rootView.findViewById(id);
      if (imageSelection3 == null) {
        break missingId;
      }

      id = R.id.imgLoading1;
      AppCompatImageView imgLoading1 = rootView.findViewById(id);
      if (imgLoading1 == null) {
        break missingId;
      }

      id = R.id.imgLoading2;
      AppCompatImageView imgLoading2 = rootView.findViewById(id);
      if (imgLoading2 == null) {
        break missingId;
      }

      id = R.id.imgLoading3;
      AppCompatImageView imgLoading3 = rootView.findViewById(id);
      if (imgLoading3 == null) {
        break missingId;
      }

      id = R.id.layoutRetake;
      LinearLayout layoutRetake = rootView.findViewById(id);
      if (layoutRetake == null) {
        break missingId;
      }

      id = R.id.overlaySelection1;
      View overlaySelection1 = rootView.findViewById(id);
      if (overlaySelection1 == null) {
        break missingId;
      }

      id = R.id.overlaySelection2;
      View overlaySelection2 = rootView.findViewById(id);
      if (overlaySelection2 == null) {
        break missingId;
      }

      id = R.id.overlaySelection3;
      View overlaySelection3 = rootView.findViewById(id);
      if (overlaySelection3 == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens only after all sixteen lookups succeed. A root of
      // another type therefore throws ClassCastException rather than the missing-view error.
      return new SelectLivenessPictureResultBinding((ConstraintLayout) rootView, btnConfirm,
          btnRetake, image1, image2, image3, imageResult, imageSelection1, imageSelection2,
          imageSelection3, imgLoading1, imgLoading2, imgLoading3, layoutRetake, overlaySelection1,
          overlaySelection2, overlaySelection3);
    }
    // getResourceName turns the integer id back into its resource name for the message. It throws
    // Resources.NotFoundException if the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
