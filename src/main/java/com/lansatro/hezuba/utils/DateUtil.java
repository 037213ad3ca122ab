/*
 * Formats dates for display from Date objects, milliseconds, or Unix timestamps in seconds given
 * as numbers or strings. Most entry points build a Date and pass it either to formatMessageTime,
 * for a relative label, or to format, for a fixed pattern. format turns a null date into "", so a
 * string that is not a number ends up as an empty label.
 */
package com.lansatro.hezuba.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化工具类。服务器返回的时间是秒（Unix 时间戳的字符串）
 */
public class DateUtil {

    /**
     * One day in milliseconds (86,400,000), used to step back from midnight.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * 按格式格式化日期，例如 format(date, "yyyy-MM-dd")；date 为 null 时返回空串
     */
    public static String format(Date date, String pattern) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String getFormatTime(Date date, String pattern) {
        return format(date, pattern);
    }

    /**
     * 相对时间：今天 "HH:mm"，昨天 / 前天 加 "HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd"
     */
    public static String formatMessageTime(Date date) {
        if (date == null) return "";
        // Sets the calendar to midnight of the current day in the default time zone to get
        // todayStart. The year is read before setTime reuses the calendar for the input date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long todayStart = calendar.getTimeInMillis();
        int thisYear = calendar.get(Calendar.YEAR);
        calendar.setTime(date);
        if (date.getTime() >= todayStart) {
            return format(date, "HH:mm");
        } else if (date.getTime() >= todayStart - DAY_MILLIS) {
            return DateType.YESTERDAY.getLabel() + " " + format(date, "HH:mm");
        } else if (date.getTime() >= todayStart - 2 * DAY_MILLIS) {
            return DateType.BEFORE.getLabel() + " " + format(date, "HH:mm");
        } else if (calendar.get(Calendar.YEAR) == thisYear) {
            return format(date, "MM-dd HH:mm");
        }
        return format(date, "yyyy-MM-dd");
    }

    /**
     * 秒数字符串转日期，不是数字时返回 null
     */
    private static Date toDate(String seconds) {
        try {
            // Scales whole seconds to milliseconds, so "1500000000" becomes 1,500,000,000,000 ms.
            // A null, blank or non-numeric string throws, and the method returns null.
            return new Date(Long.parseLong(seconds.trim()) * 1000);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatTime(String seconds) {
        return formatMessageTime(toDate(seconds));
    }

    public static String formatTime(long seconds) {
        return getTime(seconds);
    }

    public static String formatPublishTime(String seconds) {
        return formatTime(seconds);
    }

    public static String getTime(long seconds) {
        // seconds is long, so the multiplication by 1000 is done in long arithmetic.
        return formatMessageTime(new Date(seconds * 1000));
    }

    public static String formatTimestamp(long seconds) {
        return getTime(seconds);
    }

    /**
     * Unlike the other numeric overloads, this one takes milliseconds.
     */
    public static String formatMillis(long millis) {
        return formatMessageTime(new Date(millis));
    }

    /**
     * 日期 "yyyy-MM-dd"
     */
    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static String formatDate(String seconds) {
        return formatDate(toDate(seconds));
    }

    public static String formatDate(long seconds) {
        return formatDate(new Date(seconds * 1000));
    }
}
