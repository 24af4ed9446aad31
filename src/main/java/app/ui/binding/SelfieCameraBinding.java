/*
 * Inflates or binds the selfie capture screen, exposing the camera preview, capture button and
 * overlay frame. bind requires four children, including a plain bottom fill view, before it casts
 * the root and builds the binding; inflate only creates the tree and delegates to it.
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

public final class SelfieCameraBinding {
  private final ConstraintLayout rootView;

  public final CameraView cameraView;

  public final CircleCaptureButton captureButton;

  public final OverlayFrame overlayFrame;

  private SelfieCameraBinding(ConstraintLayout rootView, View bottomFillView,
      CameraView cameraView, CircleCaptureButton captureButton,
      OverlayFrame overlayFrame) {
    this.rootView = rootView;
    this.cameraView = cameraView;
    this.captureButton = captureButton;
    this.overlayFrame = overlayFrame;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static SelfieCameraBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SelfieCameraBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned view is the layout root; attachment follows only when
    // requested.
    View root = inflater.inflate(R.layout.activity_take_selfie, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SelfieCameraBinding bind(View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bottomFillView;
      // Held as a plain View, so any view type with this id passes; only its presence is checked.
      View bottomFillView = rootView.findViewById(id);
      if (bottomFillView == null) {
        break missingId;
      }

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

      id = R.id.overlayFrame;
      OverlayFrame overlayFrame = rootView.findViewById(id);
      if (overlayFrame == null) {
        break missingId;
      }

      return new SelfieCameraBinding((ConstraintLayout) rootView, bottomFillView, cameraView,
          captureButton, overlayFrame);
    }
    // Reached only through a break, so id holds the resource whose lookup failed; a root with none
    // of the four children gets a message naming bottomFillView, since it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
