/*
 * Fuses accelerometer, magnetometer and gyroscope readings with the fsensor Kalman orientation
 * fusion, smooths the result with a median filter, and reports a heading at most once per
 * updatePeriod milliseconds. start needs all three sensors; if any one is missing, it returns
 * false before registering anything. Accelerometer and magnetic events only feed the fusion, while
 * gyroscope events produce new fused and filtered orientations. The throttled report runs after
 * every sensor event, so before the first gyroscope event it sends angles from the zero-filled
 * initial arrays.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

import com.kircherelectronics.fsensor.filter.averaging.MedianFilter
import com.ralranix.agri.operation.base.map.osmdroid.overlay.location.IOrientationProvider.OnOrientationChangedListener
import com.kircherelectronics.fsensor.filter.fusion.OrientationKalmanFusion

class KalmanOrientationProvider(context: Context) : IOrientationProvider, SensorEventListener {

    private val sensorManager: SensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var sensorAccelerometer: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    private var sensorMagnetic: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
    private var sensorGyroscope: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)

    private val orientationFusion: OrientationKalmanFusion = OrientationKalmanFusion()
    private val filter: MedianFilter = MedianFilter()

    // storage for acceleration and magnetic sensors
    private val acceleration = FloatArray(4)
    private val magnetic = FloatArray(3)
    private val rotation = FloatArray(3)
    private var fusedOrientation = FloatArray(3)
    private var filteredOrientation = FloatArray(3)
    private var onOrientationChangedListener: OnOrientationChangedListener? = null
    private var lastUpdate: Long = 0
    /**
     * Minimum gap in milliseconds between listener calls; it is public, so callers can change the
     * throttle.
     */
    var updatePeriod = 200L
    private var timeConstant = 0.4f

    init {
        // Sets the median filter's time constant to 0.4 before any sample reaches it.
        this.filter.setTimeConstant(timeConstant)
    }

    private fun setTimeConstant(timeConstant: Float) {
        this.timeConstant = timeConstant
        this.filter.setTimeConstant(timeConstant)
    }

    override fun start(listener: OnOrientationChangedListener?): Boolean {
        this.onOrientationChangedListener = listener
        var ret: Boolean

        // The listener is stored before the checks, so it stays set even when start returns false.
        if (sensorAccelerometer == null) {
            Log.w("DEBUG", "Sensor Accelerometer is NULL")
            return false
        }
        if (sensorMagnetic == null) {
            Log.w("DEBUG", "Sensor Magnetic is NULL")
            return false
        }
        if (sensorGyroscope == null) {
            Log.w("DEBUG", "Sensor Gyroscope is NULL")
            return false
        }

        // ret is overwritten on each registration, so the returned value reflects only the
        // gyroscope registration.
        ret = sensorManager.registerListener(this, sensorAccelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        Log.d("DEBUG", "acc register: $ret")
        ret = sensorManager.registerListener(this, sensorMagnetic, SensorManager.SENSOR_DELAY_NORMAL)
        Log.d("DEBUG", "mag register: $ret")
        ret = sensorManager.registerListener(this, sensorGyroscope, SensorManager.SENSOR_DELAY_NORMAL)
        Log.d("DEBUG", "agyo register: $ret")

        // Fusion starts after the listeners are registered; stop reverses both steps.
        orientationFusion.startFusion()
        return ret
    }

    override fun stop() {
        orientationFusion.stopFusion()
        sensorManager.unregisterListener(this, sensorAccelerometer)
        sensorManager.unregisterListener(this, sensorMagnetic)
        sensorManager.unregisterListener(this, sensorGyroscope)
    }

    override fun destroy() {
        // The sensors are set to null afterwards, so a later start returns false at the
        // accelerometer check.
        this.stop()
        sensorMagnetic = null
        sensorAccelerometer = null
        sensorGyroscope = null
    }

    override fun onSensorChanged(event: SensorEvent) {

        when (event.sensor.type) {
            Sensor.TYPE_ACCELEROMETER -> {
                // event.values must be no longer than the target array, or arraycopy throws.
                System.arraycopy(event.values, 0, acceleration, 0, event.values.size)
                orientationFusion.setAcceleration(acceleration)
            }

            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(event.values, 0, magnetic, 0, event.values.size)
                orientationFusion.setMagneticField(magnetic)
            }

            Sensor.TYPE_GYROSCOPE -> {
                System.arraycopy(event.values, 0, rotation, 0, event.values.size)
                // Only gyroscope events produce output: the fusion returns the new orientation
                // array, which is then median-smoothed.
                fusedOrientation = orientationFusion.filter(rotation)
                filteredOrientation = filter.filter(fusedOrientation)
            }
        }

        // lastUpdate starts at 0, so the first event after construction always reports.
        val sinceLastUpdate = System.currentTimeMillis() - lastUpdate
        if (sinceLastUpdate > updatePeriod) {
            // Element 0 of the fused orientation, converted from radians to degrees.
            val rawDirection = Math.toDegrees(fusedOrientation[0].toDouble()).toFloat()

            val filteredOrientationInDegree = Math.toDegrees(filteredOrientation[0].toDouble()).toFloat()

            // The sign is flipped and the result folded into [0, 360). For example, a filtered
            // -30° gives 30°, and a filtered 45° gives -45°, which the loop raises to 315°.
            var direction = -filteredOrientationInDegree
            // Fix non positive compass headings
            while (direction < 0) {
                direction += 360f
            }
            // The modulo handles values of 360 or more, for example a filtered angle of -360°
            // gives 360°, which becomes 0.
            direction %= 360f

            // The filtered angle is sent without the sign flip, and the folded heading is sent as
            // the third argument.
            onOrientationChangedListener?.onOrientationChangedListener(rawDirection, filteredOrientationInDegree, direction)

            // The timestamp is taken after the callback, so time spent in the listener counts
            // toward the next interval.
            lastUpdate = System.currentTimeMillis()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {


    }
}
