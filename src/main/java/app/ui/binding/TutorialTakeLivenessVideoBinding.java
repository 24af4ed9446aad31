/*
 * Binds the tutorial layout for the liveness video step, exposing its OK button and a nested
 * back-and-title action bar binding. inflate loads R.layout.dialog_tutorial_take_liveness_video
 * and calls bind. bind requires eight IDs, including guidelines, a sample image and a content
 * container, and builds the action bar binding from its subtree. It returns a new instance or
 * throws a NullPointerException naming the first missing ID.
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
import androidx.constraintlayout.widget.Guideline;

import ir.raldero.mobile.android.R;

public final class TutorialTakeLivenessVideoBinding {
    /**
     * bind casts the root to ConstraintLayout, so the layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Typed as AppCompatButton, so the element with this ID must be that class or a subclass.
     */
    @NonNull
    public final AppCompatButton btnOk;

    /**
     * Child binding built by ActionbarBackTitleBinding.bind from the view found under
     * R.id.layoutActionbar.
     */
    @NonNull
    public final ActionbarBackTitleBinding actionBar;

    private TutorialTakeLivenessVideoBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnOk, @NonNull Guideline hGuide20, @NonNull Guideline hGuide30,
            @NonNull AppCompatImageView imgSample, @NonNull ActionbarBackTitleBinding actionBar,
            @NonNull LinearLayout layoutContent, @NonNull Guideline vGuide1,
            @NonNull Guideline vGuide2) {
        this.rootView = rootView;
        this.btnOk = btnOk;
        this.actionBar = actionBar;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TutorialTakeLivenessVideoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * attachToRoot is always false here; the view is added to parent only when attachToParent is
     * true, so that case needs a non-null parent.
     */
    @NonNull
    public static TutorialTakeLivenessVideoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_tutorial_take_liveness_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TutorialTakeLivenessVideoBinding bind(@NonNull View rootView) {
        // Assigned before every lookup so the error path reports the one that returned null.
        int id;
        // Lookup order is button, two horizontal guidelines, sample image, action bar, content
        // container, two vertical guidelines; the first missing one ends the block.
        missingId: {
            id = R.id.btnOk;
            AppCompatButton btnOk = rootView.findViewById(id);
            if (btnOk == null) {
                break missingId;
            }

            id = R.id.hGuide20;
            Guideline hGuide20 = rootView.findViewById(id);
            if (hGuide20 == null) {
                break missingId;
            }

            id = R.id.hGuide30;
            Guideline hGuide30 = rootView.findViewById(id);
            if (hGuide30 == null) {
                break missingId;
            }

            id = R.id.imgSample;
            AppCompatImageView imgSample = rootView.findViewById(id);
            if (imgSample == null) {
                break missingId;
            }

            // Found as a plain View since its children are resolved by the nested binding.
            id = R.id.layoutActionbar;
            View layoutActionbar = rootView.findViewById(id);
            if (layoutActionbar == null) {
                break missingId;
            }
            // ActionbarBackTitleBinding.bind looks up the action bar's children within this
            // subtree.
            ActionbarBackTitleBinding binding_actionBar = ActionbarBackTitleBinding.bind(layoutActionbar);

            id = R.id.layoutContent;
            LinearLayout layoutContent = rootView.findViewById(id);
            if (layoutContent == null) {
                break missingId;
            }

            // The vertical guidelines are required as well, so bind throws without them even
            // though they are not exposed.
            id = R.id.vGuide1;
            Guideline vGuide1 = rootView.findViewById(id);
            if (vGuide1 == null) {
                break missingId;
            }

            id = R.id.vGuide2;
            Guideline vGuide2 = rootView.findViewById(id);
            if (vGuide2 == null) {
                break missingId;
            }

            return new TutorialTakeLivenessVideoBinding((ConstraintLayout) rootView, btnOk, hGuide20,
                    hGuide30, imgSample, binding_actionBar, layoutContent, vGuide1, vGuide2);
        }
        // For example, with every view present except vGuide2, seven lookups pass and the message
        // names the vGuide2 ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
