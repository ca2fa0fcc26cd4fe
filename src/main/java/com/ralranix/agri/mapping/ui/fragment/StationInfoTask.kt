/*
 * Runs on the networkIO executor. It executes the station info Call synchronously, copies the
 * returned RTKStationInfo fields into a RemoteStationInfo, and writes that to the rover through
 * the listener's sessionTem and xrtkProtocol. Any failure is printed and swallowed, so nothing
 * reaches the UI or the switch.
 */
package com.ralranix.agri.mapping.ui.fragment

import com.ralranix.agri.mapping.rover.RoverDataLooper
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo
import com.ralranix.cloud.rtk.model.RTKStationInfo
import com.ralranix.cloud.rtk.model.RtkApiResult

import java.io.IOException

import retrofit2.Call

class StationInfoTask(val listener: RoverRtcmListener, val stationInfo: Call<*>) : Runnable {


    override fun run() {
        try {

            val body = stationInfo
                    .execute()
                    .body()
            // A null body or a body of another type makes these casts throw, and the outer catch
            // then ends the task.
            val data = (body as RtkApiResult<*>).data
            val remoteInfo = data as RTKStationInfo
            val stationInfo = RemoteStationInfo()
            stationInfo.Altitude = remoteInfo.altitude
            stationInfo.CoolectType = remoteInfo.coolect_type
            stationInfo.Latitude = remoteInfo.latitude
            stationInfo.Longitude = remoteInfo.longitude
            stationInfo.SatelliteNumber = remoteInfo.satellite_number
            stationInfo.SIM_Rssi = remoteInfo.sim_rssi
            stationInfo.SIM_State = remoteInfo.sim_state
            stationInfo.station_id = remoteInfo.station_id
            stationInfo.Voltage = remoteInfo.voltage
            try {
                val argument = listener.xrtkProtocol.setRemoteStationInfo(stationInfo)
                val session=listener.sessionTem
                // When sessionTem is null, the fetched info is discarded without a write.
                if (session!=null){
                    val execute = session
                            .call(argument)?.setTo(RoverDataLooper.endpoint)?.execute()
                    if (execute != null) {
                        val result = execute.result
                        // A result of false or null both log the rejection.
                        if (result != true) {
                            System.err.println("Rover rejected the remote station info write")
                        }
                    }
                }
            } catch (e2: IOException) {
                e2.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
