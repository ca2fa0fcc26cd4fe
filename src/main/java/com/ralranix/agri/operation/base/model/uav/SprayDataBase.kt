/*
 * Plain state holder for a spray module. It has no logic of its own, so subclasses or other code
 * fill and read its fields. Per-unit readings sit in arrays with eight pump and eight atomizer
 * slots. Factors and calibration times have four slots each.
 */
package com.ralranix.agri.operation.base.model.uav

open class SprayDataBase {

    var moduleId: String? = null
    var moduleStatus: Int = 0
    var firmwareVersion: Long = 0
    var hardwareVersion: Long = 0
    var pumpFlow: Int = 0
    var pumpRate: Int = 0
    var flowmeterFlow: Int = 0
    var flowmeterRate: Int = 0
    var capacity: Int = 0
    var searchLightBrightness: Int = 0
    var indicatorColor: Int = 0
    var systemMode: Int = 0
    var systemStatus: Int = 0
    var exceptionStatus: Int = 0
    var flowMeterStatus: Int = 0
    var containerStatus: Int = 0
    var indicatorStatus: Int = 0
    var temperature: Int = 0
    var pressure: Int = 0
    var humidity: Int = 0
    var updateTime: Long = 0
    /**
     * The arrays are vars, so the eight-slot size is only their starting length.
     */
    var pumpSpeed = IntArray(8)
    var atomizerSpeed = IntArray(8)
    var pumpCurrent = IntArray(8)
    var atomizerCurrent = IntArray(8)
    var pumpStatus = IntArray(8)
    var atomizerStatus = IntArray(8)
    var factor = FloatArray(4)
    var calibrationTimestamps = LongArray(4)
    var calibrationExpirationTime = LongArray(4)
    var defaultFactor = 0f
    /**
     * Starts false, and nothing in this class sets or clears it.
     */
    var configUpdated = false

    companion object {
        const val CONTAINER_NONE = 0x02
    }
}
