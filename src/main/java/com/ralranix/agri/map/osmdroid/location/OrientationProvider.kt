/*
 * Registers for the rotation-vector sensor at UI rate in onStart and unregisters in onStop. Each
 * reading becomes a heading in degrees, which getOrientation returns. The map is asked to redraw
 * only when that heading changes.
 */
package com.ralranix.agri.map.osmdroid.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.ralranix.agri.map.core.IMap

/**
 * The phone's heading from its rotation-vector sensor, between onStart and onStop; each change
 * redraws the map.
 */
class OrientationProvider(private val map: IMap) : IOrientationProvider, SensorEventListener {
    private val sensorManager =
        map.view.context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private val rotation = FloatArray(9)
    private val angles = FloatArray(3)
    private var orientation = 0f

    override fun getOrientation(): Float = orientation

    override fun onStart() {
        // With no sensor service or no rotation-vector sensor, onStart does nothing, and the
        // heading keeps its last value (0 at first).
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) ?: return
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onStop() {
        sensorManager?.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        SensorManager.getOrientation(rotation, angles)
        // The azimuth comes in radians from -π to π. Adding 360 and taking modulo 360 maps it into
        // [0, 360): for example, -90° becomes 270°.
        val degrees = ((Math.toDegrees(angles[0].toDouble()) + 360) % 360).toFloat()
        if (degrees != orientation) {
            orientation = degrees
            map.invalidate()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }
}
