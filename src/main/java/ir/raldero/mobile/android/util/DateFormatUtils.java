package ir.raldero.mobile.android.util;

import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;

public class DateFormatUtils {
    /**
     * Joins the year, month and day, in that order, with "/" between them.
     */
    public static String formatDate(PersianCalendar calendar) {
        return calendar.getYear() + "/" + calendar.getMonthNumber() + "/" + calendar.getDay();
    }
}
