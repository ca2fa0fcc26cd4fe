/*
 * Keeps the latest flight telemetry and the home and takeoff positions as plain mutable fields,
 * converting raw integer protocol values into scaled doubles. Two update overloads take
 * FCDataResult or FCDataResultV2, apply the identical mapping and stamp updateTime. A third takes
 * HomeInfoResult and stamps takeoffUpdateTime instead, so the two timestamps age independently.
 * Each overload returns at once on null and leaves every field untouched. Fields that no overload
 * writes keep whatever a caller assigns.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.operation.base.util.DataUpdateState
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResultV2
import com.ralranix.agri.operation.session.protocol.fc.model.HomeInfoResult
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class FCData {
    var absoluteHeight = 0.0
    var altitude = 0.0
    var fcRssi = 0
    var fixMode = 0
    var flightError: Int = 0
    var flightMode = 0
    var flightStatus = 0
    var flightTime = 0L
    var groundSpeed = 0.0
    var heading = 0.0
    var headingAccuracy = 0.0
    var height: Double = 0.0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var rcType = 0
    var rssi = 0

    var rtkDiffAge = 0
    var rtkRtcmStatus = 0
    var rtkSourceType = 0
    var rtkStationId = 0

    var homeLatitude: Double = 0.0
    var homeLongitude: Double = 0.0
    var homeAltitude: Double = 0.0
    var homeDistance: Double = 0.0

    var satelliteAccuracy = 0.0
    var satelliteNumber = 0
    var sensorState = 0L
    var sonarEnabledOption = false
    var sonarUsed = false
    var updateTime = 0L
    var tfMode = 0

    var verticalSpeed = 0.0

    var PTFLat = 0.0
    var PTFLng = 0.0
    var PTFIndex = 0
    var PTFStatus = 0

    var heightProtection: Boolean = false
    var heightProtectionUpdateStatue: DataUpdateState = DataUpdateState(2000L)

    var vibration = 0

    var output5UpdateState: DataUpdateState = DataUpdateState(1500L)

    val latLng: ILatLng
        get() = LatLng(latitude, longitude)
    var takeoffLatitude: Double = 0.0
    var takeoffLongitude: Double = 0.0
    var takeoffAltitude: Double = 0.0
    var takeoffUpdateTime = 0L
    var requestTime = 0L
    var altitudeUpdateTime = 0L

    fun update(data: FCDataResult?) {
        data ?: return
        rcType = data.RCType
        fixMode = data.FixMode
        rtkDiffAge = data.DiffAge
        // StationID packs two values: the low 15 bits become rtkStationId, and bit 15 sets
        // rtkSourceType to 1, otherwise 0. For example, 0x8005 gives id 5 with source type 1, and
        // 0x0005 gives id 5 with source type 0.
        rtkStationId = data.StationID and 0x7fff
        rtkSourceType = if (data.StationID and 0x8000 == 0x8000) 1 else 0

        satelliteNumber = data.SatelliteNumber
        satelliteAccuracy = data.SatelliteAccuracy
        sensorState = data.SensorState
        fcRssi = data.RCRSSI
        flightStatus = data.FlightStatus
        flightMode = data.FlightMode
        flightTime = data.FlightTime


        // Raw coordinates are scaled by 1e-7, so a raw latitude of 301234567 becomes 30.1234567.
        // Height values are scaled by 0.01, so raw 1250 gives 12.5, and heading is scaled by 0.1,
        // so raw 1805 gives 180.5.
        latitude = data.Latitude * 0.0000001
        longitude = data.Longitude * 0.0000001
        height = data.Height * 0.01
        absoluteHeight = data.AbsoluteHeight * 0.01
        sonarUsed = data.SonarEnabled == 1
        heading = data.Heading * 0.1
        groundSpeed = data.GroundSpeed * 0.01
        rtkDiffAge = data.DiffAge
        headingAccuracy = data.HeadingAccuracy * 0.1
        updateTime = System.currentTimeMillis()
    }

    /**
     * Mirrors the FCDataResult overload line for line, so a change to one mapping must be copied
     * to the other or the two packet kinds will give different values.
     */
    fun update(data: FCDataResultV2?) {
        data ?: return
        rcType = data.RCType
        fixMode = data.FixMode
        rtkDiffAge = data.DiffAge
        rtkStationId = data.StationID and 0x7fff
        rtkSourceType = if (data.StationID and 0x8000 == 0x8000) 1 else 0

        satelliteNumber = data.SatelliteNumber
        satelliteAccuracy = data.SatelliteAccuracy
        sensorState = data.SensorState
        fcRssi = data.RCRSSI
        flightStatus = data.FlightStatus
        flightMode = data.FlightMode
        flightTime = data.FlightTime


        latitude = data.Latitude * 0.0000001
        longitude = data.Longitude * 0.0000001
        height = data.Height * 0.01
        absoluteHeight = data.AbsoluteHeight * 0.01
        sonarUsed = data.SonarEnabled == 1
        heading = data.Heading * 0.1
        groundSpeed = data.GroundSpeed * 0.01
        rtkDiffAge = data.DiffAge
        headingAccuracy = data.HeadingAccuracy * 0.1
        updateTime = System.currentTimeMillis()
    }

    /**
     * Fills the takeoff and home positions. All five values, the takeoff altitude included, are
     * multiplied by 1e-7, and homeAltitude and homeDistance are left unchanged.
     */
    fun update(data: HomeInfoResult?) {
        data ?: return
        takeoffLatitude = data.TakeoffLatitude * 0.0000001
        takeoffLongitude = data.TakeoffLongitude * 0.0000001
        takeoffAltitude = data.TakeoffAltitude * 0.0000001
        homeLatitude = data.Latitude * 0.0000001
        homeLongitude = data.Longitude * 0.0000001
        takeoffUpdateTime = System.currentTimeMillis()
    }


}
