/*
 * Turns flight-status codes into localized text through Res string resources, either alone or with
 * the raw code appended; both entry points share one lookup, so adding a status means adding one
 * branch.
 */
package com.ralranix.agri.operation.component.uav.util

import com.xa.xdk.common.Res
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.FlightStatus

/**
 * Description: 飞行状态相关
 */
object FlightStatusUtil {
    fun getString(status: Int): String {
        // Appends the decimal code in parentheses, while unknown codes already carry it in hex
        // inside the message.
        return getStatusString(status) + "(${status})"
    }

    fun getStatusString(status: Int): String {
        // Unmatched codes use a generic unknown message formatted with the lowercase hex value,
        // e.g. 26 gives 1a.
        return when (status) {
            FlightStatus.RC -> Res.getString(R.string.fc_flight_status_0)
            FlightStatus.STOP -> Res.getString(R.string.fc_flight_status_1)
            FlightStatus.IDLE -> Res.getString(R.string.fc_flight_status_2)
            FlightStatus.TAKEOFF -> Res.getString(R.string.fc_flight_status_3)
            FlightStatus.LANDING -> Res.getString(R.string.fc_flight_status_4)
            FlightStatus.CLIMB_DOWN -> Res.getString(R.string.fc_flight_status_5)
            FlightStatus.CLIMB_UP -> Res.getString(R.string.fc_flight_status_6)
            FlightStatus.TURN -> Res.getString(R.string.fc_flight_status_7)
            FlightStatus.ROUTE -> Res.getString(R.string.fc_flight_status_8)
            FlightStatus.HOVER -> Res.getString(R.string.fc_flight_status_9)
            FlightStatus.SPIRAL -> Res.getString(R.string.fc_flight_status_10)
            FlightStatus.TRACK_IN -> Res.getString(R.string.fc_flight_status_11)
            FlightStatus.TRACK_OUT -> Res.getString(R.string.fc_flight_status_12)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }

}
