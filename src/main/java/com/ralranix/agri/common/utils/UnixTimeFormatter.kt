/*
 * Turns Unix timestamps in seconds into strings whose detail grows with distance from now: only
 * the time for today, month and day for earlier this year, and the full date otherwise. The
 * start-of-today and start-of-year limits are rebuilt from the device's current local time on
 * every call. The three formatters are shared by all callers of this object.
 */
package com.ralranix.agri.common.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale

object UnixTimeFormatter {

    private val todayDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    private val thisYearDateFormat = SimpleDateFormat("MM/dd HH:mm", Locale.getDefault())
    private val otherDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())

    /**
     * Start of the current local year in seconds: month cleared so it falls back to January, day
     * set to 1, clock fields zeroed; leftover milliseconds are dropped by the division.
     */
    fun getThisYear(): Long {
        val thisYear = GregorianCalendar()
        thisYear.clear(Calendar.MONTH);
        thisYear.clear(Calendar.DAY_OF_MONTH);
        thisYear[GregorianCalendar.DAY_OF_MONTH] = 1
        thisYear[GregorianCalendar.HOUR] = 0
        thisYear[GregorianCalendar.HOUR_OF_DAY] = 0
        thisYear[GregorianCalendar.MINUTE] = 0
        thisYear[GregorianCalendar.SECOND] = 0
        return thisYear.timeInMillis / 1000
    }

    /**
     * Local midnight of the current day, in seconds; milliseconds are truncated by the division.
     */
    fun getToday(): Long {
        val today = GregorianCalendar()
        today[GregorianCalendar.HOUR] = 0
        today[GregorianCalendar.HOUR_OF_DAY] = 0
        today[GregorianCalendar.MINUTE] = 0
        today[GregorianCalendar.SECOND] = 0
        return today.timeInMillis / 1000
    }

    fun isToday(unixTime: Long): Boolean {
        val today = getToday()
        // Half-open window of 86400 seconds: if midnight is 1000, then 1000 through 87399 count as
        // today and 87400 does not.
        return unixTime >= today && unixTime < 86400 + today
    }

    fun toLongString(unixTime: Long): String {
        return otherDateFormat.format(Date(unixTime * 1000))
    }

    /**
     * Order matters: a time from today also passes the start-of-year test, so today must be
     * checked first to get the short form.
     */
    fun toString(unixTime: Long): String {
        if (isToday(unixTime)) {
            return todayDateFormat.format(Date(unixTime * 1000))
        } else if (unixTime >= getThisYear()) {
            return thisYearDateFormat.format(Date(unixTime * 1000))
        }
        return otherDateFormat.format(Date(unixTime * 1000))
    }
}
