/*
 * Converts between user-picked date-times, formatted strings and epoch timestamps, using the
 * yyyy-MM-dd HH:mm pattern in the default locale. showTimePickerDialog chains two dialogs: a date
 * picker, then, once a date is set, a 24-hour time picker. Both write into one Calendar, which is
 * formatted and passed to the listener. parseTime and formatTime are the reverse conversions and
 * report failure as -1 and an empty string.
 */
package com.ralranix.agri.operation.base.util

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TimePicker

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

object CalendarUtil {

    const val YYYY_MM_DD_HH_MM = "yyyy-MM-dd HH:mm"

    fun showTimePickerDialog(context: Context, listener: OnTimeSelectListener?) {
        val c = Calendar.getInstance()

        DatePickerDialog(
            context,
            object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(datePicker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    // This fresh Calendar keeps the current seconds and milliseconds; only the
                    // date, hour and minute are overwritten.
                    val c = Calendar.getInstance()
                    c[Calendar.YEAR] = year
                    c[Calendar.MONTH] = month
                    c[Calendar.DAY_OF_MONTH] = dayOfMonth

                    TimePickerDialog(context, object : TimePickerDialog.OnTimeSetListener {
                        override fun onTimeSet(timePicker: TimePicker?, hourOfDay: Int, minute: Int) {
                            c.set(Calendar.HOUR_OF_DAY, hourOfDay)
                            c.set(Calendar.MINUTE, minute)
                            val sdf = SimpleDateFormat(
                                YYYY_MM_DD_HH_MM,
                                Locale.getDefault()
                            )
                            val selectTime = sdf.format(c.time)
                            // The listener is called only from the time picker's callback, so it
                            // fires once for each completed date-then-time selection.
                            listener?.onTimeSet(selectTime, c)
                        }
                    }
                        , c[Calendar.HOUR_OF_DAY]
                        , c[Calendar.MINUTE]
                        , true).show()
                }
            }, c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]
        ).show()
    }

    interface OnTimeSelectListener {
        fun onTimeSet(time: String, calendar: Calendar)
    }

    /**
     * yyyy-MM-dd HH:mm to timeStamp
     */
    fun parseTime(time: String): Long {
        val sdf = SimpleDateFormat(YYYY_MM_DD_HH_MM, Locale.getDefault())
        val date = try {
            sdf.parse(time)
        } catch (e: Exception) {
            null
        }
        // Unparseable input yields -1 rather than an exception.
        return date?.time ?: -1
    }

    fun formatTime(time: Long, pattern: String = YYYY_MM_DD_HH_MM): String {
        // Zero or negative times give an empty string.
        if(time<=0) return ""
        // Values above 1e13 are divided by 10, so 16000000000000 becomes 1600000000000 and is then
        // treated as milliseconds.
        val t = if (time > 1e13) time / 10 else time
        val sdf = SimpleDateFormat(pattern, Locale.getDefault())
        // Lengths other than 10 digits, such as 9 or 11, are formatted unchanged as milliseconds.
        return try {
            // 10 位时间戳按秒处理，转换为毫秒
            sdf.format(if (t.toString().length == 10) t * 1000 else t)
        } catch (e: Exception) {
            ""
        }
    }
}
