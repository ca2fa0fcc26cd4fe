/*
 * Runs a background loop that, while a local session is open, polls each deployed UAV for
 * flight-controller, task, battery, RTK, spray, spread, radar and sensor data and stores the
 * results in that UAV's model objects. start() and stop() manage a single looper thread that runs
 * looperRun. On each pass the loop reloads the UAV list from UavManager and calls getFCData first;
 * the other getters run only when that call succeeds, and most of them throttle themselves by
 * comparing the pass's timestamp with a stored update time. Most getters mark link status 1 as ok
 * or failed, and each polled UAV is then posted as sticky bus events and handed to the registered
 * listeners. PrescriptionSprayDataWriter buffers position and pump samples while a task runs and
 * appends them to the file at SparyFilePath.
 */
package com.ralranix.agri.operation.component.uav

import android.util.Log
import com.google.gson.annotations.SerializedName
import com.xa.xdk.core.XLogcat
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.device.rc.RCModule
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.constant.FlightStatus
import com.ralranix.agri.operation.base.constant.TaskStatus
import com.ralranix.agri.operation.base.event.uav.UavCheckEvent
import com.ralranix.agri.operation.base.event.uav.UavUpdateEvent
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.model.uav.RadarData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.session.SessionManager
import com.ralranix.agri.operation.base.session.task.GetUavModulesTask
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ControllerConfig
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput1Data
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput5Data
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutputData
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarData
import com.ralranix.agri.operation.session.protocol.fc.model.RouteRecord
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSSubscribeTable
import com.ralranix.agri.operation.session.protocol.fc.model.other.ExpressPWM
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseInfo
import com.ralranix.agri.operation.session.protocol.fc.spread.v1.model.SpreadStatusResultV1
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString
import com.dorravia.support.geo.LatLngAlt
import java.io.File
import java.io.FileWriter
import java.io.IOException

/**
 * A DataLooper named "UavDataLooper". The companion's INSTANCE is the shared object, and its
 * settings are read by the inner writer.
 */
@Suppress("DuplicatedCode")
class UavDataLooper : DataLooper("UavDataLooper") {

    companion object {
        /**
         * The default Kotlin lazy is synchronized, so the looper is built once, on first access,
         * even when several threads reach it at the same time.
         */
        val INSTANCE: UavDataLooper by lazy { UavDataLooper() }
        var TAG = "UavDataLooper"
        /**
         * The writer appends to this path and creates the path's parent directory, so it must name
         * a file inside a directory.
         */
        var SparyFilePath: String = ""
        var SprayEnable: Boolean = false
        /**
         * Gates logi, loge and logd; when it is false those helpers do nothing.
         */
        var DEBUG = false
        var SprayRun: ((datas: ArrayList<PrescriptionSprayData>, width: Double) -> Unit)? = null

        /**
         * The writer invokes this with a copy of the accumulated samples after each sample
         * recorded while a task runs, and once more when it flushes after the task leaves the
         * running state.
         */
        var SprayDone: ((datas: ArrayList<PrescriptionSprayData>, width: Double) -> Unit)? = null
        /**
         * Passed unchanged as the second argument of each SprayDone call.
         */
        var SprayWidth: Double = 0.toDouble()
    }

    /**
     * start() clears this flag and looperRun sets it back to true, so a loop that is still running
     * stops at its next check after start() or stop().
     */
    private var isRunning = false
    /**
     * Written by start() and stop() from the caller's thread and read inside the loop to check
     * that the running thread is still the current looper, so it must stay visible across threads.
     */
    @Volatile
    private var looperThread: Thread? = null

    /**
     * Taken once per UAV just before getFCData and passed to the throttled getters, so every
     * interval check for that UAV compares against the same instant.
     */
    private var now: Long = 0
    private var rcSetupTime: Long = 0

    // 控制链路读取数据
    private var OUTPUT_LEVEL_2_ENABLED: Boolean = true
    /**
     * When this is false, a pass reads only FC data, task data, modules and flight profile, and
     * sets the log subscription; all other getters are skipped.
     */
    private var OUTPUT_LEVEL_1_ENABLED: Boolean = true

    /**
     * Call timeout, in ms, for the spread status requests in getSpreadData.
     */
    private val defaultTimeout: Long = 200

    /**
     * Rebuilt on every pass from UavManager.getDeploys(). lossAllUavs uses whatever this list held
     * at its last rebuild.
     */
    private val uavs: ArrayList<Uav> = ArrayList()

    /**
     * While true, getRCModuleData ignores its 15 s throttle. stop() sets it back to true, as does
     * any failed read.
     */
    private var firstLoadRCModule = true
    /**
     * One writer for the looper, so its sample buffers persist between calls.
     */
    private val prescriptionSprayDataWrite: PrescriptionSprayDataWriter = PrescriptionSprayDataWriter()


    /**
     * Notified in insertion order on the looper thread after each UAV is polled. A UAV that has
     * been offline for less than 2 s is skipped.
     */
    private var listeners = mutableListOf<UavDataUpdatedListener>()

