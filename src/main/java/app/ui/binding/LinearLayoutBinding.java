package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

public final class LinearLayoutBinding {
  private LinearLayoutBinding(LinearLayout rootView) {
  }

  public static LinearLayoutBinding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView must be a LinearLayout or the cast throws, and the binding keeps no reference to
    // it.
    return new LinearLayoutBinding((LinearLayout) rootView);
  }
}
