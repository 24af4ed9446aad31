/*
 * Inflates or wraps the profile input form, a ScrollView whose inner LinearLayout carries the id
 * rootLayout. inflate builds the tree and hands it to bind, which requires three LinearLayouts by
 * id and throws a NullPointerException naming the first one missing. Only the root ScrollView and
 * the inner rootLayout are kept.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ir.raldero.mobile.android.R;

public final class ProfileInputFieldBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout rootLayout;

  private ProfileInputFieldBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout layoutSexAndPassportCode, @NonNull LinearLayout layoutTelephone,
      @NonNull LinearLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileInputFieldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater give the root parent's layout
    // params without attaching it. If attachToParent is true, parent must be non-null, or addView
    // fails.
    View root = inflater.inflate(R.layout.fragment_profile_input_field, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileInputFieldBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.layoutSexAndPassportCode;
      LinearLayout layoutSexAndPassportCode = rootView.findViewById(id);
      if (layoutSexAndPassportCode == null) {
        break missingId;
      }

      id = R.id.layoutTelephone;
      LinearLayout layoutTelephone = rootView.findViewById(id);
      if (layoutTelephone == null) {
        break missingId;
      }

      // Here rootLayout is a child found by id, not the ScrollView root itself.
      id = R.id.rootLayout;
      LinearLayout rootLayout = rootView.findViewById(id);
      if (rootLayout == null) {
        break missingId;
      }

      return new ProfileInputFieldBinding((ScrollView) rootView, layoutSexAndPassportCode,
          layoutTelephone, rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
