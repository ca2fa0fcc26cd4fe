/*
 * Runs a background polling loop that keeps querying an RTK rover device over a session and copies
 * each reply into the shared RTKStatus held by DeviceDataRepo. start() launches a SimpleTask whose
 * loop walks eight throttled steps separated by 100 ms sleeps, until stop() clears the flag or the
 * session closes. The companion functions build each call with the given retry count and the USB
 * endpoint, then mirror the reply's fields into rtkStatus. Most of them also raise or lower a
 * connection score by 5 on success or failure. updateStationConfig also writes corrected port
 * settings back to the device.
 */
package com.ralranix.agri.mapping.rover

import android.util.Log
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.SimpleTask
import com.ralranix.agri.mapping.rover.model.DeviceDataRepo
import com.ralranix.agri.mapping.rover.model.RTKStatus
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit

/**
 * Holds the loop state for one session. The request helpers live in the companion, so they can
 * also be called directly with any session.
 */
class RoverDataLooper(internal val session: ISession) {
    /**
     * Read at the top of each pass and after every step; stop() clears it so the loop can leave
     * between steps.
     */
    internal var started = false
    /**
     * Kept so stop() can cancel the task that start() launched.
     */
    private var task: SimpleTask<Int,Unit>? = null
    /**
     * Shared by all eight steps. Each step id keeps its own last-run time, and an unseen id counts
     * as 0, so every step fires on the first pass.
     */
    internal val updateTime = UpdateTimeChecker()

    fun start() {
        // Set before the task starts so the loop condition holds on its first check.
        started = true
        val task = object :SimpleTask<Int,Unit>(){
            override fun run() {
                // Checked only once per pass. A session that closes mid-pass is noticed at the
                // next pass, after the remaining steps' calls.
                while (started && session.isOpened) {
                    // Read once per pass, so every step in this pass writes into the same
                    // RTKStatus object.
                    val rtkStatus = DeviceDataRepo.instance.rtkStatusData
                    // One pass sleeps at least 800 ms, plus call time, so the 500 ms step runs on
                    // every pass. The 1200 ms step is skipped on the pass right after it runs
                    // (about 800 ms elapsed) and runs on the next one.
                    updateTime.check(1, 500) {
                        updateDeviceStatus(session, rtkStatus,0)
                    }
                    // Breaking here lets stop() take effect without waiting through the remaining
                    // sleeps and device calls.
                    if(!started)break
                    Thread.sleep(100)

                    updateTime.check(2, 1200) {
                        updateStationConfig(session, rtkStatus,0)
                    }
                    if(!started)break
                    Thread.sleep(100)


                    // Ids 3 and 5 both call updateRTKConfig with separate timers, so that data is
                    // refreshed whenever either schedule comes due.
                    updateTime.check(3, 1400) {
                        updateRTKConfig(session, rtkStatus,0)
                    }
                    if(!started)break
                    Thread.sleep(100)


                    updateTime.check(4, 1500) {
                        updateDeviceInfo(session, rtkStatus,0)
                    }
                    if(!started)break
                    Thread.sleep(100)

                    updateTime.check(5, 1600) {
                        updateRTKConfig(session, rtkStatus,0)
                    }
                    if(!started)break
                    Thread.sleep(100)

                    updateTime.check(6, 1800) {
                        updateRemoteStationInfo(session, rtkStatus,0)
                    }
                    if(!started)break
                    Thread.sleep(100)


                    updateTime.check(7, 2000) {
                        updateNetworkCardInfo(session, rtkStatus,0)
                    }
                    if(!started)break
                    Thread.sleep(100)

                    // Runs after step 4 in the same pass, so the software version that
                    // updateRTKDormancy checks has been read by then.
                    updateTime.check(8, 3000) {
                        updateRTKDormancy(session, rtkStatus,0)
                    }

                    if(!started)break
                    Thread.sleep(100)
                }
            }

        }
        // The task reference is stored only after start() returns, so stop() can cancel it from
        // then on.
        task.start()
        this.task = task

    }

    /**
     * Clearing the flag is enough for the loop to exit at its next check. cancel() is called only
     * when the task reports it is running.
     */
    fun stop() {
        started = false
        if(task?.isRunning?:false){
            task?.cancel()
        }
    }

    /**
     * Throttles callbacks per integer id, so each loop step has its own minimum interval.
     */
    class UpdateTimeChecker {
        private val lastTimeHash = HashMap<Int, Long>()
        /**
         * Runs func only when more than timeout ms have passed since that id's stamp. The stamp is
         * written after func returns, so the interval counts from the end of the last run, and a
         * throwing func leaves the stamp unchanged. For example, with id 1 stamped at 10000 and
         * timeout 500, a check at 10400 skips, and a check at 10600 runs.
         */
        fun check(id: Int, timeout: Long, func: () -> Unit) {
            val lastTime = lastTimeHash[id] ?: 0L
            val currTime = (System.currentTimeMillis() - lastTime)
            if (currTime > timeout) {
                func()
                lastTimeHash[id] = System.currentTimeMillis()
            }
        }
    }

