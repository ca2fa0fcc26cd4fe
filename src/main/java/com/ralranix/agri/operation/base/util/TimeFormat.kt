/*
 * Formats Unix timestamps as local date-time text, and durations in seconds as zero-padded clock
 * strings.
 */
package com.ralranix.agri.operation.base.util

import java.text.SimpleDateFormat
import java.util.Locale

object TimeFormat {

    private val dateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())

    /**
     * Scales seconds up to the milliseconds that the formatter expects.
     */
    fun formatTimestamp(unixTimestamp: Long): String {
        return dateFormat.format(unixTimestamp * 1000)
    }

    /**
     * Leading zero fields are dropped: with the default units, 3725 gives 01:02:05, 125 gives
     * 02:05 and 5 gives 05. Hours are not wrapped at 24.
     */
    fun formatSeconds(seconds: Long, hourUnit: String = ":", minuteUnit: String = ":", secondUnit: String = ""): String {
        var remain: Long = seconds
        val h = remain / 3600
        remain -= h * 3600
        val m = remain / 60
        remain -= m * 60
        val s = remain
        if (h > 0) {
            return "${h.toString().padStart(2, '0')}$hourUnit${m.toString().padStart(2, '0')}$minuteUnit${s.toString().padStart(2, '0')}$secondUnit"
        } else if (m > 0) {
            return "${m.toString().padStart(2, '0')}$minuteUnit${s.toString().padStart(2, '0')}$secondUnit"
        }
        return "${s.toString().padStart(2, '0')}$secondUnit"
    }
}
