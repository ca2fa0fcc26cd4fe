/*
 * Converts the current clock and calendar days in the default time zone to Unix timestamps in
 * whole seconds, and formats such seconds as date or date-time strings. Each method multiplies or
 * divides by 1000 where it meets milliseconds.
 */
package com.ralranix.agri.operation.base.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.TimeZone

object UnixTime {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())
    private val longDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault())

    fun utcNow():Long{
        val calendar = GregorianCalendar(TimeZone.getTimeZone("GMT"))
        val time = calendar.timeInMillis
        return time/1000
    }

    fun isLater(unixTime:Long,second:Long):Boolean{
        val time = utcNow()
        // True once at least second seconds have passed since unixTime. A unixTime in the future
        // gives a negative difference.
        return (time-unixTime)>=second
    }

    fun getDate():Long{
        val calendar = GregorianCalendar()
        // Every time-of-day field is cleared, HOUR and HOUR_OF_DAY together with AM_PM, so the
        // recomputed time is local midnight of today.
        calendar.clear(Calendar.AM_PM)
        calendar.clear(Calendar.HOUR_OF_DAY)
        calendar.clear(Calendar.HOUR)
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MILLISECOND)
        return calendar.timeInMillis/1000
    }

    fun getDateOfYear():Long{
        val calendar = GregorianCalendar()
        return getDate(calendar.get(Calendar.YEAR),1,1)
    }

    fun getDate(year:Int,month:Int,day:Int):Long{
        // month is 1-based here, so month 1 maps to Calendar month 0. A calendar built from a date
        // already starts at midnight.
        val calendar = GregorianCalendar(year,month-1,day)
        calendar.clear(Calendar.AM_PM)
        calendar.clear(Calendar.HOUR_OF_DAY)
        calendar.clear(Calendar.HOUR)
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MILLISECOND)
        return calendar.timeInMillis/1000
    }

    fun getDateString(unixTimestamp:Long):String{
        // format takes a Number as epoch milliseconds, so the seconds are multiplied by 1000
        // first.
        return dateFormat.format(unixTimestamp*1000)
    }

    fun toLongDateString(unixTime:Long):String{
        return longDateFormat.format(Date(unixTime*1000))
    }


}
