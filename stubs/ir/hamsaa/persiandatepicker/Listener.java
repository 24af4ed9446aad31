// Stand-in for the listener of the Persian date picker dialog (ir.hamsaa:persiandatepicker, not
// served by the registry).
package ir.hamsaa.persiandatepicker;

import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;

public interface Listener {
    void onDateSelected(PersianCalendar persianCalendar);

    void onDismissed();
}
