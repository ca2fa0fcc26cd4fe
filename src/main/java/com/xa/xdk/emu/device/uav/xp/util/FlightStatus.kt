/*
 * Integer flight status codes; MetaMotion's pause turns any code above STOP into HOVER, so their
 * order matters.
 */
package com.xa.xdk.emu.device.uav.xp.util

object FlightStatus {
    const val UCONTROL = 0
    const val STOP = 1
    const val IDLE = 2
    const val TAKEOFF = 3
    const val LAND = 4
    const val CLIMB_DOWN = 5
    const val CLIMB_UP = 6
    const val TURN = 7
    const val ROUTE = 8
    const val HOVER =9
}
