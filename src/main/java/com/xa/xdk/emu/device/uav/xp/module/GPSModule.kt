/*
 * Emulates the GNSS module. The constructor loads a fixed position, base-station position and link
 * figures through initData. The status query (command 0x17) packs them, with the current GPS week
 * and time of week, into a reply. The public fields can be changed between requests to alter the
 * next reply, and gpsWeek and gpsITOW are recomputed on every query.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.operation.session.core.IEndPoint

class GPSModule(controller: ISuperXController) : BaseModule(controller) {

    var stationId = 0
    var rtcm = 7
    var diffage = 2
    var stationSource = 0
    var latitude = 0.0
    var longitude = 0.0
    var altitude = 0.0
    var station_longitude = 0.0
    var station_latitude = 0.0
    var station_altitude = 0.0
    var fixMode = 0
    var satellites = 0
    private var gpsWeek = 0
    private var gpsITOW = 0L
    var RF_RSSI = 0
    var Net_RSSI = 0
    var RF_Channel = 0
    var RF_RTCM = 0
    var NET_RTCM = 0
    var net_rtk_status = 0
    var device = 3
    var rtcm_mask = 3

    init {
        name = "gnss"
        modId = SuperXModule.defaultId(3)
        modType = ModuleType.GPS
        modSoftwareVersion = ModuleVersion.toLong("5.0.0.0")
        modHardwareVersion = ModuleVersion.toLong("6.0.0.0")

        // Called here so that a freshly built module already holds the position and link values
        // below before any request arrives.
        initData()
    }

    override fun initData() {
        println("ABC GPS模块初始化")
        stationId = 296
        diffage = 0
        Net_RSSI = 15
        fixMode = 6
        satellites = 26
        RF_RTCM = 13
        NET_RTCM = 10

        latitude = 18.6590585069487
        longitude = 109.132255911827
        altitude = 825.4

        station_latitude = 23.222
        station_longitude = 113.333
    }

    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        if (request.cmd == 0x17) {
            onGetStatus(request, endpoint)
        }
    }

    private fun onGetStatus(request: SuperXCommand, endpoint: IEndPoint) {
        val bc = BufferConverter(32)
        bc.putU16(stationId)
        bc.putU16(rtcm)
        // Station coordinates go out scaled by 10^7 and altitude by 100, then truncated to Int.
        // For example, 113.333 becomes 1133330000, which still fits in an Int.
        bc.putS32((station_longitude * 10000000L).toInt())
        bc.putS32((station_latitude * 10000000L).toInt())
        bc.putS32((station_altitude * 100L).toInt())
        bc.putU8(diffage)
        bc.putU8(RF_RSSI)
        bc.putU8(RF_Channel)
        bc.putU8(Net_RSSI)
        bc.putU8(RF_RTCM)
        bc.putU8(NET_RTCM)
        // Counts milliseconds since the GPS epoch from system time. The week is the number of
        // whole 604800000 ms weeks, and ITOW is the remainder, so two weeks plus 5000 ms gives
        // week 2 and ITOW 5000.
        val timeSinceGPSepochMillis = System.currentTimeMillis() - 315964800000L
        gpsWeek = (timeSinceGPSepochMillis / (1000L * 60L * 60L * 24L * 7L)).toInt()
        gpsITOW =
                timeSinceGPSepochMillis - gpsWeek * (1000L * 60L * 60L * 24L * 7L)

        bc.putU16(gpsWeek)
        bc.putU32(gpsITOW)
        bc.putU16(net_rtk_status)
        bc.putU8(device)
        bc.putU8(rtcm_mask)

        val data = bc.buffer()
        responseData(request, endpoint, data)
    }

}