    /**
     * One prescription spray sample. The Gson names are the keys in serialized JSON; pumn is
     * written under "pum".
     */
    data class PrescriptionSprayData(
        @SerializedName("runTime")
        val runTime: Long,
        @SerializedName("lat")
        val lat: Double,
        @SerializedName("lng")
        val lng: Double,
        @SerializedName("pum")
        val pumn: Int
    ) {
        // The writer uses this form for each line it appends to the file; for example runTime
        // 1000, lat 1.5, lng 2.5 and pumn 3 give "PrescriptionSprayData{runTime:1000,lat=1.5,
        // lng=2.5, pumn=3}".
        override fun toString(): String {
            return "PrescriptionSprayData{" +
                    "runTime:" + runTime +
                    ",lat=" + lat +
                    ", lng=" + lng +
                    ", pumn=" + pumn +
                    '}'
        }
    }

    /**
     * Called on the looper thread, so implementations that touch the UI must switch threads
     * themselves.
     */
    interface UavDataUpdatedListener {
        fun onUavDataUpdated(uav: Uav)
    }

    fun addListener(listener: UavDataUpdatedListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: UavDataUpdatedListener) {
        listeners.remove(listener)
    }

    fun removeAllListener() {
        listeners.clear()
    }

    /**
     * Stops any existing loop first: it clears the run flag, interrupts the thread and joins it
     * with no timeout, so start() blocks until the old loop returns. An interrupt during that join
     * propagates as InterruptedException.
     */
    @Throws(InterruptedException::class)
    override fun start() {
        isRunning = false
        if (looperThread != null) {
            looperThread!!.interrupt()
            if (looperThread != null) {
                looperThread!!.join()
            }
        }
        looperThread = Thread()
        // The field is assigned before start(), so the new thread passes the identity check in the
        // loop's while condition on its first test.
        looperThread = Thread(looperRun)
        looperThread!!.start()
        Log.d("DEBUG", "$name::start()")
    }

    /**
     * Waits at most 100 ms for the thread to finish. The finally block clears looperThread even if
     * the join throws, and a thread that is still running then fails the identity check and exits.
     */
    override fun stop() {
        isRunning = false
        // Makes the next RC module read bypass its 15 s throttle.
        firstLoadRCModule = true
        looperThread?.interrupt()
        try {
            looperThread?.join(100)
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            looperThread = null
        }
        Log.d("DEBUG", "$name::stop()")
    }

    @Throws(InterruptedException::class)
    private fun sleep(time: Long) {
        Thread.sleep(time)
    }

    /**
     * Marks link 1 as failed for each UAV from the most recent pass; the loop calls this when
     * there is no open session.
     */
    private fun lossAllUavs() {
        for (uav in uavs) {
            uav.getLinkStatus(1).fail()
        }
    }

    /**
     * Throttled through rc.status.updateAt to one request per 1.5 s. Returns true only when a
     * fresh status was copied in. A null result returns false without changing link status, while
     * an exception marks the RC link as failed.
     */
    private fun getRCStatusData(session: ISession, rc: RC): Boolean {
        if (System.currentTimeMillis() - rc.status.updateAt < 1500) {
            return false
        }
        try {
            val status = session.call(CommandManager.rcCommand.status).retry(0).execute().result
                    ?: return false
            rc.status.setControl_status(status.control_status)
            rc.status.setCharge_status(status.charge_status)
            rc.status.setSpray_status(status.spray_status)
            rc.status.setUltrasonic_status(status.ultrasonic_status)
            rc.status.setHeat_status(status.heat_status)
            rc.status.setBattery_power(status.battery_power)
            rc.status.setVoice_level(status.voice_level)
            rc.status.setJoystick_mode(status.joystick_mode)
            rc.status.setTemperature(status.temperature)
            rc.status.setRadio_rssi(status.radio_rssi)
            rc.status.setHeat_switch(status.heat_switch)
            rc.status.setLink_status(status.link_status)
            rc.status.setAir_address(status.air_address)
            // Only the first two elements of the link key are copied, into the existing array.
            rc.status.getRc_linkkey()[0] = status.rc_linkkey[0]
            rc.status.getRc_linkkey()[1] = status.rc_linkkey[1]
            // The timestamp is set after all fields are copied, so the 1.5 s throttle counts from
            // a completed update.
            rc.status.setUpdateAt(System.currentTimeMillis())
            rc.linkStatus.ok()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            rc.linkStatus.fail()
        }
        return false
    }

    /**
     * After the first successful load, refreshes at most every 15 s, based on
     * modules.lastUpdateTime. Each refresh builds a new RCModule list from the type and version
     * fields of the response.
     */
    private fun getRCModuleData(session: ISession, rc: RC) {
        try {
            if (!firstLoadRCModule) {
                if (System.currentTimeMillis() - rc.modules.lastUpdateTime < 15000) {
                    return
                }
            }
            val list = ArrayList<RCModule>()
            val moduleInfo = session.call(CommandManager.rcCommand.getModuleList(0)).retry(0).execute().result
                    ?: return
            for (resultModule in moduleInfo.list) {
                val module = RCModule()
                module.type = resultModule.type
                module.hardwareVersion = resultModule.hardwareVersion
                module.softwareVersion = resultModule.softwareVersion
                list.add(module)
            }
            rc.modules.update(list)
            firstLoadRCModule = false
        } catch (e: Exception) {
            e.printStackTrace()
            firstLoadRCModule = true
        }
    }

