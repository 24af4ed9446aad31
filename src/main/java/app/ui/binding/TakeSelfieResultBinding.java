/*
 * Binds the selfie result layout, exposing the result image view and the content layout. inflate
 * loads R.layout.dialog_take_selfie_result and calls bind. bind requires four IDs, reuses the root
 * as the content layout, and throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import ir.raldero.mobile.android.R;

public final class TakeSelfieResultBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found under R.id.imageResult, not an ID matching this field's name, so a layout change must
     * keep that ID.
     */
    @NonNull
    public final AppCompatImageView imgResult;

    /**
     * The same object as the root, not a separate child.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    private TakeSelfieResultBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnConfirm, @NonNull AppCompatImageView btnRetake,
            @NonNull AppCompatImageView imgResult, @NonNull LinearLayout layoutRetake,
            @NonNull ConstraintLayout contentLayout) {
        this.rootView = rootView;
        this.imgResult = imgResult;
        this.contentLayout = contentLayout;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TakeSelfieResultBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The inflater is told not to attach; the view is added to parent only when attachToParent is
     * true, which then requires a non-null parent.
     */
    @NonNull
    public static TakeSelfieResultBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_take_selfie_result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TakeSelfieResultBinding bind(@NonNull View rootView) {
        int id;
        // Each null lookup breaks out of this block with id naming the missing view; all four must
        // exist for the return to run.
        missingId: {
            id = R.id.btnConfirm;
            AppCompatButton btnConfirm = rootView.findViewById(id);
            if (btnConfirm == null) {
                break missingId;
            }

            // Typed as AppCompatImageView despite the button-like ID, so the layout element must
            // be an image view.
            id = R.id.btnRetake;
            AppCompatImageView btnRetake = rootView.findViewById(id);
            if (btnRetake == null) {
                break missingId;
            }

            // The ID here differs from the field name imgResult; renaming either side alone would
            // break the lookup or leave the name mismatched.
            id = R.id.imageResult;
            AppCompatImageView imgResult = rootView.findViewById(id);
            if (imgResult == null) {
                break missingId;
            }

            id = R.id.layoutRetake;
            LinearLayout layoutRetake = rootView.findViewById(id);
            if (layoutRetake == null) {
                break missingId;
            }

            // Reuses the already cast root, so this view cannot be missing.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            return new TakeSelfieResultBinding((ConstraintLayout) rootView, btnConfirm, btnRetake,
                    imgResult, layoutRetake, contentLayout);
        }
        // The message can name only btnConfirm, btnRetake, imageResult or layoutRetake.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
