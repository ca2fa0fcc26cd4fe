/*
 * Takes off on a worker thread. When flightStatus is at or below STOP, run records the current GPS
 * fix as the takeoff point, climbs to 2.5 and then sets HOVER. If flightStatus is already above
 * STOP, or there is no GPS module, run returns before changing anything.
 */
package com.xa.xdk.emu.device.uav.xp.action

import com.xa.xdk.emu.device.uav.xp.module.FCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.util.FlightStatus
import com.xa.xdk.emu.device.uav.xp.util.ModuleType

class TakeOffAction(val controller: FCModule) : BaseAction(), Runnable {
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
        val provider = controller.getModule(ModuleType.GPS) as GPSModule?
        if (provider == null) return
        motion.interceptors = interceptors
        if (controller.flightStatus > FlightStatus.STOP) return
        if (controller.flightStatus <= FlightStatus.STOP) {
            controller.flightStatus = FlightStatus.TAKEOFF
            controller.homeInfo.takeoffLatitude = provider.latitude
            controller.homeInfo.takeoffLongitude = provider.longitude
            controller.homeInfo.takeoffAltitude = provider.altitude
        }
        try {
            controller.flightMode = 5
            controller.flightStatus = FlightStatus.TAKEOFF
            // climbTo returns only when the climb ends, so ground speed and the hover state are
            // set afterwards. An exception skips both.
            motion.climbTo(controller, 2.5)
            controller.groundSpeed = 0.0
            // Once the climb ends the drone hovers, unless another command stopped the climb.
            if (!motion.checkStopped()) controller.flightStatus = FlightStatus.HOVER
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
