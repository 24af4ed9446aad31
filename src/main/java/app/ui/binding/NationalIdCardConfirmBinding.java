/*
 * Binds the national ID card confirmation layout, exposing a nested card action bar binding, the
 * content layout and six profile input fields. inflate loads
 * R.layout.dialog_national_id_card_confirm and calls bind. bind requires eleven IDs, builds the
 * action bar binding from its subtree, and reuses the root as the content layout. It returns a new
 * instance or throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.view.android.widget.input_filed_view.ProfileStringInputFieldView;

public final class NationalIdCardConfirmBinding {
    /**
     * bind casts the root to ConstraintLayout, so the layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Child binding built by CardActionbarBinding.bind from the view found under
     * R.id.layoutActionbar.
     */
    @NonNull
    public final CardActionbarBinding actionBar;

    /**
     * The same object as the root view, so it and getRoot return one view.
     */
    @NonNull
    public final ConstraintLayout contentLayout;

    /**
     * Each txt field is a ProfileStringInputFieldView, so the layout elements with these IDs must
     * be that class or a subclass.
     */
    @NonNull
    public final ProfileStringInputFieldView txtBirthDate;

    @NonNull
    public final ProfileStringInputFieldView txtExpireDate;

    @NonNull
    public final ProfileStringInputFieldView txtFatherName;

    @NonNull
    public final ProfileStringInputFieldView txtLastName;

    @NonNull
    public final ProfileStringInputFieldView txtName;

    @NonNull
    public final ProfileStringInputFieldView txtNationalCode;

    private NationalIdCardConfirmBinding(@NonNull ConstraintLayout rootView,
            @NonNull AppCompatButton btnConfirm, @NonNull AppCompatButton btnRetake,
            @NonNull CardActionbarBinding actionBar, @NonNull ConstraintLayout contentLayout,
            @NonNull ProfileStringInputFieldView txtBirthDate,
            @NonNull ProfileStringInputFieldView txtExpireDate,
            @NonNull ProfileStringInputFieldView txtFatherName,
            @NonNull ProfileStringInputFieldView txtLastName,
            @NonNull ProfileStringInputFieldView txtName,
            @NonNull ProfileStringInputFieldView txtNationalCode,
            @NonNull Guideline vGuidelineL, @NonNull Guideline vGuidelineR) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.contentLayout = contentLayout;
        this.txtBirthDate = txtBirthDate;
        this.txtExpireDate = txtExpireDate;
        this.txtFatherName = txtFatherName;
        this.txtLastName = txtLastName;
        this.txtName = txtName;
        this.txtNationalCode = txtNationalCode;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NationalIdCardConfirmBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false so the parent can still provide layout parameters; the view
     * is added to the parent by hand only when attachToParent is true, which then needs a non-null
     * parent.
     */
    @NonNull
    public static NationalIdCardConfirmBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_national_id_card_confirm, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NationalIdCardConfirmBinding bind(@NonNull View rootView) {
        // Updated before every lookup, so after a break it names the view that was not found.
        int id;
        // The lookup order below sets which ID is reported when more than one is missing: buttons
        // first, then the action bar, the six input fields and the two guidelines.
        missingId: {
            id = R.id.btnConfirm;
            AppCompatButton btnConfirm = rootView.findViewById(id);
            if (btnConfirm == null) {
                break missingId;
            }

            id = R.id.btnRetake;
            AppCompatButton btnRetake = rootView.findViewById(id);
            if (btnRetake == null) {
                break missingId;
            }

            // Found as a plain View because its children are resolved by the nested binding, not
            // here.
            id = R.id.layoutActionbar;
            View layoutActionbar = rootView.findViewById(id);
            if (layoutActionbar == null) {
                break missingId;
            }
            // CardActionbarBinding.bind resolves the action bar's children inside this subtree.
            CardActionbarBinding binding_actionBar = CardActionbarBinding.bind(layoutActionbar);

            // The root view itself serves as the content layout
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            // The six input fields follow; any one missing stops bind and reports that field's ID.
            id = R.id.txtBirthDate;
            ProfileStringInputFieldView txtBirthDate = rootView.findViewById(id);
            if (txtBirthDate == null) {
                break missingId;
            }

            id = R.id.txtExpireDate;
            ProfileStringInputFieldView txtExpireDate = rootView.findViewById(id);
            if (txtExpireDate == null) {
                break missingId;
            }

            id = R.id.txtFatherName;
            ProfileStringInputFieldView txtFatherName = rootView.findViewById(id);
            if (txtFatherName == null) {
                break missingId;
            }

            id = R.id.txtLastName;
            ProfileStringInputFieldView txtLastName = rootView.findViewById(id);
            if (txtLastName == null) {
                break missingId;
            }

            id = R.id.txtName;
            ProfileStringInputFieldView txtName = rootView.findViewById(id);
            if (txtName == null) {
                break missingId;
            }

            id = R.id.txtNationalCode;
            ProfileStringInputFieldView txtNationalCode = rootView.findViewById(id);
            if (txtNationalCode == null) {
                break missingId;
            }

            // The guidelines are required too, so a layout without them fails bind even though
            // every exposed field was found.
            id = R.id.vGuidelineL;
            Guideline vGuidelineL = rootView.findViewById(id);
            if (vGuidelineL == null) {
                break missingId;
            }

            id = R.id.vGuidelineR;
            Guideline vGuidelineR = rootView.findViewById(id);
            if (vGuidelineR == null) {
                break missingId;
            }

            // The root is cast again for the private constructor; contentLayout already holds the
            // same reference.
            return new NationalIdCardConfirmBinding((ConstraintLayout) rootView, btnConfirm,
                    btnRetake, binding_actionBar, contentLayout, txtBirthDate, txtExpireDate,
                    txtFatherName, txtLastName, txtName, txtNationalCode, vGuidelineL,
                    vGuidelineR);
        }
        // For example, if everything up to txtName is present but txtNationalCode is absent, id
        // holds R.id.txtNationalCode and the message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
