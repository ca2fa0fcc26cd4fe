/*
 * Formats second-based Unix times with one of the TIME_STYLE patterns, defaulting to STYLE3, and
 * @JvmOverloads gives Java callers a one-argument form.
 */
package com.ralranix.agri.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats Unix times given in seconds, in the device's time zone.
 */
object TimeFormatter {
    enum class TIME_STYLE(val pattern: String) {
        STYLE1("yyyy-MM-dd"),
        STYLE2("yyyy-MM-dd HH:mm"),
        STYLE3("yyyy-MM-dd HH:mm:ss"),
        STYLE4("yyyy/MM/dd"),
        STYLE5("yyyy/MM/dd HH:mm"),
        STYLE6("MM-dd HH:mm"),
        STYLE7("HH:mm:ss"),
    }

    /**
     * Each call builds its own SimpleDateFormat, so calls from different threads share no
     * formatter. Seconds are scaled by 1000, so 0 gives the epoch shown in local time.
     */
    @JvmStatic
    @JvmOverloads
    fun formatTime(seconds: Long, style: TIME_STYLE = TIME_STYLE.STYLE3): String =
        SimpleDateFormat(style.pattern, Locale.getDefault()).format(Date(seconds * 1000))
}
