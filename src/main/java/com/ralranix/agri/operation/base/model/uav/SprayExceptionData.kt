/*
 * Records one spray exception report from a flight controller. update copies the report into this
 * object and converts the optional CustomData into a lowercase hex route GUID. It then records the
 * local time.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayExceptionDataReuslt
import com.ralranix.agri.operation.session.util.HexString

class SprayExceptionData {
    var routeGuid: String = ""
    var fcID: String? = null
    var pumpStatus: ByteArray = ByteArray(4)
    var atomizerStatus: ByteArray = ByteArray(4)
    var systemStatus: Short = 0
    var waypointIndex: Int = 0
    var longitude: Int = 0
    var latitude: Int = 0
    var height: Int = 0
    var updateTime: Long = 0

    fun update(fcID: String, result: SprayExceptionDataReuslt) {
        this.fcID = fcID
        // When CustomData is null, routeGuid keeps its previous value, which is empty until the
        // first report that carries it.
        if (result.CustomData != null) {
            routeGuid = HexString.valueOf(result.CustomData, "").lowercase()
        }
        // Copies exactly four bytes into this object's own arrays, so later changes to the
        // result's arrays do not show here. A source array shorter than four throws
        // IndexOutOfBoundsException.
        System.arraycopy(result.PumpStatus, 0, pumpStatus, 0, pumpStatus.size)
        System.arraycopy(result.AtomizerStatus, 0, atomizerStatus, 0, atomizerStatus.size)
        this.systemStatus = result.SystemStatus
        this.waypointIndex = result.WaypointIndex
        this.longitude = result.Longitude
        this.latitude = result.Latitude
        this.height = result.Height
        updateTime = System.currentTimeMillis()
    }

    /**
     * contentToString prints the status bytes themselves rather than the array identities.
     */
    override fun toString(): String {
        return "SprayExceptionData(routeGuid='$routeGuid', fcID=$fcID, pumpStatus=${pumpStatus.contentToString()}, atomizerStatus=${atomizerStatus.contentToString()}, systemStatus=$systemStatus, waypointIndex=$waypointIndex, longitude=$longitude, latitude=$latitude, height=$height, updateTime=$updateTime)"
    }
}
