/*
 * Exposes the text box as a String value, treating empty or blank input as no value.
 */
package ir.raldero.mobile.android.view.android.widget.input_filed_view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import ir.raldero.mobile.android.util.Validator;

public class ProfileStringInputFieldView extends BaseInputFieldView<String> {
    public ProfileStringInputFieldView(Context context) {
        super(context);
    }

    public ProfileStringInputFieldView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getValue() {
        Editable text = inputView.getText();
        // Returns null, not the text, whenever Validator.isBlank reports the text blank, so
        // callers never get whitespace-only values.
        if (text == null || Validator.isBlank(text.toString())) return null;
        return text.toString();
    }

    @Override
    public void setValue(String value) {
        inputView.setText(value);
    }
}
