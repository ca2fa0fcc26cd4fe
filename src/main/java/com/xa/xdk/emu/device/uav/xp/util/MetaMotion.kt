/*
 * Simulates aircraft motion in fixed ticks. climbTo, turn and flyTo each run a loop that steps an
 * FCModule's height or heading, and its GPS module's position, by one tick's share of a per-second
 * rate. After each step the loop calls every Interceptor and then sleeps interval milliseconds, so
 * each call blocks until the target is reached. Other threads may set the volatile pause and stop
 * flags. A new instance starts stopped, so start must come first or every loop breaks at its first
 * check.
 */
package com.xa.xdk.emu.device.uav.xp.util

import com.xa.xdk.emu.device.uav.xp.module.FCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.ralranix.agri.common.utils.FloatFormat
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.util.SphericalUtil

import java.util.Random
import kotlin.math.abs
import kotlin.math.min

class MetaMotion {
	interface Interceptor {
		fun onInterceptor(interval: Long)
	}

	var interceptors = arrayListOf<Interceptor>()

	var interval = 100L

	val VSPEED = 1.0

	@Volatile
	private var isPaused = false
	@Volatile
	private var isStopped = true

	private val DEBUG = true

	/**
	 * The seed is fixed, so the height jitter sequence is the same on every run.
	 */
	private var random = Random(1232L)

	// Portion of a per-second value covered in one tick of `interval` milliseconds
	private fun slice(value: Double): Double {
		// Example: interval 100 gives 10 ticks per second, so VSPEED 1.0 moves 0.1 per tick and
		// slice(360.0) turns 36 degrees per tick.
		return value / (1000 / interval.toDouble())
	}

	fun Double.f(num: Int):String {
		return when(num) {
			0 -> FloatFormat.f0(this)
			1 -> FloatFormat.f1(this)
			2 -> FloatFormat.f2(this)
			3 -> FloatFormat.f3(this)
			7 -> FloatFormat.f7(this)
			else -> this.toString()
		}
	}

	fun Double.format(format: String) = String.format(format, this)

	fun climbTo(fc: FCModule, to:Double) {
		debug("Climb to ${to.f(2)}")
		val gps = fc.getModule(ModuleType.GPS) as GPSModule?
		if(gps != null) {
			val slice = slice(VSPEED)
			while (abs(fc.absoluteHeight - to) >= 0.2) {
				checkPause(fc)
				if (checkStopped()) break
				// Capping the step by the remaining gap keeps the last step from overshooting the
				// target height.
				val dis = min(abs(to - fc.absoluteHeight), slice)
				if(fc.absoluteHeight <= to) {
					fc.absoluteHeight = fc.absoluteHeight + dis
					gps.altitude = gps.altitude + dis
					fc.flightStatus = FlightStatus.CLIMB_UP
				} else {
					fc.absoluteHeight = fc.absoluteHeight - dis
					gps.altitude = gps.altitude - dis
					fc.flightStatus = FlightStatus.CLIMB_DOWN
				}
				// The reported height is absoluteHeight plus -0.1, 0 or +0.1, because nextInt(2)
				// yields 0 or 1 and the sign is random.
				fc.height = fc.absoluteHeight + (1.0 * ((if(random.nextBoolean()) 1 else -1) * random.nextInt(2)) * 0.1)
				debug("    Climbing ${fc.absoluteHeight.f(2)} -> ${to.f(2)}")
                onInterceptor()
				Thread.sleep(interval)
			}
			debug("Climb finished")
		}
	}

	fun turn(fc:FCModule, to: Double) {
		debug("Turn to ${to.f(2)}")
		val slice = slice(360.0)

		while(abs(to - fc.heading) > 0.1) {
			checkPause(fc);if(checkStopped()) break
			fc.flightStatus = FlightStatus.TURN
			// Steps toward to by at most one slice: at interval 100, going from 0 to 90 reads 36,
			// 72, then 90.
			if(fc.heading <= to) fc.heading = fc.heading + min(abs(fc.heading - to), slice) else fc.heading = fc.heading - min(abs(fc.heading - to), slice)
			debug("    Turning ${fc.heading.f(2)} -> ${to.f(2)}")
            onInterceptor()
			Thread.sleep(interval)
		}
		debug("Turn finished")
	}


	fun flyTo(fc:FCModule, toLat: Double, toLng: Double, speed: Double) {
		debug("Fly to ${toLat.f(7)}, ${toLng.f(7)}")
		val gps = fc.getModule(ModuleType.GPS) as GPSModule?
		if(gps != null) {
			val latLngFrom = LatLng(gps.latitude, gps.longitude)
			val latLngTo = LatLng(toLat, toLng)
			val heading = SphericalUtil.computeHeading(latLngFrom, latLngTo)

			turn(fc, heading)

			val slice = slice(speed)
			var distance = SphericalUtil.computeDistanceBetween(latLngFrom, latLngTo)
			while(distance >= 0.2) {
				checkPause(fc); if(checkStopped()) break

				// Inside the last slice it stops 0.05 short. For example, 0.3 left at slice 0.5
				// moves 0.25, which leaves under 0.2 and ends the loop.
				val dis = if(distance < slice) distance - 0.05 else slice
				val offsetLatLng = SphericalUtil.computeOffset(LatLng(gps.latitude, gps.longitude), dis, heading)

				gps.latitude = offsetLatLng.latitude
				gps.longitude = offsetLatLng.longitude

				latLngFrom.latitude = gps.latitude
				latLngFrom.longitude = gps.longitude

				distance = SphericalUtil.computeDistanceBetween(latLngFrom, latLngTo)
				debug("    Flying remain ${distance.f(2)}")
                onInterceptor()
				Thread.sleep(interval)
			}
			debug("Fly finished")
		}
	}

	private fun onInterceptor() {
		interceptors.forEach { it.onInterceptor(interval) }
	}

	fun checkPause(fc:FCModule) {
		// Blocks the motion loop, polling every 50 ms. stop also clears isPaused, so a paused loop
		// wakes up and then breaks on checkStopped.
		while(isPaused) {
			Thread.sleep(50)
			if(fc.flightStatus > FlightStatus.STOP)
				fc.flightStatus = FlightStatus.HOVER
		}
	}

	fun checkStopped() = isStopped
	fun isPaused() = isPaused

	fun pause() { isPaused = true }
	fun resume() { isPaused = false }

	fun start() {
		isStopped = false
		isPaused = false
	}

	fun stop() {
		isPaused = false
		isStopped = true
	}

	fun debug(text: String) {
		if(DEBUG) println("motion: $text")
	}
}
