/*
 * Wraps a labelled text box with an optional icon and an animated error line, and leaves the typed
 * value to subclasses through getValue and setValue. When the box gains focus, the row is marked
 * selected, the edit listener is notified and the soft keyboard is shown. setInputType(date) turns
 * the box into a trigger for a Persian date picker that fills the text and the shared date field.
 * setError shows a message that the next text change hides again.
 */
package ir.raldero.mobile.android.view.android.widget.input_filed_view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.resources.ResourceIds;

import androidx.transition.AutoTransition;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import ir.hamsaa.persiandatepicker.Listener;
import ir.hamsaa.persiandatepicker.PersianDatePickerDialog;
import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;
import ir.raldero.mobile.android.R;
import ir.raldero.mobile.android.util.DateFormatUtils;
import ir.raldero.mobile.android.view.profile.ProfileFragment;

import java.util.Date;

public abstract class BaseInputFieldView<T> extends LinearLayout {

    /**
     * Key set and read by callers through setField and getField; nothing here reads it.
     */
    String field;
    /**
     * Tracks whether the error line is shown, so showError and hideError skip a second transition
     * when the state already matches.
     */
    boolean errorShown = false;

    LinearLayout rootLayout;
    ViewGroup contentLayout;
    AppCompatTextView titleView;
    AppCompatImageView iconView;
    AppCompatEditText inputView;
    AppCompatTextView errorView;

    /**
     * Set by the date picker's callback and read by date subclasses; it stays null until a date is
     * picked or set.
     */
    Date date = null;
    private PersianDatePickerDialog datePicker;
    private int minYear = 1300;
    /**
     * Defaults to the current Persian year, so the picker offers years 1300 up to this year unless
     * setYearRange replaces them.
     */
    private int maxYear = new PersianCalendar(System.currentTimeMillis()).getYear();
    protected ProfileFragment.EditListener editListener;

    public BaseInputFieldView(Context context) {
        this(context, null);
    }

    public BaseInputFieldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseInputFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The child views must be looked up before the listeners and defaults below use them, and
        // readAttributes runs last so an XML title replaces the layout's text.
        inflate(context, R.layout.profile_field_input_view, this);
        titleView = findViewById(R.id.txtTitle);
        iconView = findViewById(R.id.imgIcon);
        inputView = findViewById(R.id.edtInput);
        rootLayout = findViewById(R.id.rootLayout);
        contentLayout = findViewById(R.id.contentLayout);
        errorView = findViewById(R.id.txtError);

        inputView.setOnFocusChangeListener(this::onFocusChanged);
        rootLayout.setOnClickListener(this::onRootClick);

        setIconType(IconType.empty);
        setOneLine(true);
        hideError();

