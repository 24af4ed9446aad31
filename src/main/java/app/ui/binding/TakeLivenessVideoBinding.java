/*
 * Inflates or wraps the liveness video capture screen. It holds a camera preview, a graphic
 * overlay, frame images, a recording image, a face detection progress bar, info and timer texts
 * and a capture control. bind looks up fourteen views by id in a fixed order and throws a
 * NullPointerException naming the first missing one. It also passes the view with id
 * layoutPoweredByUid to LinearLayoutBinding.bind before building the binding. The constructor
 * keeps nine of the found views in public fields; the rest only have to be present.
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

public final class TakeLivenessVideoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * btnCapture is typed as a FrameLayout, so the element with this id in the layout must be one or
   * a subclass.
   */
  @NonNull
  public final FrameLayout btnCapture;

  @NonNull
  public final CameraSourcePreview cameraView;

  /**
   * Bound from the id graphic_overlay, which is spelled differently from the field name.
   */
  @NonNull
  public final GraphicOverlay graphicOverlay;

  @NonNull
  public final AppCompatImageView imgRecording;

  @NonNull
  public final AppCompatImageView overlayFrame;

  @NonNull
  public final AppCompatImageView overlayFrameDashes;

  @NonNull
  public final ProgressBar progressFaceDetection;

  @NonNull
  public final AppCompatTextView txtInfo;

  @NonNull
  public final AppCompatTextView txtTimer;

  /**
   * Sixteen parameters come in, but only the root and nine views are stored. The rest are there
   * because bind fails when any of them is missing.
   */
  private TakeLivenessVideoBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomFillView,
      @NonNull FrameLayout btnCapture, @NonNull CameraSourcePreview cameraView,
      @NonNull GraphicOverlay graphicOverlay, @NonNull AppCompatImageButton imgActionbarBackButton,
      @NonNull AppCompatImageView imgRecording, @NonNull LinearLayoutBinding poweredByLayout,
      @NonNull AppCompatImageView overlayFrame, @NonNull AppCompatImageView overlayFrameDashes,
      @NonNull ProgressBar progressFaceDetection, @NonNull ConstraintLayout rootLayout,
      @NonNull View shadow, @NonNull AppCompatTextView txtInfo, @NonNull AppCompatTextView txtTimer,
      @NonNull AppCompatTextView txtTitle) {
    this.rootView = rootView;
    this.btnCapture = btnCapture;
    this.cameraView = cameraView;
    this.graphicOverlay = graphicOverlay;
    this.imgRecording = imgRecording;
    this.overlayFrame = overlayFrame;
    this.overlayFrameDashes = overlayFrameDashes;
    this.progressFaceDetection = progressFaceDetection;
    this.txtInfo = txtInfo;
    this.txtTimer = txtTimer;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TakeLivenessVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TakeLivenessVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is attached through addView only when attachToParent is true, and then parent
    // must be non-null.
    View root = inflater.inflate(R.layout.activity_take_liveness_video_mlkit_1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TakeLivenessVideoBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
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

      id = R.id.graphic_overlay;
      GraphicOverlay graphicOverlay = rootView.findViewById(id);
      if (graphicOverlay == null) {
        break missingId;
      }

      id = R.id.imgActionbarBackButton;
      // Here the back button must be an AppCompatImageButton, a stricter type than the ImageButton
      // the action bar bindings ask for.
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
      // Found as a plain View and then wrapped by LinearLayoutBinding.bind. id still holds
      // R.id.layoutPoweredByUid during that call, and the result is passed to the constructor but
      // not stored.
      View poweredByView = rootView.findViewById(id);
      if (poweredByView == null) {
        break missingId;
      }
      LinearLayoutBinding poweredByBinding = LinearLayoutBinding.bind(poweredByView);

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

      // rootLayout is the root itself, cast to ConstraintLayout. A root of another type throws
      // ClassCastException here, after the first ten lookups and the nested bind have run.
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

      return new TakeLivenessVideoBinding((ConstraintLayout) rootView, bottomFillView, btnCapture,
          cameraView, graphicOverlay, imgActionbarBackButton, imgRecording,
          poweredByBinding, overlayFrame, overlayFrameDashes, progressFaceDetection,
          rootLayout, shadow, txtInfo, txtTimer, txtTitle);
    }
    // For example, if only txtTimer is absent, every earlier lookup passes, id is R.id.txtTimer
    // when the block exits, and the message names that resource. getResourceName itself throws if
    // the id has no resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
