package ir.raldero.mobile.android.view.android.widget.input_filed_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.model.entity.User;

import java.util.Arrays;

/**
 * A field whose value is chosen from a dropdown of every User.SexType. It replaces the base layout
 * with its own.
 */
public class SexInputFieldView extends BaseInputFieldView<User.SexType> {

    AppCompatTextView valueView;
    ListPopupWindow dropdown;

    User.SexType sex;
    /**
     * This view keeps its own error flag and toggles rootLayout, because the base error methods
     * are private and act on contentLayout.
     */
    boolean ownErrorShown = false;

    public SexInputFieldView(Context context) {
        this(context, null);
    }

    public SexInputFieldView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SexInputFieldView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Drops the base layout and rebinds the shared fields to the new views. inputView still
        // points at the removed base edit text.
        removeAllViews();
        inflate(context, R.layout.profile_sex_field_input_view, this);
        titleView = findViewById(R.id.txtTitle);
        iconView = findViewById(R.id.imgIcon);
        valueView = findViewById(R.id.txtValue);
        errorView = findViewById(R.id.txtError);
        rootLayout = findViewById(R.id.rootLayout);
        contentLayout = findViewById(R.id.contentLayout);

        errorView.setVisibility(GONE);
        setIconType(IconType.empty);
        // Rewires the listeners, since the ones set by the base constructor belong to the removed
        // views.
        rootLayout.setOnFocusChangeListener(this::onFocusChanged);
        contentLayout.setOnClickListener(this::onRootClick);
    }

    private void hideError() {
        if (!ownErrorShown) return;
        TransitionSet errorTransition = new AutoTransition();
        errorTransition.setDuration(150);
        TransitionManager.beginDelayedTransition(this, errorTransition);
        ownErrorShown = false;
        errorView.setVisibility(GONE);
        rootLayout.setActivated(false);
    }

    /**
     * Called when the root layout of this view changes focus.
     *
     * @param v        View which focus changed its state.
     * @param hasFocus True if current component has newly-assigned focus.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        setSelected(hasFocus);

        if (hasFocus && editListener != null) editListener.onEdit();
    }

    /**
     * Called when touched on this view.
     * Opens the dropdown.
     *
     * @param v View which touch occurred at.
     */
    private void onRootClick(View v) {
        showSexDropdown();
    }

    private void showError() {
        if (ownErrorShown) return;
        TransitionSet errorTransition = new AutoTransition();
        errorTransition.setDuration(150);
        TransitionManager.beginDelayedTransition(this, errorTransition);
        ownErrorShown = true;
        errorView.setVisibility(VISIBLE);
        rootLayout.setActivated(true);
    }

    /**
     * Called when an item in {@link ListPopupWindow dropdown} of this view selected.
     *
     * @param parent   ListView at which view the selection occurred.
     * @param v        View which selection occurred at.
     * @param position Position of selected item.
     * @param id       ID of the selected item.
     */
    private void onSpinnerItemSelected(AdapterView parent, View v, int position, long id) {
        // The position indexes values() in the same order the adapter was built from, so the two
        // stay in step.
        setValue(User.SexType.values()[position]);
        dropdown.dismiss();
    }

    private void showSexDropdown() {
        // The dropdown is created once and then reused.
        if (dropdown == null) {
            dropdown = new ListPopupWindow(getContext());

            dropdown.setAdapter(new ArrayAdapter<>(getContext(), R.layout.support_simple_spinner_dropdown_item,
                    Arrays.asList(User.SexType.values())));

            dropdown.setAnchorView(rootLayout);
            dropdown.setOnItemClickListener(this::onSpinnerItemSelected);
            dropdown.setOnDismissListener(() -> {

            });
        }

        if (!dropdown.isShowing()) {
            // A view must be focusable in touch mode to take focus from a touch, so these are set
            // before requestFocus.
            rootLayout.setFocusable(true);
            rootLayout.setFocusableInTouchMode(true);

            rootLayout.requestFocus();

            dropdown.show();
        }
    }

    /**
     * Sets this input as enabled or disabled.
     *
     * @param enabled True if view should be enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        rootLayout.setEnabled(enabled);

        // Removed while disabled; enabling again reinstalls the listener.
        rootLayout.setOnFocusChangeListener(enabled ? this::onFocusChanged : null);
    }

    @Override
    public void setError(String error) {
        if (error == null) hideError();
        else {
            errorView.setText(error);
            showError();
        }
    }

    /**
     * Also called by the base constructor; as a no-op it leaves the icon from this layout
     * unchanged.
     */
    @Override
    public void setIconType(IconType iconType) {
    }

    @Override
    public void setInputType(InputType inputType) {
    }

    /**
     * Sets title of current input.
     *
     * @param title Text to show as title.
     */
    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public User.SexType getValue() {
        return sex;
    }

    @Override
    public void setValue(User.SexType value) {
        this.sex = value;
        // Null clears the displayed text.
        valueView.setText(value != null ? value.toString() : "");
    }
}
