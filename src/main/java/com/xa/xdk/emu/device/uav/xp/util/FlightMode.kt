/*
 * Integer codes for flight modes, from NONE (0) through ROUTE (5).
 */
package com.xa.xdk.emu.device.uav.xp.util

object FlightMode {
    const val NONE = 0
    const val STICK = 1
    const val ATTI = 2
    const val GPS = 3
    const val SAFE = 4
    const val ROUTE = 5
}