    companion object {
        /**
         * Passed as the timeout of every polling read. The write-back calls in updateStationConfig
         * set none.
         */
        const val timeout = 300L

        /**
         * Protocol proxy shared by all calls. The !! makes a null create() result throw when the
         * companion is first initialized.
         */
        var api: XRTKProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)!!

        /**
         * Every request, reads and writes alike, is addressed to this endpoint through setTo().
         */
        var endpoint: IEndPoint = UsbEndPoint("10.0.3.5")

        /**
         * Reads the dormancy flag, but only from devices whose stored software version meets the
         * minimum. Unlike the other readers, success does not raise the connection score; only a
         * failure lowers it.
         */
        fun updateRTKDormancy(
            session: ISession,
            rtkStatus: RTKStatus,
            retry: Int
        ) {
            try {
                // The version comes from getDeviceInfo(), which updateDeviceInfo fills. Until that
                // has run, the comparison uses whatever value RTKStatus starts with.
                if(rtkStatus.getDeviceInfo().softWareVersion < Version.toLong("1.0.74")){
                    Log.w("xyq","no support dormancy")
                    return
                }
                val deviceStatus =
                    session.call(api.getRTKDormancy()).timeout(timeout).retry(retry)
                        .setTo(endpoint).execute().getNotNullResult()
                Log.d("xyq", "dormancy: ${deviceStatus.result}")
                // A result of 1 counts as dormant; any other value stores false.
                rtkStatus.getDeviceStatus().setRtkDormancy(deviceStatus.result == 1)
                Log.d("xyq", "dormancy: ${rtkStatus.getDeviceStatus().getRtkDormancy()}")
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * Fetches the full device status through getNotNullResult() and copies every field. A
         * failed call or a missing result lands in the catch and lowers the score.
         */
        fun updateDeviceStatus(
            session: ISession,
            rtkStatus: RTKStatus,
            retry: Int
        ) {

            try {
                val deviceStatus =
                    session.call(api.getDeviceStatus()).timeout(timeout).retry(retry)
                        .setTo(endpoint).execute().getNotNullResult()
                // Fields are assigned onto the object returned by getDeviceStatus() instead of
                // replacing it.
                rtkStatus.getDeviceStatus().apply {
                    Module_Init_State = deviceStatus.Module_Init_State
                    Bat_Type = deviceStatus.Bat_Type
                    Status = deviceStatus.Status
                    Voltage = deviceStatus.Voltage
                    Current = deviceStatus.Current
                    Temp = deviceStatus.Temp
                    Vol = deviceStatus.Vol
                    Fix_mode = deviceStatus.Fix_mode
                    SatelliteNumber = deviceStatus.SatelliteNumber
                    Longitude = deviceStatus.Longitude
                    Latitude = deviceStatus.Latitude
                    Altitude = deviceStatus.Altitude
                    PosAccuracy = deviceStatus.PosAccuracy
                    HgtAccuracy = deviceStatus.HgtAccuracy
                    Undulation = deviceStatus.Undulation
                    ITOW = deviceStatus.ITOW
                    Week = deviceStatus.Week
                    Diff_Age = deviceStatus.Diff_Age
                    Src_Station_id = deviceStatus.Src_Station_id
                    Source = deviceStatus.Source
                    SIM_State = deviceStatus.SIM_State
                    SIM_Rssi = deviceStatus.SIM_Rssi
                    NRF_Rssi = deviceStatus.NRF_Rssi
                    MCU_State = deviceStatus.MCU_State
                    NRF_RTCM_State = deviceStatus.NRF_RTCM_State
                    SIM_RTCM_State = deviceStatus.SIM_RTCM_State
                    BT_RTCM_State = deviceStatus.BT_RTCM_State
                    OEM6_RTCM_State = deviceStatus.OEM6_RTCM_State
                    CoolectType = deviceStatus.CoolectType
                    Progress = deviceStatus.Progress
                    WorkMode = deviceStatus.WorkMode
                    Start_ITOW = deviceStatus.Start_ITOW
                    Start_Week = deviceStatus.Start_Week
                    Start_Voltage = deviceStatus.Start_Voltage
                    StatusCode = deviceStatus.StatusCode
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * The !! after getResult() turns a null reply into a NullPointerException, which the catch
         * below counts as a failure.
         */
        fun updateRTKConfig(
            session: ISession,
            rtkStatus: RTKStatus,
            retry: Int
        ) {
            try {
                val rtkConfig =
                    session.call(api.getRTKConfig()).timeout(timeout).retry(retry)
                        .setTo(endpoint).execute().getResult()!!
                rtkStatus.getRtkConfig().apply {
                    Altitude = rtkConfig.Altitude
                    Latitude = rtkConfig.Latitude
                    Longitude = rtkConfig.Longitude
                    pos_mode = rtkConfig.pos_mode
                    Req_type = rtkConfig.Req_type
                    remote_station_id = rtkConfig.remote_station_id
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * Stores the device identity and versions, including the software version that the
         * dormancy step is gated on.
         */
        fun updateDeviceInfo(
            session: ISession,
            rtkStatus: RTKStatus,
            retry: Int
        ) {

            try {
                val deviceInfo =
                    session.call(api.getDeviceInfo()).timeout(timeout).retry(retry)
                        .setTo(endpoint).execute().getResult()!!
                println("deviceInfoV3=$deviceInfo")
                rtkStatus.getDeviceInfo().apply {
                    dev_id = deviceInfo.dev_id
                    dev_model = deviceInfo.dev_model
                    IMEI = deviceInfo.IMEI
                    ICCID = deviceInfo.ICCID
                    GPSVersion = deviceInfo.GPSVersion
                    HardwareVersion = deviceInfo.HardwareVersion
                    SoftWareVersion = deviceInfo.SoftWareVersion
                    NRFVersion = deviceInfo.NRFVersion
                    BootVersion = deviceInfo.BootVersion
                    _4GVersion = deviceInfo._4GVersion
                    IMEI2 = deviceInfo.IMEI2
                    IMEI3 = deviceInfo.IMEI3
                    SN = deviceInfo.SN
                    ICCID2 = deviceInfo.ICCID2
                    ICCID3 = deviceInfo.ICCID3
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * Copies the mcc, mnc, mode, status, rssi and reserved fields for slots 0, 1 and 2 as a
         * flat list.
         */
        fun updateNetworkCardInfo(
            session: ISession,
            rtkStatus: RTKStatus,
            retry: Int
        ) {

            try {
                val networkCardInfo =
                    session.call(api.getNetworkCardInfo()).timeout(timeout)
                        .retry(retry).setTo(endpoint).execute().getResult()!!
                println("networkCardInfo=$networkCardInfo")
                rtkStatus.getNetworkCardInfo().apply {
                    mcc0 = networkCardInfo.mcc0
                    mnc0 = networkCardInfo.mnc0
                    mode0 = networkCardInfo.mode0
                    net_status0 = networkCardInfo.net_status0
                    rssi0 = networkCardInfo.rssi0
                    reserved0 = networkCardInfo.reserved0
                    mcc1 = networkCardInfo.mcc1
                    mnc1 = networkCardInfo.mnc1
                    mode1 = networkCardInfo.mode1
                    net_status1 = networkCardInfo.net_status1
                    rssi1 = networkCardInfo.rssi1
                    reserved1 = networkCardInfo.reserved1
                    mcc2 = networkCardInfo.mcc2
                    mnc2 = networkCardInfo.mnc2
                    mode2 = networkCardInfo.mode2
                    net_status2 = networkCardInfo.net_status2
                    rssi2 = networkCardInfo.rssi2
                    reserved2 = networkCardInfo.reserved2

                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * Mirrors the remote station's position, voltage, satellite count and SIM state into
         * rtkStatus.
         */
        fun updateRemoteStationInfo(
            session: ISession,
            rtkStatus: RTKStatus,
            retry: Int
        ) {

            try {
                val remoteStationInfo =
                    session.call(api.getRemoteStationInfo()).timeout(timeout)
                        .retry(retry).setTo(endpoint).execute().getResult()!!
                println("remoteStationInfo=$remoteStationInfo")
                rtkStatus.getRemoteStationInfo().apply {
                    Longitude = remoteStationInfo.Longitude
                    Latitude = remoteStationInfo.Latitude
                    Altitude = remoteStationInfo.Altitude
                    Voltage = remoteStationInfo.Voltage
                    station_id = remoteStationInfo.station_id
                    SatelliteNumber = remoteStationInfo.SatelliteNumber
                    SIM_State = remoteStationInfo.SIM_State
                    SIM_Rssi = remoteStationInfo.SIM_Rssi
                    CoolectType = remoteStationInfo.CoolectType
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * Reads the station config and forces all module port bits on. It then reconciles the RTCM
         * receive port and the rover request type with whether RTCMManger reports a connection.
         */
        fun updateStationConfig(
            session: ISession,
            rtkStatusCenter: RTKStatus,
            retry: Int
        ) {
            try {
                val stationConfig =
                    session.call(api.getStationConfig()).timeout(timeout)
                        .retry(retry).setTo(endpoint).execute().getResult()!!
                println("stationConfig=$stationConfig")
                rtkStatusCenter.getStationConfig().apply {
                    Station_Name = stationConfig.Station_Name
                    Station_id = stationConfig.Station_id
                    WorkMode = stationConfig.WorkMode
                    Module_Port = stationConfig.Module_Port
                    Rtcm_Rx_Port = stationConfig.Rtcm_Rx_Port
                    Rtcm_Tx_Port = stationConfig.Rtcm_Tx_Port
                    NRF_Channel = stationConfig.NRF_Channel
                }

                // all three module port bits must be set
                if(!rtkStatusCenter.getStationConfig().module_Port.and(0b010).equals(0b010) ||
                    !rtkStatusCenter.getStationConfig().module_Port.and(0b001).equals(0b001) ||
                        !rtkStatusCenter.getStationConfig().module_Port.and(0b100).equals(0b100)
                    ){
                    // For example, Module_Port 0b011 lacks bit 0b100, so 0b111 is written. The
                    // write sends the freshly read stationConfig, while the copy in
                    // rtkStatusCenter keeps the old value until the next read.
                    stationConfig.Module_Port = 0b111
                    session.call(api.setStationConfig(stationConfig)).setTo(endpoint).execute()
                }

                // The connection state is read once here, and every branch below uses the same
                // value.
                val rtcmManger = RTCMManger.getRTCMManger()
                val rtcmRunState = rtcmManger.isConnected()

                // The bits are tested on the stored copy, which reflects the device as read at the
                // start of this call, before any write below.
                val hasSIM = (rtkStatusCenter.getStationConfig().rtcm_Rx_Port).and(0b01).equals(0b01)
                val hasNET = (rtkStatusCenter.getStationConfig().rtcm_Rx_Port).and(0b100).equals(0b100)
                val hasCOR = (rtkStatusCenter.getStationConfig().rtcm_Rx_Port).and(0b010).equals(0b010)


                // Taken from the rover config that updateRTKConfig stored earlier, so it can lag
                // the device by up to one of that step's intervals.
                val workMode =  rtkStatusCenter.getRtkConfig().req_type

                // without an RTCM connection, request type 16 is reset to 0
                if(!rtcmRunState){
                    if(workMode == 16){
                        // Re-reads the current rover config before writing, so only Req_type
                        // changes. A null reply skips the write.
                        val roverConfig = session.call(api.getRTKConfig()).setTo(endpoint).execute().getResult()
                        if(roverConfig!=null) {
                            roverConfig.Req_type = 0
                            session.call(api.setRTKConfig(roverConfig)).setTo(endpoint).execute()
                        }
                    }
                }

                // For example, with Rtcm_Rx_Port 0b101, hasSIM and hasNET are true and hasCOR is
                // false, so nothing is written. With 0b010 and no RTCM connection, 5 (0b101) is
                // written.
                if(!hasSIM || !hasNET || hasCOR){
                    if(!rtcmRunState) {
                        stationConfig.Rtcm_Rx_Port = 5
                        session.call(api.setStationConfig(stationConfig)).setTo(endpoint).execute()
                    }
                }

                // With an RTCM connection and the 0b010 bit clear, 2 (0b010) is written. The two
                // port writes need opposite rtcmRunState values, so at most one of them happens
                // per call.
                if(!hasCOR){
                    if(rtcmRunState){
                        stationConfig.Rtcm_Rx_Port = 2
                        session.call(api.setStationConfig(stationConfig)).setTo(endpoint).execute()
                    }
                }
                updateRTKStatus(true)
            } catch (e: Exception) {
                e.printStackTrace()
                updateRTKStatus(false)
            }
        }

        /**
         * Moves the repo's connection score by 5 per result. A success at 50 gives 55, after which
         * rises stop, so the score tops out at 55 when it starts from a multiple of 5. A failure
         * subtracts 5 only while the score is above 0, so from 5 it stops at 0.
         */
        private fun updateRTKStatus(isPositive: Boolean) {
            val rtkStatusData = DeviceDataRepo.instance.rtkStatusData
            if (isPositive) {
                if (rtkStatusData.getDeviceConnectStatus() <= 50) {
                    rtkStatusData.setDeviceConnectStatus(rtkStatusData.getDeviceConnectStatus() + 5)
                }
            } else {
                if (rtkStatusData.getDeviceConnectStatus() > 0) {
                    rtkStatusData.setDeviceConnectStatus(rtkStatusData.getDeviceConnectStatus() - 5)
                }
            }
        }
    }
}
