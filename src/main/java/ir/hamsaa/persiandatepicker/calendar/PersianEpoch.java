/*
 * Static Persian calendar arithmetic built on a floored modulo that, unlike %, gives a
 * non-negative remainder for a positive divisor. That modulo drives the leap-year test and the
 * Julian day count.
 */
package ir.hamsaa.persiandatepicker.calendar;

public class PersianEpoch {

    /**
     * The result is truncated to long; for example floorMod(-1, 2820) is 2819.
     */
    public static long floorMod(double x, double y) {
        double r = x - (y * Math.floor(x / y));

        return (long) r;
    }

    public static boolean isLeapYear(int persianYear) {
        double r = floorMod(persianYear - 474L, 2820) + 474;

        return floorMod((r + 38) * 682, 2816) < 682;
    }

    public static long toJulianDay(long persianYear, int persianMonth, int persianDay) {
        double epbase = persianYear - 474;
        long r = floorMod(epbase, 2820) + 474;

        return (r - 1) * 365 + (long) Math.floor((r * 682 - 110) / 2816.0) + 1948320
                + (long) Math.floor(epbase / 2820) * 1029983
                + (persianMonth < 7 ? persianMonth * 31 : persianMonth * 30 + 6) + persianDay;
    }

}
