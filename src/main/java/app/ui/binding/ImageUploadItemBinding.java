/*
 * Binds an image-upload item whose root is a ConstraintLayout. It exposes the add button, the
 * progress bar with its FrameLayout container, and the content text. bind requires the ids
 * btnAddImage, imgItem, layoutProgressBar, progressBar and txtContent under the root before it
 * builds the binding.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

import ir.raldero.mobile.android.R;

public final class ImageUploadItemBinding {
  /**
   * Filled from the view with id btnAddImage.
   */
  @NonNull
  public final AppCompatButton addImageButton;

  /**
   * Filled from the view with id layoutProgressBar, the container around progressBar.
   */
  @NonNull
  public final FrameLayout progressLayout;

  /**
   * A RoundCornerProgressBar rather than a platform ProgressBar, so its progress methods come from
   * that library's class.
   */
  @NonNull
  public final RoundCornerProgressBar progressBar;

  /**
   * Filled from the view with id txtContent.
   */
  @NonNull
  public final AppCompatTextView contentText;

  private ImageUploadItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnAddImage, @NonNull RelativeLayout imgItem,
      @NonNull FrameLayout progressLayout, @NonNull RoundCornerProgressBar progressBar,
      @NonNull ConstraintLayout root, @NonNull AppCompatTextView txtContent) {
    this.addImageButton = btnAddImage;
    this.progressLayout = progressLayout;
    this.progressBar = progressBar;
    this.contentText = txtContent;
  }

  @NonNull
  public static ImageUploadItemBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.btnAddImage;
      AppCompatButton btnAddImage = rootView.findViewById(id);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.imgItem;
      RelativeLayout imgItem = rootView.findViewById(id);
      if (imgItem == null) {
        break missingId;
      }

      id = R.id.layoutProgressBar;
      FrameLayout layoutProgressBar = rootView.findViewById(id);
      if (layoutProgressBar == null) {
        break missingId;
      }

      id = R.id.progressBar;
      RoundCornerProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      // The cast comes before the txtContent lookup. A root of another type therefore throws
      // ClassCastException even when txtContent is also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.txtContent;
      AppCompatTextView txtContent = rootView.findViewById(id);
      if (txtContent == null) {
        break missingId;
      }

      return new ImageUploadItemBinding((ConstraintLayout) rootView, btnAddImage, imgItem,
          layoutProgressBar, progressBar, root, txtContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
