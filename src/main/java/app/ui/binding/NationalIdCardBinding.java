/*
 * Inflates or binds the national ID card capture layout and hands back its camera preview and
 * capture button. inflate builds the view tree and delegates to bind, which confirms the camera
 * view, capture button and overlay frame are all present before it casts the root and creates the
 * binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.view.android.widget.camera.CameraView;
import ir.raldero.mobile.android.view.android.widget.camera.CircleCaptureButton;
import ir.raldero.mobile.android.view.android.widget.camera.OverlayFrame;

public final class NationalIdCardBinding {
  private final ConstraintLayout rootView;

  public final CameraView cameraView;

  public final CircleCaptureButton captureButton;

  private NationalIdCardBinding(ConstraintLayout rootView,
      CameraView cameraView, CircleCaptureButton captureButton,
      OverlayFrame overlayFrame) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.captureButton = captureButton;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NationalIdCardBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static NationalIdCardBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_take_national_id_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static NationalIdCardBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.cameraView;
      CameraView cameraView = rootView.findViewById(id);
      if (cameraView == null) {
        break missingId;
      }

      id = R.id.captureButton;
      CircleCaptureButton captureButton = rootView.findViewById(id);
      if (captureButton == null) {
        break missingId;
      }

      // The overlay frame must be present for binding to succeed, although only the camera view
      // and capture button are kept as fields.
      id = R.id.overlayFrame;
      OverlayFrame overlayFrame = rootView.findViewById(id);
      if (overlayFrame == null) {
        break missingId;
      }

      return new NationalIdCardBinding((ConstraintLayout) rootView, cameraView, captureButton,
          overlayFrame);
    }
    // getResourceName turns the numeric id into its full package:type/entry form, so the message
    // names the view, for example the overlayFrame entry when only that one is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
