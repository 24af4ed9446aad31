package ir.raldero.mobile.android.util;

import ir.hamsaa.persiandatepicker.calendar.PersianCalendar;

import java.util.Date;

/**
 * Shows numbers with Persian digits.
 */
public class NumberFormatter {

    public static String format(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            builder.append(c >= '0' && c <= '9' ? (char) ('\u06F0' + (c - '0')) : c);
        }
        return builder.toString();
    }

    /**
     * The date in the Persian calendar, e.g. 1402/05/09 in Persian digits; empty for null.
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return "";
        }
        return format(new PersianCalendar(date.getTime()).getShortDate());
    }
}
