/*
 * Drives a rover along the waypoints of the controller's task route on a background thread. start
 * resets the shared motion through the base class and then spawns a thread that executes run. For
 * each waypoint in order, run reads the GPS position, points the heading at the waypoint and hands
 * that leg to motion.driveTo, recording the current index. stop halts the motion and interrupts
 * the thread.
 */
package com.xa.xdk.emu.device.rover.action

import com.xa.xdk.emu.device.rover.module.MCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import java.util.Random

class RoverRouteAction(val controller: MCModule) : BaseRoverAction(), Runnable {
    var thread: Thread? = null
    var random: Random = Random(1232)

    override fun run() {
        isRunning = true
        isCompleted = false
        val module = controller
        val routeV2 = module.task.route
        // module 3 is the GPS module
        val gpsModule = module.getModule<GPSModule>(ModuleType.GPS) ?: run { isRunning = false; return }
        if (routeV2.waypoints.isEmpty()) {
            isRunning = false
            return
        }
        module.flightTime = 0
        module.flightMode = 5
        module.groundSpeed = 0.0
        module.task.taskStatus = 2
        try {
            val waypoints = routeV2.waypoints
            for (i in waypoints.indices) {
                val waypointV2 = waypoints[i]
                module.task.currentWpIndex = i

                // The start of each leg is re-read from the GPS module on every pass rather than
                // taken from the previous waypoint.
                val from = LatLng(gpsModule.latitude, gpsModule.longitude)
                val to = LatLng(waypointV2.Latitude, waypointV2.Longitude)

                module.heading = SphericalUtil.computeHeading(from, to)

                motion.driveTo(module, to.latitude, to.longitude, waypointV2.Speed)
            }
            module.groundSpeed = 0.0
            module.task.taskId = routeV2.waypoints.size
            module.task.taskStatus = 5
            module.flightStatus = 1
            isCompleted = true
            isRunning = false
        } catch (e: Exception) {
            e.printStackTrace()
            isRunning = false
        }
    }

    override fun start() {
        super.start()
        thread = Thread(this).also { it.start() }
    }

    override fun stop() {
        super.stop()
        thread?.interrupt()

    }

}
