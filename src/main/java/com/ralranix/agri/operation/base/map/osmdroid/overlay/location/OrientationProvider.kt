/*
 * Heading source backed by the platform's deprecated TYPE_ORIENTATION sensor: each event's first
 * value is forwarded as the corrected angle, with the raw and filtered angles sent as 0. start
 * returns false when the sensor service or sensor is missing, or when registration fails. There is
 * no filtering or throttling, so updates arrive at the SENSOR_DELAY_UI rate.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class OrientationProvider(context: Context) : IOrientationProvider, SensorEventListener {

    private var onOrientationChangedListener: IOrientationProvider.OnOrientationChangedListener? = null


    private var mSensorManager: SensorManager? = null
    private var mAzimuth = 0f

    init {
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    }

    override fun start(listener: IOrientationProvider.OnOrientationChangedListener?): Boolean {
        onOrientationChangedListener = listener

        val orientationSensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)

        if (orientationSensor != null) {
            return mSensorManager?.registerListener(this, orientationSensor, SensorManager.SENSOR_DELAY_UI) ?: false
        }

        return false
    }

    override fun stop() {
        // The listener is cleared here, so a new start must pass it again before events are
        // forwarded.
        onOrientationChangedListener = null
        // Unregisters this listener from every sensor it was registered for.
        mSensorManager?.unregisterListener(this)
    }

    override fun destroy() {
        stop()
        onOrientationChangedListener = null
        // After the manager is set to null, start finds no sensor and returns false.
        mSensorManager = null
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Ignores null events, events from other sensor types, and events without values.
        if (event == null || event.sensor == null || event.sensor.type != Sensor.TYPE_ORIENTATION || event.values == null) {
            return
        }

        mAzimuth = event.values[0] // orientation contains azimuth, pitch and roll

        onOrientationChangedListener?.onOrientationChangedListener(0f, 0f, mAzimuth)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {


    }
}
