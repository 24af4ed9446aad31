/*
 * Extends GregorianCalendar and keeps a Persian year, zero-based month and day in fields that are
 * recomputed from the Gregorian YEAR, MONTH and DATE after every set, setTimeInMillis and
 * setTimeZone. Two static routines do the conversion with plain day counting. gregorianToPersian
 * counts days from the start of 1600 and splits them into 33-year and 4-year blocks.
 * persianToGregorian counts days from Persian year 979 and splits them into 400-year, century and
 * 4-year blocks. setPersianDate runs the reverse conversion and writes the Gregorian result back
 * through set, which in turn refreshes the Persian fields.
 */
package ir.hamsaa.persiandatepicker.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class PersianCalendar extends GregorianCalendar {

    /**
     * February is listed with 28 days; both conversions add the leap day separately.
     */
    private static int[] GREGORIAN_MONTH_DAYS = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
    /**
     * Sums to 365. The month loop in gregorianToPersian never subtracts the last month's length,
     * so leftover days past 29 still land in month 11.
     */
    private static int[] PERSIAN_MONTH_DAYS = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 29};
    private String separator = "/";
    private int day;
    /**
     * Zero-based, like Calendar.MONTH; getMonthNumber adds 1.
     */
    private int month;
    private int year;

    public PersianCalendar() {
        super(TimeZone.getDefault(), Locale.getDefault());
    }

    public PersianCalendar(long timeInMillis) {
        setTimeInMillis(timeInMillis);
    }

    /**
     * pad a single digit number with a leading zero
     *
     * @param value number
     * @return text with 0 before single digit
     */
    private String padTwoDigits(int value) {
        return value < 10 ? ("0" + value) : String.valueOf(value);
    }

    /**
     * convert gregorian date to persian date
     *
     * @param gregorianDate gregorian Date
     * @return persian date
     */
    private static PersianDate gregorianToPersian(PersianDate gregorianDate) {
        int gm, gd, gy;
        if (gregorianDate.getMonth() > 11 || gregorianDate.getMonth() < -11) {
            throw new IllegalArgumentException();
        }
        // 1600 is a multiple of 400, so testing leap years on the offset year gives the same
        // answer as testing the real year.
        gy = gregorianDate.getYear() - 1600;
        gm = gregorianDate.getMonth();
        gd = gregorianDate.getDay() - 1;

        // Days from 1 Jan 1600 to 1 Jan of the target year, with one day for every fourth year,
        // none for centuries, and one for every fourth century; for gy 400 this is 146000 + 100 -
        // 4 + 1 = 146097.
        int days =
                (365 * gy) + (int) Math.floor((gy + 3) / 4)
                        - (int) Math.floor((gy + 99) / 100)
                        + (int) Math.floor((gy + 399) / 400);

        for (int i = 0; i < gm; ++i)
            days += GREGORIAN_MONTH_DAYS[i];

        if (gm > 1 &&
                (((gy % 4 == 0) && (gy % 100 != 0)) ||
                        (gy % 400 == 0)))
            days += 1; //leap and after Feb

        // The day of the year is added, then the count is moved back by 79 so that day 0 becomes
        // the start of a Persian year.
        days += gd - 79;

        // 12053 is 33 * 365 + 8, the same 33-year day count that persianToGregorian builds from
        // 365 * jy2 + (jy2 / 33) * 8.
        int gy3 = days / 12053;
        days %= 12053;

        int jy = 979 + 33 * gy3 + 4 * (days / 1461);
        days %= 1461;

        // The first year of each 1461-day block has 366 days, so one day is removed before
        // dividing the remainder by 365.
        if (days >= 366) {
            jy += (int) Math.floor((days - 1) / 365);
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        for (jm = 0; jm < 11; jm++) {
            if (days < PERSIAN_MONTH_DAYS[jm]) {
                break;
            }
            days -= PERSIAN_MONTH_DAYS[jm];
        }
        jd = days + 1;
        // Example: 2000-03-21 (month 2, day 21). gy 400 gives 146097, plus 59 for January and
        // February, plus 1 leap day, plus 20 - 79, which is 146098. Twelve cycles of 12053 leave
        // 1462, so jy = 979 + 396 + 4 = 1379 with 1 day left, which is month 0, day 2.
        return new PersianDate(jy, jm, jd);
    }

    /**
     * convert persian date to gregorian date
     *
     * @param persianDate persian Date
     * @return gregorian date
     */
    private static PersianDate persianToGregorian(PersianDate persianDate) {
        int days;
        int gy, gm, gd;
        if (persianDate.getMonth() > 11 || persianDate.getMonth() < -11)
            throw new IllegalArgumentException();

        int jy2 = persianDate.getYear() - 979;
        int jm2 = persianDate.getMonth();
        int jd2 = persianDate.getDay() - 1;

        // Eight leap days per full 33-year cycle, plus one for every four years into the current
        // cycle, rounded as (r + 3) / 4.
        days = 365 * jy2 + (jy2 / 33) * 8 + (int) Math.floor(((jy2 % 33) + 3) / 4);
        for (int i = 0; i < jm2; ++i)
            days += PERSIAN_MONTH_DAYS[i];

        days += jd2 + 79;

        // 146097 is the number of days in 400 Gregorian years.
        gy = 1600 + 400 * (int) Math.floor(days / 146097);
        days = days % 146097;

        // Starts true because each 400-year block begins with a year divisible by 400.
        boolean leap = true;
        // The first century of a block has 36525 days and later ones 36524. If the day falls in
        // the first year of a later century, that century year is not a leap year.
        if (days >= 36525) {
            days--;
            gy += 100 * (int) Math.floor(days / 36524);
            days = days % 36524;

            if (days >= 365)
                days++;
            else
                leap = false;
        }

        gy += 4 * (int) Math.floor(days / 1461);
        days %= 1461;

        // Past the first, leap year of a 4-year block, the remaining years have 365 days and no
        // February 29.
        if (days >= 366) {
            leap = false;

            days--;
            gy += (int) (Math.floor(days / 365));
            days = days % 365;
        }

        int i2 = 0;
        while (days >= GREGORIAN_MONTH_DAYS[i2] + ((i2 == 1 && leap) ? 1 : 0)) {
            days -= GREGORIAN_MONTH_DAYS[i2] + ((i2 == 1 && leap) ? 1 : 0);
            i2++;
        }
        gm = i2;
        gd = days + 1;
        // Example: 1379, month 0, day 2. jy2 = 400 gives 146000 + 96 + 1 = 146097, and adding 1 +
        // 79 makes 146177. One 400-year block gives gy 2000 with 80 days left. Subtracting 31 for
        // January and 29 for leap February leaves 20, so the result is month 2, day 21.
        return new PersianDate(gy, gm, gd);
    }

    protected void recomputeFields() {

        // Calendar.MONTH is zero-based, which is the month form both conversion routines expect.
        PersianDate persianDate = gregorianToPersian(new PersianDate(get(Calendar.YEAR), get(Calendar.MONTH), get(Calendar.DATE)));
        year = persianDate.getYear();
        month = persianDate.getMonth();
        day = persianDate.getDay();
    }

    /**
     * @return get current day number
     */
    public int getDay() {
        return day;
    }

    /**
     * @return full date
     */
    public String getFullDate() {
        return getDayName() + "  " +
                day + "  " +
                getMonthName() + "  " +
                year;
    }

    /**
     * @return get current month number
     */
    public int getMonthNumber() {
        return month + 1;
    }

    /**
     * @return current month name
     */
    public String getMonthName() {
        return PersianNames.monthNames[month];
    }

    /**
     * @return short date without day and month name
     */
    public String getShortDate() {
        // The year is not padded beyond two digits, so a date gives text such as 1379/01/02.
        return padTwoDigits(year) + separator + padTwoDigits(getMonthNumber()) + separator + padTwoDigits(day);
    }


    /**
     * @return get current day name
     */
    public String getDayName() {
        // weekDayNames is indexed from Saturday at 0 through Thursday at 5; Friday reaches index 6
        // through the default branch.
        switch (get(Calendar.DAY_OF_WEEK)) {

            case Calendar.SUNDAY:
                return PersianNames.weekDayNames[1];
            case Calendar.MONDAY:
                return PersianNames.weekDayNames[2];
            case Calendar.TUESDAY:
                return PersianNames.weekDayNames[3];
            case Calendar.WEDNESDAY:
                return PersianNames.weekDayNames[4];
            case Calendar.THURSDAY:
                return PersianNames.weekDayNames[5];
            case Calendar.SATURDAY:
                return PersianNames.weekDayNames[0];
            default:
                return PersianNames.weekDayNames[6];
        }

    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public int getYear() {
        return year;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * month is one-based here and is shifted down by 1 before conversion.
     */
    public void setPersianDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        PersianDate gregorian = persianToGregorian(new PersianDate(year, month - 1, day));

        // Each set recomputes, so the day moves to 1 first: a current day past the end of the new
        // month would otherwise roll the date into the next month before the day is set.
        set(Calendar.DATE, 1);
        set(gregorian.getYear(), gregorian.getMonth(), gregorian.getDay());
    }


    /**
     * Each field change refreshes the Persian fields; the get calls inside recomputeFields make
     * the calendar recompute its Gregorian fields first.
     */
    @Override
    public void set(int field, int value) {
        super.set(field, value);
        recomputeFields();
    }

    @Override
    public void setTimeInMillis(long millis) {
        super.setTimeInMillis(millis);
        recomputeFields();
    }

    @Override
    public void setTimeZone(TimeZone value) {
        super.setTimeZone(value);
        recomputeFields();
    }

    @Override
    public String toString() {
        String calendarText = super.toString();
        // The last character of the superclass text, its closing bracket, is cut off so the
        // Persian short date can go inside the same brackets.
        return calendarText.substring(0, calendarText.length() - 1) + ",PersianDate=" + getShortDate() + "]";
    }

    /**
     * A plain year, month and day holder used in both directions; the month is zero-based in both
     * conversions.
     */
    static class PersianDate {
        private int year;
        private int month;
        private int day;

        PersianDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public int getDay() {
            return day;
        }

        public int getMonth() {
            return month;
        }

        public int getYear() {
            return year;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public void setYear(int year) {
            this.year = year;
        }

        @Override
        public String toString() {
            return getYear() + "/" + getMonth() + "/" + getDay();
        }
    }
}
