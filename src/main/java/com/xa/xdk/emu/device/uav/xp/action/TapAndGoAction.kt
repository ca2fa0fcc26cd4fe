package com.xa.xdk.emu.device.uav.xp.action

import com.xa.xdk.emu.device.uav.xp.module.FCModule
import com.xa.xdk.emu.device.uav.xp.util.FlightStatus

/**
 * Tap-and-go of the emulated drone: it climbs or descends to the target height, then flies to the
 * target point and hovers there.
 */
class TapAndGoAction(val controller: FCModule) : BaseAction(), Runnable {
    private var thread: Thread? = null

    var latitude = 0.0
    var longitude = 0.0
    var height = 0.0
    var speed = 0.0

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
        motion.interceptors = interceptors
        try {
            motion.climbTo(controller, height)
            motion.flyTo(controller, latitude, longitude, speed)
            controller.groundSpeed = 0.0
            if (!motion.checkStopped()) controller.flightStatus = FlightStatus.HOVER
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
