/* Small working replacement of the maker's date helpers, on java.util.Calendar. */
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    private static Calendar calendar(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal;
    }

    /** The day of the calendar's month, moved by months, at its start. */
    private static Date dayOf(Calendar cal, int addMonths, boolean lastDay) {
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, addMonths);
        if (lastDay) {
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return getDataFormat(cal.getTime(), true);
    }

    public static int getYear(Date date) {
        return calendar(date).get(Calendar.YEAR);
    }

    public static int getSeason(Date date) {
        return calendar(date).get(Calendar.MONTH) / 3 + 1;
    }

    public static int getMonth(Date date) {
        return calendar(date).get(Calendar.MONTH) + 1;
    }

    public static Date getFirstSeasonDate(Date date) {
        return dayOf(calendar(date), -(getMonth(date) - 1) % 3, false);
    }

    public static Date getLastSeasonDate(Date date) {
        return dayOf(calendar(date), 2 - (getMonth(date) - 1) % 3, true);
    }

    public static Date getFirstYearDate(Date date) {
        return dayOf(calendar(date), 1 - getMonth(date), false);
    }

    public static Date getLastYearDate(Date date) {
        return dayOf(calendar(date), 12 - getMonth(date), true);
    }

    public static Date getFirstDayOfMonth(Date date) {
        return dayOf(calendar(date), 0, false);
    }

    public static Date getMaxMonthDate(Date date) {
        return dayOf(calendar(date), 0, true);
    }

    public static Date getNextMonth(Date date, int months) {
        Calendar cal = calendar(date);
        cal.add(Calendar.MONTH, months);
        return cal.getTime();
    }

    public static Date getNextDay(Date date, int days) {
        Calendar cal = calendar(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    public static String formatString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    /** The start (00:00:00.000) or the end (23:59:59.000) of the date's day. */
    public static Date getDataFormat(Date date, boolean isStart) {
        Calendar cal = calendar(date);
        cal.set(Calendar.HOUR_OF_DAY, isStart ? 0 : 23);
        cal.set(Calendar.MINUTE, isStart ? 0 : 59);
        cal.set(Calendar.SECOND, isStart ? 0 : 59);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