    /**
     * Takes one of two paths. If module type 5 has hardware version 5.0.0 or higher, radar
     * distances come from the HDLS2 status command. Otherwise they come from the flight
     * controller, but only when a module of type 23 is present.
     */
    private fun getRadarData(session: ISession, uav: Uav, now: Long) {
        val hdlsRadarModuleInfo = uav.moduleManager.find(5)
        if (hdlsRadarModuleInfo != null && hdlsRadarModuleInfo.hardwareVersion >= Version.toLong("5.0.0")) {
            try {
                val radarStatus = session.call(CommandManager.hdlsCommand.getHDLS2RadarStatus())
                        .setTo(uav.localEndpoint).retry(0).execute().notNullResult
                for (status in radarStatus.radars) {
                    // Each radar's CAN id is mapped to a slot; -1 means no slot, so that reading
                    // is dropped. Only the first distance of each radar is stored.
                    val index = RadarData.mapIndexFromHDLS2Radar(status.canId)
                    if (index != -1) {
                        uav.radarData.radars[index].distance = status.distances[0].toInt()
                    }
                }
                if (uav.moduleManager.contain(23)) {
                    val list = ArrayList<ModuleInfo>()
                    for (m in uav.moduleManager.all) {
                        if (m.type == 23) {
                            list.add(m)
                        }
                    }
                    for (module in list) {
                        // Module indexes start at 1, so module index 1 fills slot 0; indexes
                        // outside the radar array are ignored.
                        val index = module.index - 1
                        if (index > -1 && index < uav.radarData.radars.size) {
                            uav.radarData.radars[index].exist = true
                            uav.radarData.radars[index].online = module.isOnline()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // On this path, a type-23 module whose index maps outside 0..3 returns from the whole
            // method. For example, index 5 gives slot 4, which skips any later modules and the
            // distance read.
            for (m in uav.moduleManager.all) {
                if (m.type == 23) {
                    val index = m.index - 1
                    if (index < 0 || index > 3) {
                        return
                    } else {
                        val radar = uav.radarData.radars[index]
                        radar.exist = true
                        radar.online = m.isOnline()
                    }
                }
            }
            if (uav.moduleManager.contain(23)) {
                try {
                    val radarData = session.call(CommandManager.fcCommand.getSensesOfRadar(FCRadarData())).setTo(uav.localEndpoint).retry(0).execute().notNullResult
                    val distance = radarData.distance
                    // Distances are copied only when exactly four values arrive, one for each slot
                    // 0..3.
                    if (distance != null && distance.size == 4) {
                        for (i in 0..3) {
                            uav.radarData.radars[i].distance = distance[i]
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Acts as the gate for the whole pass: a 200 ms timeout with no retry. Success marks link 1 as
     * ok and returns true; any exception marks it as failed and returns false.
     */
    private fun getFCData(session: ISession, uav: Uav): Boolean {
        try {
            val fcData = session.call(CommandManager.fcCommand.fcData).setTo(uav.localEndpoint).timeout(200).retry(0).execute().result
            uav.fcData.update(fcData)
            uav.getLinkStatus(1).ok()
            return true
        } catch (e: Exception) {
            uav.getLinkStatus(1).fail()
        }
        return false
    }

    /**
     * Skipped when the UAV has no endpoint or its module list has not expired. A null or empty
     * response leaves the previous modules in place.
     */
    private fun getModules(session: ISession, uav: Uav) {
        val endpoint = uav.localEndpoint ?: return
        if (!uav.moduleManager.isExpired()) {
            return
        }
        try {
            val moduleList = GetUavModulesTask.getUavModules(session, endpoint, uav) ?: return
            if (moduleList.isEmpty()) {
                return
            }
            uav.moduleManager.update(moduleList)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Called only under factory motor check. A null result stores a vibration of 0.
     */
    private fun getExFlightData(session: ISession, uav: Uav) {
        try {
            val fcOutputData = session.call(CommandManager.fcCommand.getFCOutputData(FCOutputData())).setTo(uav.localEndpoint).retry(0).execute().result
            uav.fcData.vibration = fcOutputData?.Vibration ?: 0
        } catch (e: Exception) {
        }

    }

    /**
     * Reads the flight limits once per battery installation, and only while the UAV is not in the
     * air. Removing the battery clears updated, so the next installation triggers a new read.
     */
    private fun getFlightProfile(session: ISession, uav: Uav, now: Long) {
        val taskStatus = uav.isOnTheAir()

        if (!uav.isBatteryInstalled()) {
            uav.flightProfile.updated = false
            return
        }
        if (taskStatus) {
            return
        }
        if (!uav.isBatteryInstalled()) {
            return
        }
        if (uav.flightProfile.updated) {
            return
        }
        try {
            // The response is parsed as four 16-bit fields at byte offsets 0, 2, 4 and 6; the
            // first is unsigned and the other three are signed.
            val controllerConfig = session.call(CommandManager.fcCommand.getControllerConfig(ControllerConfig.Get.Param(1, 8, 0x160))).setTo(uav.localEndpoint).retry(0).execute().notNullResult
            val data = controllerConfig.data
            val task_level_distance_max = BitConvert.toU16(data, 0)
            val rc_level_distance_max = BitConvert.toS16(data, 2)
            val to_start_point_height_max = BitConvert.toS16(data, 4)
            val to_ground_height_max = BitConvert.toS16(data, 6)
            uav.flightProfile.taskLevelDistanceMax = task_level_distance_max
            uav.flightProfile.rcLevelDistanceMax = rc_level_distance_max
            uav.flightProfile.toStartPointHeightMax = to_start_point_height_max
            uav.flightProfile.toGroundHeightMax = to_ground_height_max
            // Set only after all four limits are assigned, so a failed parse is retried on the
            // next pass.
            uav.flightProfile.updated = true
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Refreshes the FC config when the last update is at least 60 s old or did not succeed.
     * fcConfig is dereferenced with !!, so it must be set.
     */
    private fun getFCConfig(session: ISession, uav: Uav, now: Long) {
        if (now - uav.fcConfig!!.updateTime >= 60000 || !uav.fcConfig!!.isUpdateOK) {
            try {
                val config = session.call(CommandManager.fcCommand.getFCConfig2(FCConfig2Data())).setTo(uav.localEndpoint).retry(0).execute().result
                uav.fcConfig!!.update(config)
                uav.getLinkStatus(1).ok()
            } catch (e: Exception) {
                uav.getLinkStatus(1).fail()
            }

        }
    }

    /**
     * Route data is refreshed every 2 s. Output 5 data and the route record are fetched only when
     * their update states are invalidated, and the tap-and-go target is fetched while that mode is
     * active.
     */
    private fun getTaskData(session: ISession, uav: Uav, now: Long) {
        if (now - uav.taskData.updateTime >= 2000) {
            try {
                val routeDataResult = session.call(CommandManager.fcCommand.routeData).setTo(uav.localEndpoint).retry(0).execute().result
                uav.taskData.update(routeDataResult)
                uav.getLinkStatus(1).ok()
            } catch (e: Exception) {
                uav.getLinkStatus(1).fail()
            }

        }
        if (uav.fcData.output5UpdateState.isInvalidate()) {
            try {
                val fcOutputData5 = session.call(CommandManager.fcCommand.getFCOutputData5(FCOutput5Data())).setTo(uav.localEndpoint).retry(0).execute().result
                uav.fcOutput5.update(fcOutputData5)
                // A null output 5 result stores 0 for both the obstacle-avoid mode and the
                // tap-and-go status.
                uav.xSenseData.obstacleAvoidEnabled = fcOutputData5?.OaMode ?: 0
                uav.fcData.PTFStatus = fcOutputData5?.TapandgoStatus ?: 0
                // The state is marked valid only after a successful read; after an exception it
                // stays invalid and the read is tried again on the next pass.
                uav.fcData.output5UpdateState.update()
            } catch (e: Exception) {
            }

        }
        if (uav.taskData.routeRecordUpdateState.isInvalidate()) {
            try {
                val routeRecord = session.call(CommandManager.fcCommand.getRouteRecord(RouteRecord())).setTo(uav.localEndpoint).retry(0).execute().result
                uav.taskData.update(routeRecord)
                uav.taskData.routeRecordUpdateState.update()
            } catch (e: Exception) {
            }

        }
        // The target is fetched only while PTFStatus is 2 and no index is stored yet. A nonzero
        // index stops further requests, while a null result leaves the index at 0, so the request
        // is repeated.
        if (uav.fcData.PTFStatus == 2) {
            if (uav.fcData.PTFIndex == 0) {
                try {
                    val tapAndGoResult = session.call(CommandManager.fcCommand.tapAndGo).setTo(uav.localEndpoint).retry(0).execute().result
                    uav.fcData.PTFIndex = tapAndGoResult?.Index ?: 0
                    uav.fcData.PTFLat = tapAndGoResult?.Latitude ?: 0.0
                    uav.fcData.PTFLng = tapAndGoResult?.Longitude ?: 0.0
                } catch (e: Exception) {
                }

            }
        }
    }

    private fun getRouteRecord(session: ISession, uav: Uav, now: Long) {}

    /**
     * Skipped within 5 s of takeoffUpdateTime, and also while the flight status is STOP. Because
     * run is inline, the return inside it returns true from getFCHome itself.
     */
    private fun getFCHome(session: ISession, uav: Uav, now: Long): Boolean {
        if (now - uav.fcData.takeoffUpdateTime < 5000) {
            return false
        }
        if (uav.fcData.flightStatus != FlightStatus.STOP) {
            try {
                logd { "GET FC_HOME" }
                run {
                    val result = session.call(CommandManager.fcCommand.homeInfo).setTo(uav.localEndpoint).retry(0).execute().result
                    uav.fcData.update(result)
                    logi { "GET FC_HOME OK" }
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                logi { "GET FC_HOME FAIL: " + e.message }
            }

        }
        return false
    }

    /**
     * Reads altitude, flight error and the sonar option from command 0x19 and stamps
     * altitudeUpdateTime.
     */
    private fun getAltitudeData(session: ISession, uav: Uav): Boolean {
        try {
            logd { "GET FC_DATA2" }
            val altitudeData = session.call(CommandManager.fcCommand.command0x19).setTo(uav.localEndpoint).retry(0).execute().result
            // The raw altitude is scaled by 0.01; for example 1234 becomes 12.34, and a null
            // result gives 0.0.
            uav.fcData.altitude = (altitudeData?.Altitude ?: 0) * 0.01
            uav.fcData.flightError = altitudeData?.FlightState ?: 0
            uav.fcData.altitudeUpdateTime = System.currentTimeMillis()
            // Elvis binds tighter than >, so this evaluates (SonarEnabled ?: 0) > 0: it is true
            // only for a positive value and false when the result is null.
            uav.fcData.sonarEnabledOption = altitudeData?.SonarEnabled ?: 0 > 0
            logi { "GET FC_DATA2 OK" }
        } catch (e: Exception) {
            logi { "GET FC_DATA2 FAIL: " + e.message }
        }

        return false
    }

    /**
     * A null result stores a TF mode of 0; errors only print a stack trace.
     */
    private fun getOutput1Data(session: ISession, uav: Uav) {
        try {
            val output1Data = session.call(CommandManager.fcCommand.getFCOutputData1(FCOutput1Data()))
                    .setTo(uav.localEndpoint).retry(0).execute().result
            uav.fcData.tfMode = output1Data?.TFMode ?: 0
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Refreshes the battery status when the last update is at least 1568 ms old, and marks link 1
     * as ok or failed.
     */
    private fun getBatteryData(session: ISession, uav: Uav, now: Long) {
        if (now - uav.batteryData.updateTime >= 1568) {
            try {
                val batteryStatus = session.call(CommandManager.fcCommand.batteryStatus)
                        .setTo(uav.localEndpoint).retry(0).execute().result
                uav.batteryData.update(batteryStatus)
                uav.getLinkStatus(1).ok()
            } catch (e: Exception) {
                e.printStackTrace()
                uav.getLinkStatus(1).fail()
            }

        }
    }

    /**
     * Reads RTK status only while module type 3 is online, at most every 1300 ms.
     */
    private fun getRtkStatus(session: ISession, uav: Uav, now: Long) {
        if (!uav.moduleManager.isOnline(3)) {
            return
        }
        if (now - uav.rtkData.updateTime >= 1300) {
            try {
                val rtkStatus = session.call(CommandManager.gpsCommand.getRTKStatus()).setTo(uav.localEndpoint).retry(0).execute().result
                uav.rtkData.update(rtkStatus)
                uav.getLinkStatus(1).ok()
            } catch (e: Exception) {
                e.printStackTrace()
                uav.getLinkStatus(1).fail()
            }

        }
    }

    /**
     * Runs only while module type 25 is online. The status protocol is chosen by an exact hardware
     * version match, 1.8.0 or 2.2.0; any other version skips the status read but still marks link
     * 1 as ok.
     */
    private fun getSpreadData(session: ISession, uav: Uav) {
        if (!uav.moduleManager.isOnline(25)) {
            return
        }
        val spreadModuleInfo: ModuleInfo?

        spreadModuleInfo = uav.moduleManager.find(25)
        val spreadData = uav.spreadData
        try {
            if (spreadModuleInfo == null) {
                // A missing module is turned into an exception so that the catch block marks link
                // 1 as failed.
                throw NullPointerException()
            }
            if (spreadModuleInfo.hardwareVersion == Version.toLong("1.8.0")) {
                val status = session.call(CommandManager.SPREAD_COMMAND_V_1.getStatus())
                        .setTo(uav.localEndpoint).timeout(defaultTimeout)
                        .retry(0).execute().notNullResult as SpreadStatusResultV1
                spreadData.updateV1(status)
            } else if (spreadModuleInfo.hardwareVersion == Version.toLong("2.2.0")) {
                val status = session.call(CommandManager.SPREAD_COMMAND_V_2.getStatus())
                        .setTo(uav.localEndpoint).timeout(defaultTimeout)
                        .retry(0).execute().result
                        ?: throw NullPointerException()
                spreadData.updateV2(status)
            }
            uav.getLinkStatus(1).ok()
        } catch (e: Exception) {
            e.printStackTrace()
            uav.getLinkStatus(1).fail()
        }

        // Starts an asynchronous granule data refresh at most every 60 s. The timestamp is set
        // when the request is made, whatever its outcome.
        if (System.currentTimeMillis() - uav.spreadData.motorFlowUpdatedTime >= 60000) {
            uav.spreadData.granuleManager.asynUpdateData(session, uav)
            uav.spreadData.motorFlowUpdatedTime = System.currentTimeMillis()
        }
        // While systemStatus is 1, the exception data is fetched at most every 10 s, based on
        // exception.updateTime. Any other status zeroes spreadData.updateTime instead.
        if (uav.spreadData.systemStatus == 1) {
            if (System.currentTimeMillis() - uav.spreadData.exception.updateTime < 10000) {
                return
            }
            try {
                val spreadExceptionReuslt = session.call(CommandManager.SPREAD_COMMAND_V_2.getException())
                        .setTo(uav.localEndpoint).retry(0).execute().result
                        ?: return
                logd { "" + spreadExceptionReuslt }
                // A UAV with no fcId is recorded as "unknown".
                uav.spreadData.exception.update(uav.fcId ?: "unknown", spreadExceptionReuslt)
                uav.getLinkStatus(1).ok()
            } catch (e: Exception) {
                uav.getLinkStatus(1).fail()
            }

        } else {
            uav.spreadData.updateTime = 0
        }
    }

    /**
     * Skipped while already subscribed, or within 60 s of the last attempt. subscribingTime is set
     * after both success and failure, so a failed subscription is retried about once a minute.
     */
    private fun setLogPublish(uav: Uav, session: ISession) {
        if (uav.subscribed || System.currentTimeMillis() - uav.subscribingTime <= 60000) {
            return
        }
        try {
            val tables = ArrayList<ByteArray>()
            // Four base entries, plus one more when module type 10 is online or, failing that,
            // module type 25.
            tables.add(byteArrayOf())
            tables.add(byteArrayOf())
            tables.add(byteArrayOf())
            tables.add(byteArrayOf())
            if (uav.moduleManager.isOnline(10)) {
                tables.add(byteArrayOf())
            } else if (uav.moduleManager.isOnline(25)) {
                tables.add(byteArrayOf())
            }
            // Each entry takes 4 bytes in the subscription table
            val data = ByteArray(tables.size * 4)
            for (i in 0 until tables.size) {
                val index = i * 4
                // Entry i fills bytes i*4 to i*4+3; for example, entry 2 fills bytes 8 to 11.
                data[index] = tables[i][0]
                data[index + 1] = tables[i][1]
                data[index + 2] = tables[i][2]
                data[index + 3] = tables[i][3]
            }
            logd { "日志订阅内容" }
            for (item in tables) {
                logd { "    " + HexString.valueOf(item) }
            }
            logd { "日志订阅内容Data: " + HexString.valueOf(data) }
            val table = DLSSubscribeTable()
            table.SlotTime = 700
            // Length is the number of entries, not the number of bytes in Table.
            table.Length = tables.size
            table.Table = data

            // The !! turns a null result into an exception, which leaves subscribed false.
            val result = session.call(CommandManager.otherCommand.setDLSSubscribeTable(table)).setTo(uav.localEndpoint).execute().result!!

            logd { "日志订阅设置: $result" }
            uav.subscribed = true
        } catch (e: Exception) {
            uav.subscribed = false
        }

        uav.subscribingTime = System.currentTimeMillis()
    }

    /**
     * Reads the express PWM value only while module type 15 is online; failures leave the previous
     * value in place.
     */
    private fun getExpressData(session: ISession, uav: Uav) {
        if (!uav.moduleManager.isOnline(15)) {
            return
        }
        try {
            val pwmResult = session.call(CommandManager.otherCommand.getExpressPWM()).setTo(uav.localEndpoint).retry(0).execute().notNullResult as ExpressPWM.Result
            uav.expressData.pwm = pwmResult.pwm
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs only while module type 10 is online. It reads the spray status on every pass, reads the
     * config when its state is invalidated, and then pushes the indicator color and light settings
     * when they differ from the UAV or have not been sent yet.
     */
    private fun getSprayData(session: ISession, uav: Uav) {
        if (!uav.moduleManager.isOnline(10)) {
            return
        }
        val sprayData = uav.sprayData
        try {
            val sprayStatusResult = session.call(CommandManager.sprayV5Command.sprayStatus)
                    .setTo(uav.localEndpoint).retry(0).execute().result
            sprayData.update(sprayStatusResult)
            uav.getLinkStatus(1).ok()
        } catch (e: Exception) {
            uav.getLinkStatus(1).fail()
        }

        if (sprayData.dataUpdateStateGetSprayConfig.isInvalidate()) {
            try {
                val sprayConfigResult = session.call(CommandManager.sprayV5Command.sprayConfig)
                        .setTo(uav.localEndpoint).retry(0).execute().result
                sprayData.update(sprayConfigResult)
                uav.getLinkStatus(1).ok()
                XLogcat
            } catch (e: Exception) {
                uav.getLinkStatus(1).fail()
            }

        }
        // Checks the state after the read attempt, so a failed config read skips the push on this
        // pass.
        if (!sprayData.dataUpdateStateGetSprayConfig.isInvalidate()) {
            if (sprayData.indicatorColor != uav.color || !sprayData.configUpdated) {
                try {

                    val setSprayConfigData = SetSprayConfigData(uav.color, sprayData.searchLightBrightness, sprayData.profile.atomizerDelay)
                    session.call(CommandManager.sprayV5Command.setSprayConfig(setSprayConfigData))
                            .setTo(uav.localEndpoint).retry(0).execute()
                    XLogcat
                    sprayData.configUpdated = true
                    // Invalidating after a push makes the next pass read the config back from the
                    // device.
                    sprayData.dataUpdateStateGetSprayConfig.invalidate()
                } catch (e: Exception) {

                }
            }
        }
        // updateSprayExceptionData applies its own 5 s throttle.
        if (uav.sprayData.hasException()) {
            updateSprayExceptionData(session, uav)
        }
    }

    /**
     * These logging helpers do nothing unless DEBUG is set.
     */
    private fun logi(textAction: () -> String) {
        if (DEBUG) {
            XLogcat
        }
    }

    private fun loge(textAction: () -> String) {
        if (DEBUG) {
            XLogcat
        }
    }

    private fun logd(textAction: () -> String) {
        if (DEBUG) {
            XLogcat
        }
    }

    /**
     * Runs only when module type 22 is present, at most once per second. Failures are ignored and
     * do not change link status.
     */
    private fun getOpticalFlow(session: ISession, uav: Uav, now: Long) {
        if (!uav.moduleManager.contain(22)) {
            return
        }
        if (now - uav.opticalFlowData.lastUpdateAt < 1000) {
            return
        }
        try {
            val result = session.call(CommandManager.otherCommand.getOpticalFlow()).setTo(uav.localEndpoint).retry(0).execute().result
            uav.opticalFlowData.update(result)
        } catch (ignore: Exception) {
        }

    }

    private fun getPowerData(session: ISession, uav: Uav, now: Long) {
        // The interval is 510 ms during factory motor check and 2340 ms otherwise.
        if (now - uav.powerSystemData.updateTime >= if (AppConfig.FACTORY.MOTOR_CHECK) 510 else 2340) {
            try {
                val status = session.call(CommandManager.fcCommand.powerSystemStatus)
                        .setTo(uav.localEndpoint).retry(0).execute().result
                uav.powerSystemData.update(status)
                uav.getLinkStatus(1).ok()
            } catch (e: Exception) {
                e.printStackTrace()
                uav.getLinkStatus(1).fail()
            }

        }
    }

    /**
     * Works in three stages: SLAM and XSense info every 2.5 s, the global plan header when it is
     * invalidated, and then one page of plan points per pass while the UAV is flying.
     */
    private fun getXSenseData(session: ISession, uav: Uav, now: Long) {
        if (!uav.moduleManager.contain(21)) {
            return
        }

        val xsense = uav.xSenseData
        if (xsense.exist && now - xsense.updateTime >= 2500) {
            try {
                val slamDataResult = session.call(CommandManager.fcCommand.slamData).setTo(uav.localEndpoint).retry(0).execute().result
                xsense.update(slamDataResult)
                xsense.updateTime = now
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                val info = session.call(CommandManager.xSenseCommand.getXSenseInfo(XSenseInfo())).setTo(uav.localEndpoint).retry(0).execute().result
                        ?: return
                uav.xSenseData.update(info)
                xsense.updateTime = now
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (xsense.exist && xsense.planPathInfo.updateState.isInvalidate()) {
            try {
                val globalPlanInfoResult = session.call(CommandManager.xSenseCommand.globalPlanInfo)
                        .setTo(uav.localEndpoint).retry(0).execute().result
                        ?: return

                // A new path timestamp restarts paging: the read counter goes back to -1 and the
                // point list is replaced.
                if (globalPlanInfoResult.path_timestamp != xsense.planPathInfo.timestamp) {
                    xsense.planPathInfo.timestamp = globalPlanInfoResult.path_timestamp
                    xsense.planPathInfo.number = globalPlanInfoResult.path_number
                    xsense.planPathInfo.pathPageCount = globalPlanInfoResult.path_page_count
                    xsense.planPathInfo.pathPageRead = -1
                    xsense.planPathInfo.points = ArrayList()
                }

                xsense.planPathInfo.updateState.update()
            } catch (ignore: Exception) {
            }

        }

        // Plan pages are fetched only while the flight status is above STOP.
        if (uav.fcData.flightStatus <= FlightStatus.STOP) {
            return
        }
        // Paging stops once every page is read. For example, with three pages the counter moves
        // -1, 0, 1, 2 and stops at 2, which is pathPageCount - 1.
        if (xsense.planPathInfo.pathPageCount == 0 || xsense.planPathInfo.pathPageRead >= xsense.planPathInfo.pathPageCount - 1) {
            return
        }
        try {
            val detail = session.call(CommandManager.xSenseCommand.globalPlanDetail).setTo(uav.localEndpoint).retry(0).execute().result
            // A page from a different path than the stored header is dropped without advancing the
            // counter.
            if (detail == null || detail.path_timestamp != xsense.planPathInfo.timestamp) {
                return
            }
            for (i in 0 until detail.record_of_page) {
                val point = detail.plan_path[i]
                // Raw latitude and longitude are scaled by 1e-7 and height by 0.1; for example, a
                // raw lat of 301234567 becomes 30.1234567 and a raw height of 125 becomes 12.5.
                xsense.planPathInfo.points.add(LatLngAlt(
                        point.lat.toDouble() * 1e-7,
                        point.lng.toDouble() * 1e-7,
                        point.height.toDouble() * 0.1
                ))
            }
            // The counter advances only after every record of the page has been appended, so a
            // failed page is requested again.
            xsense.planPathInfo.pathPageRead = xsense.planPathInfo.pathPageRead + 1
        } catch (ignore: Exception) {
        }

    }

    /**
     * Throttled to once every 5 s. A null result returns early, and a missing fcId throws, which
     * is swallowed here.
     */
    private fun updateSprayExceptionData(session: ISession, uav: Uav) {
        if (System.currentTimeMillis() - uav.sprayData.exception.updateTime < 5000) {
            return
        }
        try {
            val result = session.call(CommandManager.sprayV5Command.sprayExceptionData).setTo(uav.localEndpoint).retry(0).execute().result ?: return
            uav.sprayData.exception.update(uav.fcId ?: throw NullPointerException(), result)
        } catch (ignore: Exception) {
        }

    }

    /**
     * The thread body. It loops while the run flag is set and this thread is still the current
     * looper, and polls each deployed UAV over the local session.
     */
    private val looperRun = Runnable {
        logd { "Uav looper start" }
        try {
            isRunning = true
            // a thread that stop() let go after 100 ms ends once another has taken its place, so no two share uavs
            while (isRunning && looperThread === Thread.currentThread()) {
                // With no session, or a closed one, every known UAV is marked as link-failed and
                // the loop retries after 200 ms.
                val session = SessionManager.getLocalSession()
                if (session == null || !session.isOpened) {
                    logd { "No Session or Session is Closed, $session" }
                    this.lossAllUavs()
                    Thread.sleep(200)
                } else {
                    // While the session manager reports silent, polling pauses in 500 ms steps.
                    if (SessionManager.isSilent()) {
                        sleep(500)
                        continue
                    }

                    // Reloaded on every pass, so UAVs deployed or removed in between are picked
                    // up.
                    uavs.clear()
                    uavs.addAll(UavManager.getDeploys())
                    if (uavs.isEmpty()) {
                        sleep(500)
                        continue
                    }
                    try {
                        for (uav in uavs) {
                            if (!OUTPUT_LEVEL_2_ENABLED || AppConfig.DEBUG.DISABLE_LOCAL_LINK) {
                                uav.getLinkStatus(1).fail()
                                Thread.sleep(200)
                                continue
                            }
                            // Taken again for each UAV, so a slow earlier UAV does not make the
                            // next UAV's interval checks use a stale time.
                            now = System.currentTimeMillis()
                            var ok = getFCData(session, uav)
                            if (ok) {
                                getTaskData(session, uav, now)
                                getModules(session, uav)
                                getFlightProfile(session, uav, now)
                                setLogPublish(uav, session)
                                if (AppConfig.FACTORY.MOTOR_CHECK){
                                    getExFlightData(session, uav)
                                }
                                if (OUTPUT_LEVEL_1_ENABLED) {
                                    ok = getFCHome(session, uav, now)
                                    ok = getAltitudeData(session, uav)
                                    getExpressData(session, uav)
                                    getFCConfig(session, uav, now)
                                    getOutput1Data(session, uav)
                                    getBatteryData(session, uav, now)
                                    getRtkStatus(session, uav, now)
                                    getSprayData(session, uav)
                                    getSpreadData(session, uav)
                                    getOpticalFlow(session, uav, now)
                                    getPowerData(session, uav, now)
                                    getXSenseData(session, uav, now)
                                    getRadarData(session, uav, now)
                                } else {
                                    logd { "获取数据Looper（LEVEL1)挂起" }
                                }

                                // checkTask runs only after a successful FC read.
                                uav.checkTask(now)
                            }

                            // UavUpdateEvent is posted only for the current UAV, and UavCheckEvent
                            // for every UAV; both are posted even when the FC read failed.
                            if (UavManager.currentUav == uav) {
                                Bus.postSticky(UavUpdateEvent(uav))
                            }
                            Bus.postSticky(UavCheckEvent(uav))

                            // A UAV that went offline less than 2 s ago gets a 100 ms pause and no
                            // listener call.
                            if (!uav.isOnline() && uav.getLinkStatus(1).getOfflineTime() < 2000) {
                                logd { uav.name.toString() + "离线了切换中" }
                                this.sleep(100)
                                continue
                            }
                            SprayEnable
                            for (listener in listeners) {
                                listener.onUavDataUpdated(uav)
                            }
                        }
                    } catch (e: Exception) {
                        // An exception here abandons the remaining UAVs of this pass; the outer
                        // loop continues with the next pass.
                        e.printStackTrace()
                    }

                    // A 100 ms pause between passes.
                    sleep(100)
                }
            }
        } catch (e: InterruptedException) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
        logi { "data update thread over" }
    }

    /**
     * Records prescription spray samples: datas holds samples not yet written to the file, and
     * callData holds every sample passed to SprayDone. writer is synchronized, so concurrent calls
     * do not interleave their list and file changes.
     */
    inner class PrescriptionSprayDataWriter {
        private val datas = ArrayList<PrescriptionSprayData>()
        private var callData = ArrayList<PrescriptionSprayData>()

        @Synchronized
        @Throws(IOException::class)
        fun writer(uav: Uav) {
            // While the task is running, each call adds one sample taken from the UAV's current
            // position and pump rate.
            if (uav.taskData.status == TaskStatus.RUNNING) {
                val data = PrescriptionSprayData(
                    System.currentTimeMillis(),
                    uav.fcData.latitude,
                    uav.fcData.longitude,
                    uav.sprayData.pumpRate
                )
                datas.add(data)
                callData.add(data)
                // The buffer is flushed to the file exactly when it reaches 30 samples, then
                // emptied.
                if (datas.size == 30) {
                    val tempFile = File(SparyFilePath)
                    val parentDic = tempFile.parentFile
                    if (!parentDic.exists()) {
                        parentDic.mkdirs()
                    }
                    val writer = FileWriter(tempFile, true)
                    for (item in datas) {
                        writer.write(item.toString() + "\n")
                    }
                    datas.removeAll(datas)
                    writer.close()
                }
                // The callback receives a copy of callData, which keeps growing until the flush
                // branch clears it, so each call passes all samples since the last clear.
                if (SprayDone != null) {
                    val prescriptionSprayData = callData.clone() as ArrayList<PrescriptionSprayData>
                    SprayDone?.invoke(prescriptionSprayData, SprayWidth)
                }
            } else if (!datas.isEmpty()) {
                val file = File(SparyFilePath)
                val parentFile = file.parentFile
                if (!parentFile.exists()) {
                    parentFile.mkdirs()
                }
                val writer = FileWriter(file, true)
                for (sprayData in datas) {
                    writer.write(sprayData.toString() + "\n")
                }
                datas.clear()
                Log.i("Up_Prescription", "done")
                if (SprayDone != null) {
                    val datasClone = callData.clone() as ArrayList<PrescriptionSprayData>
                    SprayDone?.invoke(datasClone, SprayWidth)
                }
                callData.clear()
                writer.close()
            }
        }
    }
}
