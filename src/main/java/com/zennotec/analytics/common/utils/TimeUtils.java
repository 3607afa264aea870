/*
 * Formats epoch-millisecond times with a fixed locale and converts millisecond spans into seconds.
 */
package com.zennotec.analytics.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    public static final Locale SDK_LOCALE = Locale.CHINA;

    public static String formatTime(long time, String pattern) {
        // Creates a new formatter on each call because SimpleDateFormat is not thread-safe, so no
        // instance is shared.
        return new SimpleDateFormat(pattern, SDK_LOCALE).format(new Date(time));
    }

    /**
     * Seconds from startTime to endTime, both in milliseconds.
     */
    public static Float duration(long startTime, long endTime) {
        // Float division: a start of 1500 and an end of 4000 give 2.5, and an end before the start
        // gives a negative value.
        return (endTime - startTime) / 1000f;
    }
}
