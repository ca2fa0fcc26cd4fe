/*
 * Formats timestamps given in seconds since the epoch as date and time strings in the default
 * locale and time zone. Each method multiplies by 1000 because the formatters work in
 * milliseconds.
 */
package com.ralranix.agri.operation.base.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    private static final SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd HH:mm", Locale.getDefault());
    private static final SimpleDateFormat longDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat dateOnlyFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
    private static final SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    public static TimeZone getUTCTimezone() {
        return TimeZone.getTimeZone("GMT");
    }

    public static String shortDate(long timestamp) {
        // Example: 60 seconds becomes 60000 ms. A seconds value large enough to overflow the long
        // multiplication gives a wrong date.
        return shortDateFormat.format(timestamp * 1000);
    }

    public static String shortTime(long timestamp) {
        return shortTimeFormat.format(timestamp * 1000);
    }

    public static String dateOnly(long timestamp) {
        return dateOnlyFormat.format(timestamp * 1000);
    }

    public static String toLongDateString(long timestamp) {
        return longDateFormat.format(new Date(timestamp * 1000));
    }
}
