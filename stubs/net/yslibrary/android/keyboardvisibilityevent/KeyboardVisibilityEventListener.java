// Stand-in for the keyboard-visibility listener of net.yslibrary.android:keyboardvisibilityevent
// (library not served by the registry).
package net.yslibrary.android.keyboardvisibilityevent;

public interface KeyboardVisibilityEventListener {
    void onVisibilityChanged(boolean isOpen);
}
