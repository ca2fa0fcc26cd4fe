/*
 * Maps flight-mode codes to fixed, untranslated labels; getString appends the raw code in
 * parentheses, so a code matching no listed mode reads as N/A followed by that code.
 */
package com.ralranix.agri.operation.component.uav.util

import com.ralranix.agri.operation.base.constant.FlightMode

/**
 * Description: 飞行模式字符串化相关
 */
object FlightModeUtil {

    fun getString(flightMode : Int) : String {
        return """${getStatusString(flightMode)}($flightMode)"""
    }

    fun getStatusString(status: Int): String {
        return when(status) {
            FlightMode.STICK -> "STICK"
            FlightMode.ATTI -> "ATTI"
            FlightMode.GPS -> "GPS"
            FlightMode.SAFE -> "SAFE"
            FlightMode.ROUTE -> "ROUTE"
            else -> "N/A"
        }
    }

}
