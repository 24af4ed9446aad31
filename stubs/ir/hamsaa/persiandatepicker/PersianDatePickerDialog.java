// Stand-in for ir.hamsaa.persiandatepicker.PersianDatePickerDialog (ir.hamsaa:persiandatepicker,
// not served by the registry): a dialog with year, month and day wheels over the Persian calendar,
// limited to [minYear, maxYear]. OK hands the listener the chosen date; any other close reports a
// dismissal.
package ir.hamsaa.persiandatepicker;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;
import ir.hamsaa.persiandatepicker.calendar.PersianNames;

/**
 * The library has its own picker layout; this stub uses a plain AlertDialog with three
 * NumberPicker wheels and the platform's OK and Cancel labels. It always opens on today's date,
 * with the year kept within [minYear, maxYear].
 */
public class PersianDatePickerDialog {

    private final Context context;
    private Listener listener;
    private boolean cancelable = true;
    private int minYear = 1300;
    private int maxYear = new PersianCalendar(System.currentTimeMillis()).getYear();

    public PersianDatePickerDialog(Context context) {
        this.context = context;
    }

    public PersianDatePickerDialog setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    public PersianDatePickerDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public PersianDatePickerDialog setMinYear(int minYear) {
        this.minYear = minYear;
        return this;
    }

    public PersianDatePickerDialog setMaxYear(int maxYear) {
        this.maxYear = maxYear;
        return this;
    }

    public void show() {
        PersianCalendar today = new PersianCalendar(System.currentTimeMillis());
        NumberPicker year = picker(minYear, Math.max(minYear, maxYear), Math.max(minYear, Math.min(maxYear, today.getYear())));
        NumberPicker month = picker(1, 12, today.getMonthNumber());
        month.setDisplayedValues(PersianNames.monthNames);
        NumberPicker day = picker(1, 31, today.getDay());
        NumberPicker.OnValueChangeListener limitDays = (p, oldValue, newValue) ->
                day.setMaxValue(daysInMonth(year.getValue(), month.getValue()));
        year.setOnValueChangedListener(limitDays);
        month.setOnValueChangedListener(limitDays);
        limitDays.onValueChange(month, 0, month.getValue());

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        wheels.addView(day, params);
        wheels.addView(month, params);
        wheels.addView(year, params);

        boolean[] selected = {false};
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(wheels)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    selected[0] = true;
                    PersianCalendar date = new PersianCalendar();
                    date.setPersianDate(year.getValue(), month.getValue(), day.getValue());
                    if (listener != null) listener.onDateSelected(date);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnDismissListener(d -> {
            if (!selected[0] && listener != null) listener.onDismissed();
        });
        dialog.show();
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private static int daysInMonth(int year, int month) {
        if (month <= 6) return 31;
        if (month <= 11) return 30;
        PersianCalendar lastDay = new PersianCalendar();
        lastDay.setPersianDate(year, 12, 30);
        return lastDay.getDay() == 30 ? 30 : 29;
    }
}
