/*
 * Binds the home layout, exposing a dim overlay view, a frame container, a nested tab bar binding
 * and the content layout. inflate loads R.layout.activity_home and calls bind. bind resolves three
 * IDs, delegates the tab bar's own lookups to TabBarBinding.bind, and throws a
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class HomeBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Held as a plain View, so any view class may carry this ID.
     */
    @NonNull
    public final View frameDimView;

    @NonNull
    public final FrameLayout frameLayout;

    /**
     * Child binding for the tab bar, built from the view found under R.id.layoutTabView.
     */
    @NonNull
    public final TabBarBinding tabView;

    /**
     * Points to the same object as the root, so changes through either reference affect one view.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    private HomeBinding(@NonNull ConstraintLayout rootView, @NonNull View frameDimView,
            @NonNull FrameLayout frameLayout, @NonNull TabBarBinding tabView,
            @NonNull ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.frameDimView = frameDimView;
        this.frameLayout = frameLayout;
        this.tabView = tabView;
        this.contentLayout = contentLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater never attaches; the view is added to parent here only when attachToParent is
     * true, which then needs a non-null parent.
     */
    @NonNull
    public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static HomeBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.frameDimView;
            View frameDimView = rootView.findViewById(id);
            if (frameDimView == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = rootView.findViewById(id);
            if (frameLayout == null) {
                break missingId;
            }

            // The tab bar is found as a plain View and handed to TabBarBinding.bind, which
            // resolves the tab bar's children inside that subtree.
            id = R.id.layoutTabView;
            View layoutTabView = rootView.findViewById(id);
            if (layoutTabView == null) {
                break missingId;
            }
            TabBarBinding binding_tabView = TabBarBinding.bind(layoutTabView);

            // The root is reused as the content layout rather than looked up by ID, so it cannot
            // be missing.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            return new HomeBinding((ConstraintLayout) rootView, frameDimView, frameLayout,
                    binding_tabView, contentLayout);
        }
        // Only three IDs are checked here, so the message can name frameDimView, frameLayout or
        // layoutTabView.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
