/*
 * Lands the drone where it is, on its own thread. run zeroes ground speed, sets a descent speed of
 * 1.0 and lets the motion descend to height 0 before marking the flight stopped.
 */
package com.xa.xdk.emu.device.uav.xp.action

import com.xa.xdk.emu.device.uav.xp.module.FCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.util.FlightStatus
import com.xa.xdk.emu.device.uav.xp.util.ModuleType

class LandingAction(val controller: FCModule) : BaseAction(), Runnable {
    private var thread: Thread? = null


    override fun start() {
        super.start()
        thread = Thread(this).also {
            it.start()
        }
    }

    override fun stop() {
        super.stop()
        thread?.interrupt()
    }

    override fun run() {
        // With no GPS module, nothing changes, not even the flight mode.
        val provider = controller.getModule(ModuleType.GPS) as GPSModule?
        if (provider == null) return
        motion.interceptors = interceptors
        try {
            controller.flightMode = 5
            controller.groundSpeed = 0.0
            controller.downSpeed = 1.0
            // flightStatus becomes STOP only if climbTo returns normally. An exception leaves the
            // earlier status.
            motion.climbTo(controller, 0.0)
            controller.flightStatus = FlightStatus.STOP
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
