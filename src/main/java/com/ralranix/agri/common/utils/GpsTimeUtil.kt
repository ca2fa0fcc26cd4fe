package com.ralranix.agri.common.utils

object GpsTimeUtil {
    /** 1980-01-06, the start of GPS time, in Unix milliseconds. */
    private const val GPS_EPOCH_MS = 315964800000L
    private const val WEEK_MS = 7 * 24 * 3600 * 1000L
    /** GPS time runs ahead of UTC by the leap seconds since 1980. */
    private const val LEAP_MS = 18000L

    /**
     * The UTC time in milliseconds of a GPS week and time of week (in ms).
     */
    @JvmStatic
    fun getTimestamp(week: Number, itow: Number): Long =
        GPS_EPOCH_MS + week.toLong() * WEEK_MS + itow.toLong() - LEAP_MS
}
