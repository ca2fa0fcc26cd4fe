package com.ralranix.agri.operation.component.uav.util

/**
 * Description: 飞行模式字符串化相关
 */
object FlightModeUtil {

    /**
     * Produces the name followed by the raw code, e.g. 3 gives "GPS(3)". Unmapped codes give
     * "N/A(7)".
     */
    fun getString(flightMode : Int) : String {
        return """${getStatusString(flightMode)}($flightMode)"""
    }

    fun getStatusString(status: Int): String {
        return when(status) {
            1 -> "STICK"
            2 -> "ATTI"
            3 -> "GPS"
            4 -> "SAFE"
            5 -> "ROUTE"
            else -> "N/A"
        }
    }

}
