/*
 * Holds the latest spread-system status, written by updateV1 or updateV2, plus a nested snapshot
 * of the last reported exception. Both updates overwrite the shared fields and stamp updateTime.
 * updateV2 also sets the online, roller and disconnect fields, which updateV1 leaves at their
 * previous values.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadExceptionReuslt
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadStatusResultV1
import com.ralranix.agri.operation.session.protocol.fc.spread.v2.model.SpreadStatusResultV2
import com.ralranix.agri.operation.session.util.HexString

class SpreadSystemData {

    var systemStatus: Int = 0
    var mode: Int = 0
    var motorSpeedStatus: Int = 0
    var materielStatus: Int = 0
    var motorCurrentStatus: Int = 0
    var searchLightStatus: Int = 0
    var searchLightBrightness: Int = 0
    var indicatorColor: Int = 0
    var motorRPM: Int = 0
    var motorCurrent: Int = 0
    var fanStatus: Int = 0
    var updateTime: Long = 0L

    /**
     * Fixed at 8 entries; the update methods copy into it in place rather than replacing the
     * array.
     */
    var fanSpeeds = IntArray(8)

    var onlineStatus: Int = 0
    var rollerStatus: Int = 0
    var rollerNumber: Int = 0
    var disconnectTime: Long = 0

    var motorFlowUpdated: Boolean = false
    var motorFlowUpdatedTime: Long = 0

    var granuleIndexUpdatedTime: Long = 0

    /**
     * Flow bounds default to 8000 and 500; this class only stores them.
     */
    var motorFlowMax: Int = 8000
    var motorFlowMin: Int = 500
    var grooveDosage: Int = 0

    /**
     * Inside this class the name refers to the nested class below, not kotlin.Exception.
     */
    var exception = Exception()

    companion object {
        const val FAN_ERROR = 1
    }

    class Exception {
        /**
         * Overwrites every field and stamps the time, so the snapshot describes a single report;
         * the route guid comes from HexString.valueOf and is lowercased so it is stored in one
         * case.
         */
        fun update(fcID: String, result: SpreadExceptionReuslt) {
            this.fcID = fcID
            routeGuid = HexString.valueOf(result.CustomData, "")
            routeGuid = routeGuid.lowercase()
            motorStatus = result.MotorStatus
            fanStatus = result.FanStatus
            materielStatus = result.MaterielStatus
            wayPointIndex = result.WaypointIndex
            exceptionstatus = result.ExceptionStatus
            longitude = result.Longitude
            latitude = result.Latitude
            height = result.Height
            updateTime = System.currentTimeMillis()
        }

        var fcID: String? = null
        var updateTime: Long = 0L

        var routeGuid = ""

        var motorStatus: Int = 0
        var fanStatus: Int = 0
        var materielStatus: Int = 0
        var wayPointIndex: Int = 0
        var exceptionstatus: Int = 0
        var longitude: Int = 0
        var latitude: Int = 0
        var height: Int = 0

        override fun toString(): String {
            return "Exception(routeGuid='$routeGuid', MotorStatus=$motorStatus, FanStatus=$fanStatus, MaterielStatus=$materielStatus, WayPointIndex=$wayPointIndex, Exceptionstatus=$exceptionstatus, Longitude=$longitude, Latitude=$latitude, Height=$height, fcID=$fcID, updateTime=$updateTime)"
        }
    }

    /**
     * Only status 1 counts, so any other nonzero code reports no exception.
     */
    fun hasException(): Boolean {
        return systemStatus == 1
    }

    fun updateV1(statusV1: SpreadStatusResultV1) {
        mode = statusV1.mode
        systemStatus = statusV1.systemStatus
        motorSpeedStatus = statusV1.motorSpeedStatus
        materielStatus = statusV1.materielStatus
        motorCurrentStatus = statusV1.motorCurrentStatus
        searchLightStatus = statusV1.searchLightStatus
        searchLightBrightness = statusV1.searchLightBrightness
        indicatorColor = statusV1.indicatorColor
        motorRPM = statusV1.motorRPM
        motorCurrent = statusV1.motorCurrent
        // A result with 6 speeds skips the copy and keeps all 8 old values; one with 10 copies
        // only the first 8.
        if (statusV1.fanSpeeds.size >= this.fanSpeeds.size) {
            System.arraycopy(statusV1.fanSpeeds, 0, this.fanSpeeds, 0, this.fanSpeeds.size)
        }
        fanStatus = statusV1.fanStatus
        updateTime = System.currentTimeMillis()
    }

    fun updateV2(status: SpreadStatusResultV2) {
        mode = status.mode
        systemStatus = status.systemStatus
        motorSpeedStatus = status.motorSpeedStatus
        materielStatus = status.materielStatus
        motorCurrentStatus = status.motorCurrentStatus
        searchLightStatus = status.searchLightStatus
        searchLightBrightness = status.searchLightBrightness
        indicatorColor = status.indicatorColor
        motorRPM = status.motorRPM
        motorCurrent = status.motorCurrent
        // Same 8-entry copy rule as updateV1.
        if (status.fanSpeeds.size >= this.fanSpeeds.size) {
            System.arraycopy(status.fanSpeeds, 0, this.fanSpeeds, 0, this.fanSpeeds.size)
        }
        fanStatus = status.fanStatus
        onlineStatus = status.onlineStatus
        rollerNumber = status.rollerNumber
        rollerStatus = status.rollerStatus
        disconnectTime = status.disconnectTime
        updateTime = System.currentTimeMillis()
    }

    /**
     * One GranuleManager per data object, created at construction.
     */
    val granuleManager = GranuleManager()
    /**
     * Starts true; this class never changes it.
     */
    var isUpdateConfig: Boolean = true
}
