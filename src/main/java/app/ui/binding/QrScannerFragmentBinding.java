/*
 * Inflates the QR scanner screen and exposes its ConstraintLayout root, the camera-permission
 * panel and the scanner container. inflate is offered only in the three-argument form, so each
 * caller states the parent and whether to attach. bind requires layoutCameraPermission,
 * layoutScannerView and txtPermission before it builds the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class QrScannerFragmentBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Filled from the view with id layoutCameraPermission.
   */
  @NonNull
  public final LinearLayout layoutCameraPermission;

  @NonNull
  public final RelativeLayout layoutScannerView;

  private QrScannerFragmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout layoutCameraPermission, @NonNull RelativeLayout layoutScannerView,
      @NonNull TextView txtPermission) {
    this.rootView = rootView;
    this.layoutCameraPermission = layoutCameraPermission;
    this.layoutScannerView = layoutScannerView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QrScannerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false, so inflate returns the screen's ConstraintLayout rather
    // than the parent. bind needs that view for its cast.
    View root = inflater.inflate(R.layout._test_fragment_qr, parent, false);
    // Requires a non-null parent when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QrScannerFragmentBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    missingId: {
      id = R.id.layoutCameraPermission;
      LinearLayout layoutCameraPermission = rootView.findViewById(id);
      if (layoutCameraPermission == null) {
        break missingId;
      }

      id = R.id.layoutScannerView;
      RelativeLayout layoutScannerView = rootView.findViewById(id);
      if (layoutScannerView == null) {
        break missingId;
      }

      id = R.id.txtPermission;
      TextView txtPermission = rootView.findViewById(id);
      if (txtPermission == null) {
        break missingId;
      }

      return new QrScannerFragmentBinding((ConstraintLayout) rootView, layoutCameraPermission,
          layoutScannerView, txtPermission);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
