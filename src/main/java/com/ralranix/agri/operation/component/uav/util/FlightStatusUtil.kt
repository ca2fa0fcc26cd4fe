package com.ralranix.agri.operation.component.uav.util

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R

/**
 * Description: 飞行状态相关
 */
object FlightStatusUtil {
    /**
     * The raw code is appended in decimal, even though unknown codes are also shown in hex. For
     * example, 13 gives the unknown text with "d", followed by "(13)".
     */
    fun getString(status: Int): String {
        return getStatusString(status) + "(${status})"
    }

    fun getStatusString(status: Int): String {
        return when (status) {
            // Codes 0x00–0x0C map one-to-one onto the fc_flight_status_N strings. Resources are
            // looked up on each call.
            0x00 -> Res.getString(R.string.fc_flight_status_0)
            0x01 -> Res.getString(R.string.fc_flight_status_1)
            0x02 -> Res.getString(R.string.fc_flight_status_2)
            0x03 -> Res.getString(R.string.fc_flight_status_3)
            0x04 -> Res.getString(R.string.fc_flight_status_4)
            0x05 -> Res.getString(R.string.fc_flight_status_5)
            0x06 -> Res.getString(R.string.fc_flight_status_6)
            0x07 -> Res.getString(R.string.fc_flight_status_7)
            0x08 -> Res.getString(R.string.fc_flight_status_8)
            0x09 -> Res.getString(R.string.fc_flight_status_9)
            0x0A -> Res.getString(R.string.fc_flight_status_10)
            0x0B -> Res.getString(R.string.fc_flight_status_11)
            0x0C -> Res.getString(R.string.fc_flight_status_12)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }

}
