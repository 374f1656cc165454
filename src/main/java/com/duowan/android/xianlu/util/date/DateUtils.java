/*
 * Date helpers on java.util.Date that use the device's default time zone. Parsing and formatting
 * create a new SimpleDateFormat on each call, so no formatter is shared between threads.
 */
package com.duowan.android.xianlu.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * 文本为 null 或无法解析时返回 null
     */
    public static Date stringToDate(String str, String pattern) {
        if (str == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            // Both null input and unparseable text give null, so callers can't tell these cases
            // apart.
            return null;
        }
    }

    /**
     * date 为 null 时返回 null
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String dateToString(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    public static Date addDay(Date date, int days) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // Calendar rolls over month and year boundaries, so Jan 31 plus 1 day gives Feb 1.
        // Negative days go back.
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    public static Date addHour(Date date, int hours) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.HOUR_OF_DAY, hours);
        return c.getTime();
    }

    /**
     * end 与 start 相差的整天数 (不足一天的部分舍去)
     */
    public static long dayDiff(Date start, Date end) {
        // Counts whole 24-hour blocks, not calendar days: 23:00 to 01:00 the next day is 0, and 47
        // hours is 1. Division truncates toward zero, so an end 36 hours before the start gives
        // -1.
        return (end.getTime() - start.getTime()) / DAY_MILLIS;
    }

    /**
     * 当天的 00:00:00.000
     */
    public static Date getDateWithStartTime(Date date) {
        // Uses the default time zone, so the midnight returned is local midnight.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
