/*
 * Inflates or wraps the support screen, a LinearLayout root with an image and two text views, for
 * an email address and a phone number, inside a content container. inflate passes the new tree to
 * bind, which requires four children by id and throws a NullPointerException naming the first
 * missing one. The content container is checked but not kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.raldero.mobile.android.R;

public final class Support2Binding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgContent;

  @NonNull
  public final TextView txtSupportEmail;

  @NonNull
  public final TextView txtSupportPhone;

  /**
   * layoutContent is accepted but not stored, so only the image and the two texts are reachable
   * from the binding.
   */
  private Support2Binding(@NonNull LinearLayout rootView, @NonNull ImageView imgContent,
      @NonNull LinearLayout layoutContent, @NonNull TextView txtSupportEmail,
      @NonNull TextView txtSupportPhone) {
    this.rootView = rootView;
    this.imgContent = imgContent;
    this.txtSupportEmail = txtSupportEmail;
    this.txtSupportPhone = txtSupportPhone;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Support2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Support2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root parent's layout params. addView
    // follows only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.activity_support2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Support2Binding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.imgContent;
      ImageView imgContent = rootView.findViewById(id);
      if (imgContent == null) {
        break missingId;
      }

      id = R.id.layoutContent;
      LinearLayout layoutContent = rootView.findViewById(id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.txtSupportEmail;
      TextView txtSupportEmail = rootView.findViewById(id);
      if (txtSupportEmail == null) {
        break missingId;
      }

      id = R.id.txtSupportPhone;
      TextView txtSupportPhone = rootView.findViewById(id);
      if (txtSupportPhone == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all four lookups. A root of another type therefore throws
      // ClassCastException rather than the missing-view error.
      return new Support2Binding((LinearLayout) rootView, imgContent, layoutContent,
          txtSupportEmail, txtSupportPhone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