        readAttributes(attrs);
    }

    /**
     * Animates the error line out over 150 ms and clears the activated state of the content
     * layout; it does nothing while errorShown is false.
     */
    private void hideError() {
        if (!errorShown) return;
        TransitionSet errorTransition = new AutoTransition();
        errorTransition.setDuration(150);
        TransitionManager.beginDelayedTransition(this, errorTransition);
        errorShown = false;
        errorView.setVisibility(GONE);
        contentLayout.setActivated(false);
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    /**
     * Reads parameters from an XML
     */
    private void readAttributes(@Nullable AttributeSet attrs) {
        if (attrs == null) return;

        // Index 0 of ResourceIds.inputFieldAttrs holds the title.
        TypedArray array = getContext().obtainStyledAttributes(attrs, ResourceIds.inputFieldAttrs);

        String title = array.getString(0);

        // Without a title attribute, the text from the layout stays as it is.
        if (title != null) setTitle(title);

        array.recycle();
    }

    /**
     * Keeps the row's selected state in step with focus; only gaining focus notifies the edit
     * listener and asks for the keyboard.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        rootLayout.setSelected(hasFocus);
        if (hasFocus) {
            if (editListener != null) editListener.onEdit();
            InputMethodManager manager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void onRootClick(View v) {
        // Focusing the box fires onFocusChanged, which shows the keyboard; a box that is already
        // focused is left alone.
        if (!inputView.hasFocus()) inputView.requestFocus();
    }

    private void onDateRootClick(View v) {
        showDatePicker();
    }

    private void onInputClick(View v) {
        showDatePicker();
    }

    /**
     * The dialog and its listener are built only on the first call and reused after that, but the
     * year range is applied before every show, so a later setYearRange still takes effect.
     */
    private void showDatePicker() {
        if (datePicker == null) {
            datePicker = new PersianDatePickerDialog(getContext());
            datePicker.setListener(new Listener() {
                @Override
                public void onDateSelected(PersianCalendar persianCalendar) {
                    // A picked date sets both the visible text and the stored Date, so getValue of
                    // a date subclass matches what is shown.
                    BaseInputFieldView.this.inputView.setText(DateFormatUtils.formatDate(persianCalendar));
                    BaseInputFieldView.this.date = persianCalendar.getTime();
                    rootLayout.setSelected(false);
                }

                @Override
                public void onDismissed() {
                    rootLayout.setSelected(false);
                }
            });
            datePicker.setCancelable(false);
        }
        if (editListener != null) editListener.onEdit();
        datePicker.setMinYear(minYear);
        datePicker.setMaxYear(maxYear);
        // The row stays selected while the dialog is open; picking a date or dismissing the dialog
        // clears it.
        rootLayout.setSelected(true);
        rootLayout.requestFocus();
        datePicker.show();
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
        inputView.setEnabled(enabled);

        // Enabling again restores the focus highlight and the onEdit call, except in date mode,
        // which takes no keyboard input and has no focus listener.
        rootLayout.setOnFocusChangeListener(null);
        inputView.setOnFocusChangeListener(enabled && inputView.getKeyListener() != null ? this::onFocusChanged : null);
    }

    /**
     * A null error hides the message; any other text shows it and installs a one-shot watcher that
     * hides it on the next edit and then removes itself.
     */
    public void setError(String error) {
        if (error == null) hideError();
        else {
            errorView.setText(error);
            showError();
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    BaseInputFieldView.this.hideError();
                    BaseInputFieldView.this.inputView.removeTextChangedListener(this);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    public void setField(String field) {
        this.field = field;
    }

    /**
     * Sets type of optional icon added to the field.
     *
     * @param iconType Type of icon.
     */
    public void setIconType(IconType iconType) {
        // A null iconType throws NullPointerException here, and every value other than edit or
        // checked clears the icon.
        switch (iconType) {
            case edit: {
                iconView.setImageResource(R.drawable.ic_edit_gray);
                break;
            }
            case checked: {
                iconView.setImageResource(R.drawable.ic_check_blue);
                break;
            }
            default: {
                iconView.setImageDrawable(null);
                break;
            }
        }
    }

    /**
     * Sets type of input which should be displayed in the text-box of
     * this view.
     *
     * @param inputType Type of input.
     */
    public void setInputType(InputType inputType) {
        // Removing the key listener stops typing while the box stays focusable and clickable, and
        // clicks on the row or the box then open the date picker in place of the keyboard.
        if (inputType == InputType.date) {
            inputView.setCursorVisible(false);
            inputView.setLongClickable(false);
            inputView.setClickable(true);
            inputView.setFocusable(true);
            inputView.setSelected(false);
            inputView.setKeyListener(null);
            inputView.setOnFocusChangeListener(null);
            rootLayout.setOnClickListener(this::onDateRootClick);
            inputView.setOnClickListener(this::onInputClick);
        } else {
            // Only number selects the numeric keyboard; text maps to plain text.
            inputView.setInputType(inputType == InputType.number
                    ? android.text.InputType.TYPE_CLASS_NUMBER
                    : android.text.InputType.TYPE_CLASS_TEXT);
        }
    }

    /**
     * Sets maximum text length in input-field of current instance.
     *
     * @param maxLength Maximum of text length.
     */
    public void setMaxInputLength(int maxLength) {
        // A negative length is ignored; otherwise any filters already on the box are replaced by
        // one LengthFilter, so setMaxInputLength(10) rejects an eleventh character.
        if (maxLength >= 0) {
            inputView.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength)
            });
        }
    }

    /**
     * Sets current input as one-line if true.
     *
     * @param oneLine True to set the input as one-line.
     */
    public void setOneLine(boolean oneLine) {
        inputView.setSingleLine(oneLine);
    }

    /**
     * Sets title of current input.
     *
     * @param title Text to show as title.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    private void showError() {
        if (errorShown) return;
        TransitionSet errorTransition = new AutoTransition();
        errorTransition.setDuration(150);
        TransitionManager.beginDelayedTransition(this, errorTransition);
        errorShown = true;
        errorView.setVisibility(VISIBLE);
        contentLayout.setActivated(true);
    }

    public ProfileFragment.EditListener getEditListener() {
        return editListener;
    }

    public void setEditListener(ProfileFragment.EditListener editListener) {
        this.editListener = editListener;
    }

    public String getField() {
        return field;
    }

    public void setYearRange(int min, int max) {
        // Both bounds must be positive or neither is stored, so setYearRange(0, 1400) keeps the
        // old range.
        if (min > 0 && max > 0) {
            this.minYear = min;
            this.maxYear = max;
        }
    }

    /**
     * Defines type of input which can be used to change the text
     * in text-box of this class's {@link BaseInputFieldView child}.
     */
    public enum InputType {
        number,
        text,
        date
    }

    public enum IconType {
        empty,
        edit,
        checked
    }
}
