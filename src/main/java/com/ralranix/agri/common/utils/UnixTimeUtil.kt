package com.ralranix.agri.common.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UnixTimeUtil {
    /** Now, in seconds. */
    @JvmStatic
    fun getNowTimestamp(): Long = System.currentTimeMillis() / 1000

    /** A time in seconds as a full local date and time. */
    @JvmStatic
    fun toLongDateString(seconds: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(seconds * 1000))
}
