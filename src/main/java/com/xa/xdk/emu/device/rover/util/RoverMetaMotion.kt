/*
 * Moves a rover's heading and GPS position toward a target in fixed time steps, blocking the
 * calling thread. turn and driveTo loop once per interval: they wait out a pause, quit once
 * stopped, update the module, call every interceptor and then sleep. The object starts stopped, so
 * start must come first or a move ends on its first pass.
 */
package com.xa.xdk.emu.device.rover.util

import com.xa.xdk.emu.device.rover.module.MCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil
import java.util.Random

class RoverMetaMotion {

    @Volatile
    private var isPaused = false

    /**
     * Polls every 50 ms until resumed, and while waiting replaces any flightStatus above 1 with 9.
     */
    fun checkPause(fc: MCModule) {
        while (isPaused) {
            Thread.sleep(50)
            if (fc.flightStatus>1) {
                fc.flightStatus = 9
            }
        }
    }

    private var random = Random(1232)

    @Volatile
    private var isStopped = true
    fun checkStopped(): Boolean {
        return isStopped
    }

    fun isPaused(): Boolean {
        return isPaused
    }

    var interceptors = ArrayList<Interceptor>()

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun start() {
        isStopped = false
    }

    fun stop() {
        isStopped = true
    }

    var interval = 100L

    private fun onInterceptor() {
        interceptors.forEach {
            it.onInterceptor(interval)
        }
    }

    fun turn(fc: MCModule, heading: Double) {
        // This is the turn rate per step. With interval 100, slice(360.0) gives 36 degrees, so a
        // turn from 0 to 90 goes 36, 72, then 90, because the last step is capped by the remaining
        // gap.
        val velocity = slice(360.0)

        while (Math.abs(heading - fc.heading) > 0.1) {

            checkPause(fc)

            if (this.checkStopped()) break

            fc.flightStatus = 7

            if (fc.heading <= heading) {
                fc.heading += Math.min(Math.abs(fc.heading - heading), velocity)
            } else {
                fc.heading -= Math.min(Math.abs(fc.heading - heading), velocity)
            }
            onInterceptor()
            Thread.sleep(interval)
        }
    }

    // Portion of a per-second value that applies to one interval step
    private fun slice(value: Double): Double {
        return value / (1000.0 / interval)
    }

    fun driveTo(fc: MCModule, lat: Double, lng: Double, speed: Double) {

        val gpsModule = fc.getModule(ModuleType.GPS) as GPSModule? ?: return

        val current = LatLng(gpsModule.latitude, gpsModule.longitude)
        val target = LatLng(lat, lng)

        val heading = SphericalUtil.computeHeading(current, target)

        turn(fc, heading)

        // Metres per step, fixed for this move; changing interval mid-move alters only the sleep,
        // not the step length.
        val velocity = slice(speed)

        var distance = SphericalUtil.computeDistanceBetween(current, target)

        while (distance >= 0.2) {
            checkPause(fc)

            if (this.checkStopped()) break

            // Near the end the step falls 0.05 m short. At 5 m/s and interval 100 the steps are
            // 0.5 m; with 0.3 m left the move is 0.25 m, which leaves about 0.05 m, under the 0.2
            // m exit.
            val dis = if (distance < velocity) distance - 0.05 else velocity

            val p = SphericalUtil.computeOffset(LatLng(gpsModule.latitude, gpsModule.longitude), dis, heading)

            gpsModule.let {
                it.latitude = p.latitude
                it.longitude = p.longitude
            }

            current.latitude = gpsModule.latitude
            current.longitude = gpsModule.longitude

            distance = SphericalUtil.computeDistanceBetween(current, target)

            onInterceptor()
            Thread.sleep(interval)
        }
    }

    interface Interceptor {
        fun onInterceptor(interval: Long)
    }
}
