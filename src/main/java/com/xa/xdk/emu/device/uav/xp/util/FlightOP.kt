/*
 * Integer command codes for flight operations; codes 4 and 5 are not assigned here.
 */
package com.xa.xdk.emu.device.uav.xp.util

object FlightOP {
    const val CMD_IDLE  = 0
    const val CMD_TAKEOFF = 1
    const val CMD_LAND = 2
    const val CMD_GOHOME = 3
    const val CMD_HOVER = 6
    const val CMD_START = 7
    const val CMD_RESUME = 8
}
