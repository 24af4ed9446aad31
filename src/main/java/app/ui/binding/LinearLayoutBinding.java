/*
 * Wraps a view that must itself be a LinearLayout and does no child lookups; a null root is
 * rejected with a NullPointerException whose message is the parameter name.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

public final class LinearLayoutBinding {
  public final LinearLayout rootLayout;

  private LinearLayoutBinding(LinearLayout rootView) {
    this.rootLayout = rootView;
  }

  public static LinearLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView must be a LinearLayout or the cast throws.
    return new LinearLayoutBinding((LinearLayout) rootView);
  }
}
