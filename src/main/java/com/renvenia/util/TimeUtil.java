package com.renvenia.util;

import android.text.format.DateUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date and time texts. Every long argument is epoch milliseconds (callers multiply server
 * seconds by 1000). The one-letter names are aliases the callers use.
 */
public class TimeUtil {

    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    public static String formatDate(Date date) {
        return formatDate(date.getTime());
    }

    public static String formatDateTime(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatDateTime(Date date) {
        return formatDateTime(date.getTime());
    }

    public static String formatTime(long millis) {
        return format("HH:mm", millis);
    }

    /** The milliseconds as a decimal string, e.g. seconds with "000" appended. */
    public static String formatTime(String millis) {
        return formatTime(Long.parseLong(millis));
    }

    public static String formatDetailTime(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", millis);
    }

    public static String formatMonthDay(Date date) {
        return format("MM-dd", date.getTime());
    }

    /** Day of month, two digits. */
    public static String getDayOfMonth(long millis) {
        return format("dd", millis);
    }

    /** Four-digit year. */
    public static String getYear(long millis) {
        return format("yyyy", millis);
    }

    public static String getWeekDay(long millis) {
        return format("EEEE", millis);
    }

    /** The seven day names from Monday to Sunday. */
    public static List<String> getWeekDayNames() {
        String[] names = new DateFormatSymbols().getWeekdays();
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < 7; i++) {
            result.add(names[(Calendar.MONDAY + i - 1) % 7 + 1]);
        }
        return result;
    }

    public static boolean isSameDay(long first, long second) {
        return formatDate(first).equals(formatDate(second));
    }

    /** Time of day for today, month and day this year, the full date before. */
    public static String formatMessageTime(long millis) {
        long now = System.currentTimeMillis();
        if (isSameDay(millis, now)) {
            return formatTime(millis);
        }
        if (getYear(millis).equals(getYear(now))) {
            return format("MM-dd HH:mm", millis);
        }
        return formatDateTime(millis);
    }

    /** A relative text such as "5 minutes ago" for the elapsed milliseconds. */
    public static String formatTimeAgo(long elapsedMillis) {
        long now = System.currentTimeMillis();
        return DateUtils.getRelativeTimeSpanString(now - elapsedMillis, now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
