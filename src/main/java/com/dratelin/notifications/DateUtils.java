/*
 * Date helpers that decide whether a notification may be shown again. They compare a stored date
 * with the current clock, either by calendar day or by fixed spans of 7, 30 or 60 days, and
 * convert between Date and a caller-supplied SimpleDateFormat. The String overloads of
 * moreThanOneMonth and moreThanOneWeek pass ParseException on to the caller.
 * moreThanTwoMonths(String) instead maps a parse failure to false, and stringToDate maps it to
 * null.
 */
package com.dratelin.notifications;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /**
     * A date is on the same day as another
     * if they both happened in the same year, month and day.
     */
    public static boolean isToday(Date date) {
        // Both calendars use the default time zone and locale, and the time of day is ignored, so
        // a date at 00:01 today and one at 23:59 today both match.
        Calendar today = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return today.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && today.get(Calendar.MONTH) == c.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean moreThanOneMonth(SimpleDateFormat formatter, String date) throws ParseException {
        Date fecha = formatter.parse(date);
        return moreThanOneMonth(fecha);
    }

    public static boolean moreThanOneMonth(Date fecha) {
        // A future date gives a negative difference and so false. A date exactly 30 days old gives
        // a difference equal to the threshold, which is also false, because the test is strictly
        // greater.
        long diffInMillis = System.currentTimeMillis() - fecha.getTime();
        long oneMonthInMillis = TimeUnit.DAYS.toMillis(30);
        return diffInMillis > oneMonthInMillis;
    }

    public static boolean moreThanOneWeek(SimpleDateFormat formatter, String date) throws ParseException {
        Date fecha = formatter.parse(date);
        return moreThanOneWeek(fecha);
    }

    public static boolean moreThanOneWeek(Date fecha) {
        long diffInMillis = System.currentTimeMillis() - fecha.getTime();
        // Seven days is 604,800,000 ms; the span is fixed and does not follow calendar weeks.
        long oneWeekInMillis = TimeUnit.DAYS.toMillis(7);
        return diffInMillis > oneWeekInMillis;
    }

    public static long now() {
        Date fecha = new Date();
        return fecha.getTime();
    }

    public static boolean moreThanTwoMonths(SimpleDateFormat formatter, String date) {
        boolean result = false;
        try {
            // Any parse failure counts as "not older than two months".
            result = moreThanTwoMonths(formatter.parse(date));
        } catch (ParseException e) {
            result = false;
        }
        return result;
    }

    public static boolean moreThanTwoMonths(Date fecha) {
        long diffInMillis = System.currentTimeMillis() - fecha.getTime();
        // Sixty fixed days, so two calendar months of 61 or 62 days are already past this
        // threshold a day or two early.
        long twoMonthsInMillis = TimeUnit.DAYS.toMillis(60);
        return diffInMillis > twoMonthsInMillis;
    }

    public static String todayStr(SimpleDateFormat formatter, Date today) {
        return formatter.format(today);
    }

    /**
     * Callers must null-check the result, because an unparsable string yields null rather than an
     * exception.
     */
    public static Date stringToDate(SimpleDateFormat formatter, String today) {
        Date date = null;
        try {
            date = formatter.parse(today);
        } catch (ParseException e) {
            date = null;
        }
        return date;
    }
}
