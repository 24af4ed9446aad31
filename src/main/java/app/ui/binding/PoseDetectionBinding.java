/*
 * Binds the activity_pose_detection layout. Its fields expose the capture button frame, a
 * CameraSourcePreview, a GraphicOverlay, a dashed overlay image, a progress bar and an info text.
 * inflate creates the tree detached and passes its root to bind. bind checks fourteen ids in
 * order, wraps the layoutPoweredByUid sub-layout with LinearLayoutBinding.bind, and reuses the
 * root itself as rootLayout. A missing id stops binding with a NullPointerException that names it;
 * otherwise the private constructor sets the fields once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.mlkit.component.CameraSourcePreview;
import ir.raldero.mobile.android.mlkit.component.GraphicOverlay;

public final class PoseDetectionBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as FrameLayout, not as a button class, because bind assigns the btnCapture lookup to a
   * FrameLayout variable.
   */
  @NonNull
  public final FrameLayout btnCapture;

  @NonNull
  public final CameraSourcePreview cameraView;

  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final AppCompatImageView overlayFrameDashes;

  @NonNull
  public final ProgressBar progressFaceDetection;

  @NonNull
  public final AppCompatTextView txtInfo;

  /**
   * rootView and rootLayout receive the same object from bind. The parameter order must match
   * bind's argument list, where many neighbours share AppCompatImageView or AppCompatTextView.
   */
  private PoseDetectionBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomFillView,
      @NonNull FrameLayout btnCapture, @NonNull CameraSourcePreview cameraView,
      @NonNull GraphicOverlay graphicOverlay,
      @NonNull AppCompatImageButton imgActionbarBackButton, @NonNull AppCompatImageView imgRecording,
      @NonNull LinearLayoutBinding layoutPoweredByUid, @NonNull AppCompatImageView overlayFrame,
      @NonNull AppCompatImageView overlayFrameDashes, @NonNull ProgressBar progressFaceDetection,
      @NonNull ConstraintLayout rootLayout, @NonNull View shadow,
      @NonNull AppCompatTextView txtInfo, @NonNull AppCompatTextView txtTimer,
      @NonNull AppCompatTextView txtTitle) {
    this.rootView = rootView;
    this.btnCapture = btnCapture;
    this.cameraView = cameraView;
    this.graphicOverlay = graphicOverlay;
    this.overlayFrameDashes = overlayFrameDashes;
    this.progressFaceDetection = progressFaceDetection;
    this.txtInfo = txtInfo;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoseDetectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoseDetectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that attaching happens only through addView below; a caller passing
    // attachToParent true must supply a non-null parent.
    View root = inflater.inflate(R.layout.activity_pose_detection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoseDetectionBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the exception below.
    int id;
    missingId: {
      id = R.id.bottomFillView;
      View bottomFillView = rootView.findViewById(id);
      if (bottomFillView == null) {
        break missingId;
      }

      id = R.id.btnCapture;
      FrameLayout btnCapture = rootView.findViewById(id);
      if (btnCapture == null) {
        break missingId;
      }

      id = R.id.cameraView;
      CameraSourcePreview cameraView = rootView.findViewById(id);
      if (cameraView == null) {
        break missingId;
      }

      // The resource id is graphic_overlay, in snake case unlike the field name. Renaming the
      // field does not change what is looked up, and a failure here names graphic_overlay.
      id = R.id.graphic_overlay;
      GraphicOverlay graphicOverlay = rootView.findViewById(id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.imgActionbarBackButton;
      AppCompatImageButton imgActionbarBackButton = rootView.findViewById(id);
      if (imgActionbarBackButton == null) {
        break missingId;
      }

      id = R.id.imgRecording;
      AppCompatImageView imgRecording = rootView.findViewById(id);
      if (imgRecording == null) {
        break missingId;
      }

      id = R.id.layoutPoweredByUid;
      View layoutPoweredByUid = rootView.findViewById(id);
      if (layoutPoweredByUid == null) {
        break missingId;
      }
      // Runs only after the null check has passed, so LinearLayoutBinding.bind always receives the
      // found sub-layout root and never null.
      LinearLayoutBinding binding_layoutPoweredByUid = LinearLayoutBinding.bind(layoutPoweredByUid);

      id = R.id.overlayFrame;
      AppCompatImageView overlayFrame = rootView.findViewById(id);
      if (overlayFrame == null) {
        break missingId;
      }

      id = R.id.overlayFrameDashes;
      AppCompatImageView overlayFrameDashes = rootView.findViewById(id);
      if (overlayFrameDashes == null) {
        break missingId;
      }

      id = R.id.progressFaceDetection;
      ProgressBar progressFaceDetection = rootView.findViewById(id);
      if (progressFaceDetection == null) {
        break missingId;
      }

      // No lookup happens here: the root itself is reused, so id is not updated and this step can
      // never break out. The cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.shadow;
      View shadow = rootView.findViewById(id);
      if (shadow == null) {
        break missingId;
      }

      id = R.id.txtInfo;
      AppCompatTextView txtInfo = rootView.findViewById(id);
      if (txtInfo == null) {
        break missingId;
      }

      id = R.id.txtTimer;
      AppCompatTextView txtTimer = rootView.findViewById(id);
      if (txtTimer == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      AppCompatTextView txtTitle = rootView.findViewById(id);
      if (txtTitle == null) {
        break missingId;
      }

      // The same root object is passed twice, first as rootView and again as rootLayout, and the
      // arguments follow the constructor's order one for one.
      return new PoseDetectionBinding((ConstraintLayout) rootView, bottomFillView, btnCapture,
          cameraView, graphicOverlay, imgActionbarBackButton, imgRecording,
          binding_layoutPoweredByUid, overlayFrame, overlayFrameDashes, progressFaceDetection,
          rootLayout, shadow, txtInfo, txtTimer, txtTitle);
    }
    // Example: if only txtTimer is missing, every earlier check passes, id holds R.id.txtTimer,
    // and the message ends in id/txtTimer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
