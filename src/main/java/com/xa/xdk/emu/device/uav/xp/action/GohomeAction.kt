/*
 * Flies the drone home on a worker thread. run picks the return point from the controller's home
 * info, flies there at speed 8.0, descends to height 0, then zeroes ground speed and records a
 * stopped flight. start and stop add starting and interrupting that thread to the base motion
 * calls.
 */
package com.xa.xdk.emu.device.uav.xp.action

import com.xa.xdk.emu.device.uav.xp.module.FCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.util.FlightStatus
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.xa.xdk.emu.device.uav.xp.util.TaskStatus

class GohomeAction(val controller: FCModule) : BaseAction(), Runnable {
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
        // Without a GPS module the action returns before it changes any controller state.
        val provider = controller.getModule(ModuleType.GPS) as GPSModule?
        if (provider == null) return
        motion.interceptors = interceptors

        // The route task is marked stopped and the flight mode set to 4 before moving. After the
        // descent the mode becomes 5. An exception skips those final updates.
        controller.task.taskStatus = TaskStatus.STOPPED
        controller.flightMode = 4
        try {
            var lat: Double
            var lng: Double
            // home flags 1 and 3 return to the takeoff point
            if (controller.homeInfo.flag == 1 || controller.homeInfo.flag == 3) {
                lat = controller.homeInfo.takeoffLatitude
                lng = controller.homeInfo.takeoffLongitude
            } else {
                lat = controller.homeInfo.latitude
                lng = controller.homeInfo.longitude
            }
            motion.flyTo(controller, lat, lng, 8.0)
            motion.climbTo(controller, 0.0)
            controller.groundSpeed = 0.0
            controller.flightStatus = FlightStatus.STOP
            controller.flightMode = 5
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
