// Stand-in for the month and weekday names of the Persian date picker (ir.hamsaa:persiandatepicker,
// not served by the registry). Weekdays start on Saturday.
package ir.hamsaa.persiandatepicker.calendar;

public class PersianNames {
    public static final String[] monthNames = {"فروردین", "اردیبهشت", "خرداد", "تیر", "مرداد", "شهریور",
            "مهر", "آبان", "آذر", "دی", "بهمن", "اسفند"};

    public static final String[] weekDayNames = {"شنبه", "یکشنبه", "دوشنبه", "سه‌شنبه", "چهارشنبه",
            "پنج‌شنبه", "جمعه"};
}
