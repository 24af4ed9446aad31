package ir.raldero.mobile.android.util;

import ir.hamsaa.persiandatepicker.calendar.a;

public class DateFormatUtils {
    /**
     * Joins the values f0, a0 and W, in that order, with "/" between them.
     */
    public static String formatDate(a calendar) {
        return calendar.f0() + "/" + calendar.a0() + "/" + calendar.W();
    }
}
