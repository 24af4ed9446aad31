/*
 * Wraps an inflated image-action layout, finding its child views by resource ID and exposing them
 * as final fields. The only entry point is the static bind method. It checks every required ID in
 * a fixed order and either returns a fully populated instance or throws an exception naming the
 * first missing view. The floating action button must be present but is not kept, and the root
 * must be a LinearLayout.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.jorgecastilloprz.FABProgressCircle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ir.raldero.mobile.android.R;

/**
 * Immutable holder whose fields are set once in the private constructor, so instances come only
 * from bind.
 */
public final class ImageActionBinding {
  @NonNull
  public final FABProgressCircle progressCircle;

  @NonNull
  public final ImageView contentImage;

  @NonNull
  public final ImageView downloadPhotoImage;

  @NonNull
  public final ImageView dropDownImage;

  @NonNull
  public final ImageView removePhotoImage;

  @NonNull
  public final ConstraintLayout extraContentLayout;

  @NonNull
  public final LinearLayout layoutTitle;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtTitle;

  /**
   * Receives views that bind has already checked for null; the root view and the
   * FloatingActionButton are accepted but not stored.
   */
  private ImageActionBinding(@NonNull LinearLayout rootView, @NonNull FloatingActionButton fab,
      @NonNull FABProgressCircle fabProgressCircle, @NonNull ImageView imgContent,
      @NonNull ImageView imgDownloadPhoto, @NonNull ImageView imgDropDown,
      @NonNull ImageView imgRemovePhoto, @NonNull ConstraintLayout layoutExtraContent,
      @NonNull LinearLayout layoutTitle, @NonNull TextView txtMessage, @NonNull TextView txtTitle) {
    this.progressCircle = fabProgressCircle;
    this.contentImage = imgContent;
    this.downloadPhotoImage = imgDownloadPhoto;
    this.dropDownImage = imgDropDown;
    this.removePhotoImage = imgRemovePhoto;
    this.extraContentLayout = layoutExtraContent;
    this.layoutTitle = layoutTitle;
    this.txtMessage = txtMessage;
    this.txtTitle = txtTitle;
  }

  @NonNull
  public static ImageActionBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so after a break it still names the view that was missing.
    int id;
    // Labeled block: any missing view breaks out to the error path below, and reaching the return
    // means every lookup succeeded.
    missingId: {
      id = R.id.fab;
      FloatingActionButton fab = rootView.findViewById(id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.fabProgressCircle;
      FABProgressCircle fabProgressCircle = rootView.findViewById(id);
      if (fabProgressCircle == null) {
        break missingId;
      }

      id = R.id.imgContent;
      ImageView imgContent = rootView.findViewById(id);
      if (imgContent == null) {
        break missingId;
      }

      id = R.id.imgDownloadPhoto;
      ImageView imgDownloadPhoto = rootView.findViewById(id);
      if (imgDownloadPhoto == null) {
        break missingId;
      }

      id = R.id.imgDropDown;
      ImageView imgDropDown = rootView.findViewById(id);
      if (imgDropDown == null) {
        break missingId;
      }

      id = R.id.imgRemovePhoto;
      ImageView imgRemovePhoto = rootView.findViewById(id);
      if (imgRemovePhoto == null) {
        break missingId;
      }

      id = R.id.layoutExtraContent;
      ConstraintLayout layoutExtraContent = rootView.findViewById(id);
      if (layoutExtraContent == null) {
        break missingId;
      }

      id = R.id.layoutTitle;
      LinearLayout layoutTitle = rootView.findViewById(id);
      if (layoutTitle == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = rootView.findViewById(id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout, even when all
      // children were found.
      return new ImageActionBinding((LinearLayout) rootView, fab, fabProgressCircle, imgContent,
          imgDownloadPhoto, imgDropDown, imgRemovePhoto, layoutExtraContent, layoutTitle,
          txtMessage, txtTitle);
    }
    // Example: if imgDropDown is absent, id was set to R.id.imgDropDown just before the break, so
    // the message reports that resource name after the four earlier lookups passed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
