/*
 * Casts the given root to LinearLayout and wraps it without looking up any child views.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

/**
 * View binding for a layout whose root is a single LinearLayout.
 */
public final class LinearLayoutBinding2 {
  @NonNull
  public final LinearLayout rootView;

  private LinearLayoutBinding2(@NonNull LinearLayout linearLayout,
      @NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public static LinearLayoutBinding2 bind(@NonNull View rootView) {
    // Turns a null root into a NullPointerException labelled rootView before the cast is
    // attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the root is any other View type.
    LinearLayout linearLayout = (LinearLayout) rootView;

    return new LinearLayoutBinding2(linearLayout, linearLayout);
  }
}
