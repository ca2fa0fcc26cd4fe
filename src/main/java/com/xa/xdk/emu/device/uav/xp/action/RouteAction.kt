/*
 * Flies the controller's stored route on a worker thread and keeps the task status and progress
 * flags in step. run records a takeoff point when needed, climbs to 2.5 and then to the first
 * waypoint's height, and flies to each waypoint in order at that waypoint's speed. When the last
 * waypoint has the go-home type, run then flies home and descends to 0. pause and resume only
 * switch between RUNNING and PAUSED, so a stopped or finished task keeps its status.
 */
package com.xa.xdk.emu.device.uav.xp.action

import com.xa.xdk.emu.device.uav.xp.model.WayPoint
import com.xa.xdk.emu.device.uav.xp.module.FCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.util.FlightMode
import com.xa.xdk.emu.device.uav.xp.util.FlightStatus
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.xa.xdk.emu.device.uav.xp.util.TaskStatus
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import java.util.Random

class RouteAction(val controller: FCModule) : BaseAction(), Runnable {
    var thread: Thread? = null
    val HZ = 10
    val mInterval = (1000 / HZ).toLong()
    val VSPEED = 2.0 //上升速度
    var random = Random(1232)

    override fun run() {
        isRunning = true
        isCompleted = false
        System.currentTimeMillis()
        val route = controller.route
        val provider = controller.getModule<GPSModule>(ModuleType.GPS)
        // A missing GPS module or an empty route clears isRunning and returns before any
        // controller state changes.
        val gps = provider ?: run { isRunning = false; return }
        if (route.waypoints.size == 0) {
            isRunning = false
            return
        }
        controller.flightTime = 0
        controller.flightMode = FlightMode.ROUTE
        controller.groundSpeed = 0.0
        var i = 0

        motion.interceptors = interceptors

        try {
            println("fs=" + controller.flightStatus)
            // Only at or below STOP is the takeoff point overwritten with the current GPS fix.
            // Otherwise the earlier takeoff point is kept for the go-home leg below.
            if (controller.flightStatus <= FlightStatus.STOP) {
                controller.flightStatus = FlightStatus.TAKEOFF
                controller.homeInfo.takeoffLatitude = gps.latitude
                controller.homeInfo.takeoffLongitude = gps.longitude
                controller.homeInfo.takeoffAltitude = gps.altitude
            }
            controller.task.taskStatus = TaskStatus.RUNNING
            motion.climbTo(controller, 2.5)

            motion.climbTo(controller, route.waypoints[0].height)

            val total = route.waypoints.size
            while (i < total) {
                controller.task.taskIndex = i
                val point = route.waypoints[i]
                // Each leg's heading is measured from the current GPS position, not from the
                // previous waypoint.
                val here = LatLng(gps.latitude, gps.longitude)
                var to = LatLng(point.latitude, point.longitude)

                var degrees = SphericalUtil.computeHeading(here, to)
                SphericalUtil.computeDistanceBetween(here, to)

                // computeHeading gives degrees in [-180, 180), so adding 180 gives a value in [0,
                // 360). For example, -90 becomes 90 and 45 becomes 225. Other head types leave the
                // heading unchanged.
                if (point.headType == WayPoint.HEAD_TYPE_FORWARD) controller.heading = degrees // face the next waypoint
                else if (point.headType == WayPoint.HEAD_TYPE_BACKWARD) controller.heading = degrees + 180 // face away from the next waypoint

                motion.flyTo(controller, to.latitude, to.longitude, point.speed)
                controller.task.taskStatus = TaskStatus.RUNNING
                i++
            }
            if (route.waypoints.size != 0) {
                // Only a last waypoint of go-home type adds the return leg. Home is the takeoff
                // point for flags 1 and 3 and the custom home point for any other flag.
                if (route.waypoints.last().type == WayPoint.TYPE_GOHOME) {
                    controller.task.taskStatus = TaskStatus.RTH
                    val homeInfo = controller.homeInfo

                    var lat: Double
                    var lng: Double
                    if (homeInfo.flag == 1 || homeInfo.flag == 3) {
                        println("GoHome: Go to TakeOff Point")
                        lat = homeInfo.takeoffLatitude
                        lng = homeInfo.takeoffLongitude
                        println(String.format("GoHome: %f, %f",lat, lng))
                    } else {
                        println("GoHome: Go to Custom Point")
                        lat = homeInfo.latitude
                        lng = homeInfo.longitude
                        println(String.format("GoHome: %f, %f",lat, lng))
                    }
                    motion.flyTo(controller, lat, lng, 8.0)
                    motion.climbTo(controller, 0.0)
                }
            }
            controller.groundSpeed = 0.0
            // taskIndex ends one past the last waypoint, for example 3 for a three-point route.
            controller.task.taskIndex = route.waypoints.size

            controller.task.taskStatus = TaskStatus.DONE
            controller.flightStatus = FlightStatus.STOP
            isCompleted = true
            isRunning = false
        } catch (e: Exception) {
            e.printStackTrace()
            isRunning = false
        }
    }


    override fun start() {
        super.start()
        thread = Thread(this).also {
            it.start()
        }
    }

    override fun stop() {
        super.stop()
        thread?.interrupt()
        // The task is marked STOPPED even if the run had already reached DONE.
        controller.task.taskStatus = TaskStatus.STOPPED;
    }

    override fun pause() {
        super.pause()
        if (controller.task.taskStatus == TaskStatus.RUNNING) {
            controller.task.taskStatus = TaskStatus.PAUSED
        }

    }

    override fun resume() {
        super.resume()
        if (controller.task.taskStatus == TaskStatus.PAUSED) {
            controller.task.taskStatus = TaskStatus.RUNNING
        }
    }
}
