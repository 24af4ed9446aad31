/*
 * Binds the GDPR screen layout and exposes its update button, frame, logo and message text view.
 * inflate loads R.layout.activity_gdpr and passes the tree to bind. bind requires seven IDs,
 * including the action bar views, and either returns a new instance or throws a
 * NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class GdprBinding {
    /**
     * bind casts the root to ConstraintLayout, so the layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as AppCompatButton, so the layout element with this ID must be that class or a
     * subclass.
     */
    @NonNull
    public final AppCompatButton btnUpdateProfile;

    @NonNull
    public final FrameLayout frameLayout;

    @NonNull
    public final ImageView imgLogo;

    @NonNull
    public final TextView txtTitleMessage;

    private GdprBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton btnUpdateProfile,
            @NonNull FrameLayout frameLayout, @NonNull ImageButton imgActionbarBackButton,
            @NonNull ImageView imgLogo, @NonNull ConstraintLayout layoutActionbar,
            @NonNull TextView txtTitle, @NonNull TextView txtTitleMessage) {
        this.rootView = rootView;
        this.btnUpdateProfile = btnUpdateProfile;
        this.frameLayout = frameLayout;
        this.imgLogo = imgLogo;
        this.txtTitleMessage = txtTitleMessage;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static GdprBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates without attaching so the parent can still provide layout parameters, then adds the
     * view only when attachToParent is true; in that case parent must not be null.
     */
    @NonNull
    public static GdprBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_gdpr, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GdprBinding bind(@NonNull View rootView) {
        int id;
        // Lookups run in declaration order, each assigning id first; the first null breaks out of
        // this block.
        missingId: {
            id = R.id.btnUpdateProfile;
            AppCompatButton btnUpdateProfile = rootView.findViewById(id);
            if (btnUpdateProfile == null) {
                break missingId;
            }

            id = R.id.frameLayout;
            FrameLayout frameLayout = rootView.findViewById(id);
            if (frameLayout == null) {
                break missingId;
            }

            // Every lookup in this block is required, so a layout lacking the back button or
            // action bar IDs fails bind just as one lacking the button would.
            id = R.id.imgActionbarBackButton;
            ImageButton imgActionbarBackButton = rootView.findViewById(id);
            if (imgActionbarBackButton == null) {
                break missingId;
            }

            id = R.id.imgLogo;
            ImageView imgLogo = rootView.findViewById(id);
            if (imgLogo == null) {
                break missingId;
            }

            id = R.id.layoutActionbar;
            ConstraintLayout layoutActionbar = rootView.findViewById(id);
            if (layoutActionbar == null) {
                break missingId;
            }

            id = R.id.txtTitle;
            TextView txtTitle = rootView.findViewById(id);
            if (txtTitle == null) {
                break missingId;
            }

            id = R.id.txtTitleMessage;
            TextView txtTitleMessage = rootView.findViewById(id);
            if (txtTitleMessage == null) {
                break missingId;
            }

            return new GdprBinding((ConstraintLayout) rootView, btnUpdateProfile, frameLayout,
                    imgActionbarBackButton, imgLogo, layoutActionbar, txtTitle, txtTitleMessage);
        }
        // For example, if only txtTitleMessage is absent, six lookups succeed and the exception
        // message ends with the txtTitleMessage resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
