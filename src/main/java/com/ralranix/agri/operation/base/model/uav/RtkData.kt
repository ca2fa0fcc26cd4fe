/*
 * Mirrors the latest RTK status report. update copies a RTKStatusResult field by field, scales the
 * position to decimal units and records the local receive time. getGpsTimestamp builds a timestamp
 * from the stored GPS week and time of week.
 */
package com.ralranix.agri.operation.base.model.uav

import com.ralranix.agri.common.utils.GpsTimeUtil
import com.ralranix.agri.operation.session.protocol.fc.model.RTKStatusResult

class RtkData {

    var stationId: Int = 0
    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double = 0.0
    var RTCM: Int = 0
    var DiffAge: Int = 0
    var RfRSSI: Int = 0
    var RfChannel: Int = 0
    var Week: Int = 0
    var ITOW: Long = 0
    var NetRSSI: Int = 0
    var NetRTCM: Int = 0
    var RfRTCM: Int = 0
    var NetRTKStatus: Int = 0
    var Device: Int = 0
    var RTCMMask: Int = 0
    var XLinkModule: Int = 0
    /**
     * update never assigns this field, so it keeps whatever value outside code sets.
     */
    var remoteName: String = ""
    var CollectType: Int = 0
    var StationVoltage: Int = 0
    var Net3in1Status: Int = 0
    var updateTime: Long = 0

    fun update(data: RTKStatusResult?) {
        // A null report leaves every field unchanged, including updateTime.
        data ?: return
        // Only the low 15 bits are kept, so a raw id of 0x8005 becomes 5.
        this.stationId = data.StationID.toInt() and 0x7fff
        // The raw coordinates are fixed point at 1e-7, so 1234567890 becomes 123.456789.
        this.latitude = data.Latitude.toDouble() * 1e-7
        this.longitude = data.Longitude.toDouble() * 1e-7
        // The raw altitude is in hundredths, so 12345 becomes 123.45.
        this.altitude = data.Altitude.toDouble() * 0.01
        this.DiffAge = data.DiffAge
        this.RfRSSI = data.RF_RSSI
        this.RfChannel = data.RF_Channel
        this.RTCM = data.RTCM
        this.Week = data.Week
        this.ITOW = data.ITOW
        this.NetRSSI = data.Net_RSSI
        this.NetRTCM = data.NET_RTCM
        this.RfRTCM = data.RF_RTCM
        this.NetRTKStatus = data.NetRTKStatus
        this.Device = data.Device
        this.RTCMMask = data.RTKMask
        this.XLinkModule = data.XLink_Module
        this.CollectType = data.CollectType
        this.StationVoltage = data.StationVoltage
        this.Net3in1Status = data.Net3in1Status
        this.updateTime = System.currentTimeMillis()
    }

    /**
     * Week and ITOW are set only by update, so before the first update this computes from week 0
     * and time 0.
     */
    fun getGpsTimestamp() = GpsTimeUtil.getTimestamp(Week, ITOW) / 1000

    companion object {
        /**
         * Each value is a different power of two, so several can be combined and tested against
         * XLinkModule with a bitwise and.
         */
        const val XLINK_MOD_SIM1 = 2
        const val XLINK_MOD_SIM2 = 4
        const val XLINK_MOD_SIM3 = 8
    }

}
