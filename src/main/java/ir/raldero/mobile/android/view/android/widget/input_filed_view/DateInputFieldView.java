/*
 * Shows a Date field as Persian-calendar text, storing the value in the date field that the base
 * class's picker also fills.
 */
package ir.raldero.mobile.android.view.android.widget.input_filed_view;

import android.content.Context;

import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;
import ir.raldero.mobile.android.util.DateFormatUtils;

import java.util.Date;

public class DateInputFieldView extends BaseInputFieldView<Date> {

    public DateInputFieldView(Context context) {
        super(context);
    }

    @Override
    public Date getValue() {
        return date;
    }

    @Override
    public void setValue(Date date) {
        this.date = date;
        // A null date clears the text, and any other date is converted to a PersianCalendar for
        // formatting.
        if (date == null) inputView.setText("");
        else {
            inputView.setText(DateFormatUtils.formatDate(new PersianCalendar(date.getTime())));
        }
    }
}
