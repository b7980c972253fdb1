/*
 * Converts between text and millisecond times with a shared default-locale formatter. Each use
 * locks the format object because SimpleDateFormat is not thread-safe.
 */
package com.lordevan.app.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public final class TimeUtils {

    public static final DateFormat DEFAULT_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * 解析 "yyyy-MM-dd HH:mm:ss" (也接受不补零的 "2024-3-5 7:00:00"), 失败返回 -1
     */
    public static long string2Millis(String time) {
        try {
            synchronized (DEFAULT_FORMAT) {
                return DEFAULT_FORMAT.parse(time).getTime();
            }
        } catch (Exception e) {
            // A null or unparseable string gives -1 instead of an exception.
            return -1;
        }
    }

    public static String date2String(Date date, DateFormat format) {
        // Locking on the given format lets callers share DEFAULT_FORMAT with string2Millis without
        // mixing up the formatter's state.
        synchronized (format) {
            return format.format(date);
        }
    }
}
