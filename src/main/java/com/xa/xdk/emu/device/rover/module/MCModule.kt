/*
 * Plays the drive-controller module of a device: it takes packets from the session, unwraps the
 * XLink HS frame, then the DLS frame, then the SuperX command, and answers commands for module
 * type 1 from the state kept in its fields. Packets for other module types go to each child module
 * in modules that can take a session packet. The route state comes in two forms: the older route,
 * filled by onSetRouteConfig and onSetWayPoint, and the sub-commands behind 0x43, which work on
 * task.route. A route must be configured before any waypoints are written, because the config step
 * sizes the arrays that later writes are checked against. Replies go through send, which wraps the
 * payload back into DLS and XLink HS frames.
 */
package com.xa.xdk.emu.device.rover.module

import android.util.Log
import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.core.IEmulatorContext
import com.xa.xdk.emu.device.common.IDeviceSession
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.rover.action.RoverRouteAction
import com.xa.xdk.emu.device.rover.model.RouteV2
import com.xa.xdk.emu.device.rover.model.WayPointProfileV2
import com.xa.xdk.emu.device.rover.model.WayPointV2
import com.xa.xdk.emu.device.uav.xp.model.Route
import com.xa.xdk.emu.device.uav.xp.model.WayPoint
import com.xa.xdk.emu.device.uav.xp.module.BaseModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.protocol.GetFCData
import com.xa.xdk.emu.device.uav.xp.protocol.GetModules
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter

class MCModule(val context: IEmulatorContext) : SuperXModule(),
    ISuperXController,
    IDeviceSession {

    /**
     * Current route task. Each V2 handler checks its taskId against incoming requests, and
     * onClearRouteConfig replaces the whole object.
     */
    var task = RouteTask()
    /**
     * Operate mode set by onSetRouteConfigV2. The V2 handlers answer only requests that carry the
     * same mode.
     */
    var mode = 0
    /**
     * Starting a route is refused while this is above 1. Its initial value of 1 lets the first
     * start through.
     */
    var flightStatus = 1
    var flightError = 0
    var flightMode = 0
    var flightTime = 0L
    var diffAge = 6
    var satelliteNumber = 16
    var homeLongitude = 113.0
    var homeLatitude = 23.0
    var homeAltitude = 0
    var height = 5.0
    var absoluteHeight = 2.5
    var fixMode = 6
    var groundSpeed = 0.0
    var headingAccuracy = 0
    var heading = 0.0
    var stationID = 0
    var sensorState = 0
    var sonarEnabled = false
    var oaMode = 0
    var voltage = 0
    var rCRSSI = 0
    var rCType = 0
    var satelliteAccuracy = 0

    /**
     * Each array holds 8 entries, and the status replies write exactly 8 of each. An array with
     * fewer entries would make those loops throw.
     */
    class PowerSystem {
        var motorMode = 0
        var motorState = 0
        var motorWorkState = 0
        var motorStatusBit = 0
        var speed = IntArray(8)
        var outputVolt = IntArray(8)
        var outputCurr = IntArray(8)
        var cpuTemp = IntArray(8)
        var mosBoardTemp = IntArray(8)
        var status = IntArray(8)
    }


    var homeInfo = HomeInfo()

    class HomeInfo {
        companion object {
            const val FLAG_DEFAULT = 1
            const val FLAG_CUSTOM = 2
            const val FLAG_TAKEOFF = 3

            const val TF_MODE_OFF = 1
            const val TF_MODE_ON = 2

            const val HEAD_MODE_AUTO_BACKWARD = 1
            const val HEAD_MODE_HOLD = 2
            const val HEAD_MODE_FORWARD = 3
            const val HEAD_MODE_BACKWARD = 4
        }

        var flag = 0
        var tfMode = 0
        var headMode = 0
        var longitude = 0.0
        var latitude = 0.0
        var height = 0.0
        var tfHeight = 0.0
        var takeoffLongitude = 0.0
        var takeoffLatitude = 0.0
        var takeoffAltitude = 0.0
        var powerOnLongitude = 0.0
        var powerOnLatitude = 0.0
        var powerOnAltitude = 0.0
    }

    var powerSystem = PowerSystem()

    /**
     * Holds the V2 route config (counts, loop mode, waypoint and profile arrays) next to run
     * status fields, and is logged through toString.
     */
    class RouteTask {
        var taskId: Int = 0
        var wpNum: Int = 0
        var wpLen: Int = 0
        var wpProfileNum: Int = 0
        var wpProfileLen: Int = 0
        var custom: ByteArray = ByteArray(16)
        var route: RouteV2 = RouteV2()

        var startWpIndex: Int = 0
        var currentWpIndex: Int = 0
        var currentWpProfileIndex: Int = 0
        var wpStatus: Int = 0
        var wpProfileStatus: Int = 0
        var loopMode: Int = 0
        var taskStatus: Int = 0
        var startTimeITow: Int = 0
        var startTimeWeek: Int = 0
        var endTimeITow: Int = 0
        var endTimeWeek: Int = 0

        override fun toString(): String {
            return "RouteTask(taskId=$taskId, wpNum=$wpNum, wpLen=$wpLen, wpProfileNum=$wpProfileNum, " +
                    "wpProfileLen=$wpProfileLen, custom=${custom.contentToString()}, route=$route, " +
                    "startWpIndex=$startWpIndex, currentWpIndex=$currentWpIndex, " +
                    "currentWpProfileIndex=$currentWpProfileIndex, wpStatus=$wpStatus, " +
                    "wpProfileStatus=$wpProfileStatus, loopMode=$loopMode, taskStatus=$taskStatus, " +
                    "startTimeITow=$startTimeITow, startTimeWeek=$startTimeWeek, endTimeITow=$endTimeITow, " +
                    "endTimeWeek=$endTimeWeek)"
        }
    }

    /**
     * Route for the older commands (8, 10, 11). It is kept apart from task.route, which the 0x43
     * sub-commands use.
     */
    var route = Route()

    /**
     * Started, stopped, paused and resumed by the command handlers below.
     */
    val routeAction = RoverRouteAction(this)

    init {
        name = "drive controller"
        modId = defaultId(1)
        // Same value 1 that onReceived tests to decide whether a command belongs to this module.
        modType = 1
        modSoftwareVersion = ModuleVersion.toLong("1.86.265")
        modHardwareVersion = ModuleVersion.toLong("5.0.0")
    }

    override var modules = ArrayList<SuperXModule>()


    @Suppress("UNCHECKED_CAST")
    override fun <T : SuperXModule> getModule(@Suppress("SameParameterValue") moduleType: Int, moduleIndex: Int): T? {
        return try {
            modules.firstOrNull { it.modType == moduleType } as? T
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun getDeviceSession(): IDeviceSession {
        return this
    }

    override fun <T : SuperXModule> getModule(@Suppress("SameParameterValue") moduleType: Int): T? {
        // Delegates to the two-argument overload with index 1.
        return getModule(moduleType, 1)
    }

    override fun onReceived(buffer: ByteArray, from: IEndPoint) {
        // Unwraps in order: XLink HS frame, then the DLS frame inside its payload, then the SuperX
        // command. A DLS pack with a null payload throws at the !! below.
        val xlinkHSPack = XLinkHSMessagePack.from(buffer)
        val dlsPack = DLSMessagePack.from(xlinkHSPack.payload)
        val endpoint = XLinkEndPoint(xlinkHSPack.address)
        val request = SuperXCommand.from(dlsPack.payload!!)

        // Commands for this module are dispatched by CMD. A CMD with no branch gets no reply.
        if (request.moduleType == 1) {
            when (request.CMD) {
                8 -> onSetRouteConfig(request, endpoint)
                9 -> onGetRouteData(request, endpoint)
                10 -> onGetWayPoint(request, endpoint)
                11 -> onSetWayPoint(
                    request,
                    endpoint
                )
                16 -> onGetModules(request, endpoint)
                6 -> onSetFlight(request, endpoint)
                4 -> onGetFCData(request, endpoint)
                28 -> onSetHomeInfo(request, endpoint)
                29 -> onGetHomeInfo(request, endpoint)
                13 -> onSetSwitches(request, endpoint)
                20 -> onGetBatteryStatus(request, endpoint)
                21 -> onGetPowerStatus(request, endpoint)
                46 -> onSetCollisionProtection(request, endpoint)
                51 -> onSetHeightProtection(request, endpoint)
                17 -> onGetDataOutput(request, endpoint)
                42 -> onGetRouteRecord(request, endpoint)
                40,
                41 -> responseSuccess(request, endpoint)
                0x19 -> onCommand0x19(request, endpoint)
                0x43 -> onCommand0x43(request, endpoint)
            }
        } else {
            // Forwards the original, still-wrapped buffer to every child that implements
            // IDeviceSession. The endpoint passed along is the one rebuilt from the frame address.
            modules.forEach {
                if (it is IDeviceSession) {
                    it.onReceived(buffer, endpoint)
                }
            }
        }
    }

    private fun onCommand0x43(request: SuperXCommand, endpoint: XLinkEndPoint) {
        val data = request.data
        // A sub-command needs at least one byte of payload, so shorter data is dropped without a
        // reply.
        if (data.size < 2) {
            return
        }
        // The first byte selects the sub command, the rest is its payload
        val payload = ByteArray(data.size - 1)
        System.arraycopy(data, 1, payload, 0, data.size - 1)
        // Replaces request.data so each sub-handler reads its payload from offset 0. For example,
        // data [2, a, b, c] becomes [a, b, c] and goes to onSetWayPointV2.
        request.data = payload
        when (data[0].toInt()) {
            1 -> onSetRouteConfigV2(request, endpoint)
            2 -> onSetWayPointV2(request, endpoint)
            3 -> onSetWayPointProfileV2(request, endpoint)

            4 -> onGetRouteConfig(request, endpoint)
            5 -> onGetWayPointV2(request, endpoint)
            6 -> onGetWayPointProfileV2(request, endpoint)
            7 -> onClearRouteConfig(request, endpoint)
            8 -> onTaskControl(request, endpoint)
            9 -> onGetTaskStatus(request, endpoint)
            else -> {}
        }
    }

    private fun onGetTaskStatus(request: SuperXCommand, endpoint: XLinkEndPoint) {
        // Payload is 4 status bytes, 8 u16 speeds (16 bytes) and five groups of 8 u8 values (40
        // bytes), 60 bytes in all. This is the same layout as onGetPowerStatus.
        val converter = BufferConverter(60).apply {
            putU8(powerSystem.motorMode)
            putU8(powerSystem.motorState)
            putU8(powerSystem.motorWorkState)
            putU8(powerSystem.motorStatusBit)

            repeat(8) {
                putU16(powerSystem.speed[it])
            }

            repeat(8) {
                putU8(powerSystem.outputVolt[it])
            }

            repeat(8) {
                putU8(powerSystem.outputCurr[it])
            }

            repeat(8) {
                putU8(powerSystem.cpuTemp[it])
            }

            repeat(8) {
                putU8(powerSystem.mosBoardTemp[it])
            }

            repeat(8) {
                putU8(powerSystem.status[it])
            }
        }
        responseData(request, endpoint, converter.buffer())
    }

    private fun onGetRouteConfig(request: SuperXCommand, endpoint: XLinkEndPoint) {

    }

    private fun onTaskControl(request: SuperXCommand, endpoint: XLinkEndPoint) {
        Log.d("MCModule", "receive onTaskControl")
        val converter = BufferConverter(request.data)
        // Header: u16 task id, one skipped byte, then u8 operate mode.
        val taskId = converter.u16
        converter.skip(1)
        val operateMode = converter.u8.toInt()

        // A request for another task or another mode gets no reply at all.
        if (taskId != task.taskId || mode != operateMode) {
            return
        }
        val cmd = converter.u8.toInt()
        val transMode = converter.u8.toInt()
        val code = when (cmd) {
            // Stop sets flightStatus to 2. After that, a start (0x07) returns code 1, and within
            // this class only onClearRouteConfig lowers the status again.
            0x06 -> {
                flightStatus = 2
                routeAction.stop()
                0
            }
            0x07 -> {
                // Start is refused with code 1 while flightStatus is above 1. Any cmd other than
                // 0x06 or 0x07 also answers code 1.
                if (flightStatus > 1) {
                    1
                } else {
                    this.routeAction.start()
                    0
                }
            }
            else -> 1
        }
        // Read after the cmd and trans mode bytes, and stored whatever the result code.
        task.startWpIndex = converter.u16
        Log.d("MCModule", "onTaskControl Cmd:${cmd} TransMode:$transMode")
        // Reply is 8 bytes: task id, a constant 2, operate mode, a zero u16, result code (0 ok, 1
        // refused) and a zero byte.
        val data = BufferConverter(8).apply {
            putU16(task.taskId)
            putU8(2)
            putU8(operateMode)
            putU16(0)
            putU8(code)
            putU8(0)
        }.buffer()
        responseData(request, endpoint, data)
    }

    private fun onClearRouteConfig(request: SuperXCommand, endpoint: XLinkEndPoint) {
        // A fresh RouteTask resets taskId to 0, so the reply below carries 0. Only a config with a
        // matching id and mode will pass the V2 checks afterwards, while mode itself keeps its
        // value.
        task = RouteTask()
        flightStatus = 0
        Log.d("MCModule", "onClearRouteConfig")
        val data = BufferConverter(8).apply {
            putU16(task.taskId)
            putU8(2)
            putU8(mode)
            putU16(0)
            putU8(0)
            putU8(0)
        }.buffer()
        responseData(request, endpoint, data)
    }

    private fun onSetRouteConfigV2(request: SuperXCommand, endpoint: XLinkEndPoint) {
        val converter = BufferConverter(request.data)
        // Layout after the sub-command byte: u16 task id, one skipped byte, u8 mode, four u16
        // counts and lengths, then u8 loop mode, 13 bytes in all.
        task.taskId = converter.u16
        converter.skip(1)
        mode = converter.u8.toInt()
        task.wpNum = converter.u16
        task.wpLen = converter.u16
        task.wpProfileNum = converter.u16
        task.wpProfileLen = converter.u16
        task.loopMode = converter.u8.toInt()

        // The arrays are sized here from wpNum and wpProfileNum. Later waypoint and profile writes
        // are bounds-checked against these sizes, so this config must arrive first.
        task.route.waypoints = Array(task.wpNum) { WayPointV2() }
        task.route.waypointProfiles = Array(task.wpProfileNum) { WayPointProfileV2() }

        Log.d("MCModule", "onSetRouteConfigV2 task:${task}")
        val data = BufferConverter(8).apply {
            putU16(task.taskId)
            putU8(2)
            putU8(mode)
            putU16(0)
            putU8(0)
            putU8(0)
        }.buffer()
        responseData(request, endpoint, data)
    }

    private fun onGetWayPointV2(request: SuperXCommand, endpoint: XLinkEndPoint) {

    }

    private fun onGetWayPointProfileV2(request: SuperXCommand, endpoint: XLinkEndPoint) {

    }


    private fun onSetWayPointProfileV2(request: SuperXCommand, endpoint: XLinkEndPoint) {
        Log.d("MCModule", "receive onSetWayPointProfileV2")
        val converter = BufferConverter(request.data)
        val taskId = converter.u16
        converter.skip(1)
        val operateMode = converter.u8.toInt()

        if (taskId != task.taskId || mode != operateMode) {
            return
        }
        // After the 4-byte task header come a u16 start index, a u8 count and a skipped byte.
        val startIndex = converter.u16
        val num = converter.u8.toInt()
        converter.skip(1)

        // The whole batch must fit the array sized by the config. For example, with 3 profiles,
        // start 2 and count 2 gives 4, which is over 3, so nothing is written and no reply is
        // sent.
        if (startIndex < 0 || startIndex + num > task.route.waypointProfiles.size) {
            return
        }

        repeat(num) { index ->
            val profile = WayPointProfileV2().apply {
                this.Index = converter.u16
                this.RowNum = converter.u16
                this.StartWp = converter.u16
                this.EndWp = converter.u16
                this.WorkArea = converter.u8.toInt()
                this.TransType = converter.u8.toInt()
                converter.skip(2)
                converter.skip(8)
            }
            task.route.waypointProfiles[startIndex + index] = profile
        }

        Log.d("MCModule", "onSetWayPointProfileV2 task:${task}")
        val data = BufferConverter(8).apply {
            putU16(task.taskId)
            putU8(2)
            putU8(operateMode)
            putU16(0)
            putU8(0)
            putU8(0)
        }.buffer()
        responseData(request, endpoint, data)
    }

    private fun onSetWayPointV2(request: SuperXCommand, endpoint: XLinkEndPoint) {
        Log.d("MCModule", "receive onSetWayPointV2")
        val converter = BufferConverter(request.data)
        val taskId = converter.u16
        converter.skip(1)
        val operateMode = converter.u8.toInt()

        if (taskId != task.taskId || mode != operateMode) {
            return
        }
        val startIndex = converter.u16
        val num = converter.u8.toInt()
        converter.skip(1)

        if (startIndex < 0 || startIndex + num > task.route.waypoints.size) {
            return
        }

        repeat(num) { index ->
            val tmp = WayPointV2().apply {
                this.Index = converter.u16
                this.HoldTime = converter.u16
                this.Longitude = converter.s32 * 1e-7
                this.Latitude = converter.s32 * 1e-7
                this.Height = converter.s32
                this.Speed = converter.s16 * 0.1
                this.Type = converter.u8.toInt()
                converter.skip(1)
            }
            task.route.waypoints[startIndex + index] = tmp
        }

        Log.d("MCModule", "onSetWayPointV2 task:${task}")
        val data = BufferConverter(8).apply {
            putU16(task.taskId)
            putU8(2)
            putU8(operateMode)
            putU16(0)
            putU8(0)
            putU8(0)
        }.buffer()
        responseData(request, endpoint, data)
    }

    private fun onCommand0x19(request: SuperXCommand, endpoint: IEndPoint) {
        // Replies only when a GPS child exists; without one the request gets no reply. Altitude is
        // sent × 100, so 12.34 becomes 1234, followed by flightError as one signed byte.
        getModule<GPSModule>(ModuleType.GPS)?.also { gps ->
            val data = BufferConverter(24).apply {
                putS32((gps.altitude * 100).toInt())
                putS8(flightError)
            }.buffer()
            responseData(request, endpoint, data)
        }
    }

    private fun onSetCollisionProtection(request: SuperXCommand, endpoint: IEndPoint) {
        // Accepts the request without reading its data.
        responseSuccess(request, endpoint)
    }

    private fun onGetRouteRecord(request: SuperXCommand, endpoint: IEndPoint) {
        // Fixed record of 60 bytes: 4 header bytes, four u32 values (route id, two timestamps and
        // 33), four u8 values, 4 skipped bytes, then the bytes 1 to 32.
        val converter = BufferConverter(60).apply {
            putU8(1)
            putS8(1)
            skip(2)
            putU32(route.id)
            putU32(System.currentTimeMillis())
            putU32(System.currentTimeMillis() + 20)
            putU32(33)
            putU8(3)
            putU8(1)
            putU8(2)
            putU8(3)
            skip(4)
            repeat(32) {
                putU8(it + 1)
            }
        }
        responseData(request, endpoint, converter.buffer())
    }

    private fun onGetPowerStatus(request: SuperXCommand, endpoint: IEndPoint) {
        // Same 60-byte layout as onGetTaskStatus: 4 motor status bytes, 8 u16 speeds, then 8 bytes
        // each of voltage, current, CPU temperature, MOS board temperature and status.
        val converter = BufferConverter(60).apply {
            putU8(powerSystem.motorMode)
            putU8(powerSystem.motorState)
            putU8(powerSystem.motorWorkState)
            putU8(powerSystem.motorStatusBit)

            repeat(8) {
                putU16(powerSystem.speed[it])
            }

            repeat(8) {
                putU8(powerSystem.outputVolt[it])
            }

            repeat(8) {
                putU8(powerSystem.outputCurr[it])
            }

            repeat(8) {
                putU8(powerSystem.cpuTemp[it])
            }

            repeat(8) {
                putU8(powerSystem.mosBoardTemp[it])
            }

            repeat(8) {
                putU8(powerSystem.status[it])
            }
        }
        responseData(request, endpoint, converter.buffer())
    }

    private fun onGetBatteryStatus(request: SuperXCommand, endpoint: IEndPoint) {
        // The battery child builds and sends the reply itself. Without that child, nothing is
        // sent.
        getModule<BaseModule>(ModuleType.BATTERY)?.onRequest(request, endpoint)
    }

    private fun onGetFCData(request: SuperXCommand, endpoint: IEndPoint) {
        // Requests flagged as needing no response are ignored. Otherwise a reply goes out only
        // when a GPS child exists.
        if (!request.isNoResponse) {
            getModule<GPSModule>(ModuleType.GPS)?.also { gps ->
                responseData(request, endpoint, GetFCData.Out().apply {
                    this.rcRssi = 24
                    this.sensorState = this@MCModule.sensorState
                    this.headingAccuracy = this@MCModule.headingAccuracy
                    this.diffAge = gps.diffage
                    this.stationId =
                        gps.stationId + if (gps.stationSource == 1) 0x8000 else 0
                    // Degrees are scaled by 1e7 and truncated by toInt. Heights and ground speed
                    // are scaled by 100, and heading by 10, so 5.0 is sent as 500.
                    this.latitude = (gps.latitude * 1e7).toInt()
                    this.longitude = (gps.longitude * 1e7).toInt()
                    this.height = (this@MCModule.height * 100).toInt()
                    this.groundSpeed = (this@MCModule.groundSpeed * 100).toInt()
                    this.absoluteHeight = (this@MCModule.absoluteHeight * 100).toInt()
                    this.fixMode = gps.fixMode
                    this.homeLatitude = (this@MCModule.homeLatitude * 1e7).toInt()
                    this.homeLongitude = (this@MCModule.homeLongitude * 1e7).toInt()
                    this.flightMode = this@MCModule.flightMode
                    this.flightStatus = this@MCModule.flightStatus
                    this.heading = (this@MCModule.heading * 10).toInt()
                    this.satelliteNumber = gps.satellites
                    this.sonarEnabled = if (this@MCModule.sonarEnabled) 1 else 0
                    this.flightTime = this@MCModule.flightTime
                    println("MCModule onGetFCData:latitude=${this.latitude} longitude=${this.longitude}")
                }.getBuffer())
            }
        }
    }

    private fun onSetFlight(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        val action = converter.u8.toInt()
        // Second byte is read only to advance past it.
        converter.u8
        when (action) {
            1 -> {
                // Action 1 is refused while flightStatus is above 1; otherwise it changes nothing
                // and is answered with success.
                if (flightStatus > 1) {
                    responseFailure(request, endpoint)
                    return
                }

            }
            6 -> hover()
            3 -> gohome()
            2 -> landing()
            // Route start follows the same flightStatus rule as cmd 0x07 in onTaskControl.
            7 -> {
                if (flightStatus > 1) {
                    responseFailure(request, endpoint)
                    return
                } else {
                    routeAction.start()
                }
            }
            8 -> resume()
        }
        // Any action without a branch, and every branch that does not return early, ends with
        // success.
        responseSuccess(request, endpoint)
    }

    private fun onSetRouteConfig(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        // Layout: 16-byte identifier, then u8 point count, speed, finish action and heading mode,
        // 20 bytes in all.
        val guid = converter.getBytes(16)
        val numOfPoints = converter.u8.toInt()
        val speed = converter.u8
        val finishedAction = converter.u8
        val headingMode = converter.u8
        // Any running route is stopped before the old route is replaced by an array of blank
        // waypoints sized by the point count.
        routeAction.stop()
        task.custom = guid
        task.taskId = 0
        task.taskStatus = 1
        task.wpNum = numOfPoints
        route.id = 0
        route.waypoints = Array(numOfPoints) { WayPoint() }
        responseSuccess(request, endpoint)
    }

    /**
     * Takeoff, go-home and landing all just stop the route. Hover pauses it, and resume continues
     * a paused route.
     */
    fun takeoff() {
        routeAction.stop()
    }

    fun hover() {
        routeAction.pause()
    }

    fun gohome() {
        routeAction.stop()
    }

    fun landing() {
        routeAction.stop()
    }

    fun resume() {
        routeAction.resume()
    }

    private fun onGetRouteData(request: SuperXCommand, endpoint: IEndPoint) {
        // 40 bytes: the 16-byte identifier, start and end times (u32 and u16 each, both padded to
        // 8 bytes), two zero u16 values, two zero bytes, then task id and task status as single
        // bytes.
        val converter = BufferConverter(40).apply {
            putBytes(task.custom)
            putU32(task.startTimeITow)
            putU16(task.startTimeWeek)
            skip(2)
            putU32(task.endTimeITow)
            putU16(task.endTimeWeek)
            skip(2)
            putU16(0)
            putU16(0)
            putU8(0)
            putU8(0)
            putU8(task.taskId)
            putU8(task.taskStatus)
        }
        responseData(request, endpoint, converter.buffer())
    }

    private fun onSetSwitches(request: SuperXCommand, endpoint: IEndPoint) {
        val buffer = request.data
        // Empty data gets no reply and leaves the switches unchanged.
        if (buffer.isEmpty()) {
            return
        }
        // Only bit 0x2 of the first byte is used. 0x03 turns the sonar on, and 0x01 turns it off.
        sonarEnabled = (BitConvert.toU8(buffer, 0).toInt() and 0x2) == 0x2
        responseSuccess(request, endpoint)
    }

    private fun onGetDataOutput(request: SuperXCommand, endpoint: IEndPoint) {
        val buffer = request.data
        if (buffer.isEmpty()) {
            return
        }
        // The first byte picks the output block and is echoed as the first byte of the reply.
        // Other values get no reply.
        when (BitConvert.toU8(buffer, 0)) {
            0x01 -> {
                val converter = BufferConverter(16).apply {
                    putU8(0x01)
                }.buffer()
                responseData(request, endpoint, converter)
            }
            0x05 -> {
                // 17 bytes: the id, 15 skipped bytes, then oaMode in the last byte.
                val converter = BufferConverter(17).apply {
                    putU8(0x05)
                    skip(15)
                    putU8(oaMode)
                }
                responseData(request, endpoint, converter.buffer())
            }
            0x09 -> {
                val converter = BufferConverter(23).apply {
                    putU8(0x09)
                }
                responseData(request, endpoint, converter.buffer())
            }
        }
    }

    private fun onSetHomeInfo(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        // Layout: three u8 values, one skipped byte, s32 longitude and latitude (×1e-7), then s16
        // height and tf height (×0.1), 16 bytes in all. The takeoff and power-on fields are not
        // set here.
        homeInfo.flag = converter.u8.toInt()
        homeInfo.tfMode = converter.u8.toInt()
        homeInfo.headMode = converter.u8.toInt()
        converter.skip(1)

        homeInfo.longitude = converter.s32 * 1e-7
        homeInfo.latitude = converter.s32 * 1e-7
        homeInfo.height = converter.s16 * 0.1
        homeInfo.tfHeight = converter.s16 * 0.1
        responseSuccess(request, endpoint)
    }

    private fun onGetHomeInfo(request: SuperXCommand, endpoint: IEndPoint) {
        // Mirrors onSetHomeInfo's first 16 bytes with the same scaling, so a height of 2.5 goes
        // back as 25. Then come 4 skipped bytes and two s32 triples for the takeoff and power-on
        // points, 44 of the 48 bytes.
        val converter = BufferConverter(48).apply {
            putU8(homeInfo.flag)
            putU8(homeInfo.tfMode)
            putU8(homeInfo.headMode)
            skip(1)

            putS32((homeInfo.longitude * 1e7).toInt())
            putS32((homeInfo.latitude * 1e7).toInt())
            putS16((homeInfo.height * 10).toInt())
            putS16((homeInfo.tfHeight * 10).toInt())
            skip(4)

            putS32((homeInfo.takeoffLongitude * 1e7).toInt())
            putS32((homeInfo.takeoffLatitude * 1e7).toInt())
            putS32((homeInfo.takeoffAltitude * 100).toInt())

            putS32((homeInfo.powerOnLongitude * 1e7).toInt())
            putS32((homeInfo.powerOnLatitude * 1e7).toInt())
            putS32((homeInfo.powerOnAltitude * 100).toInt())
        }
        responseData(request, endpoint, converter.buffer())
    }

    private fun onSetHeightProtection(request: SuperXCommand, endpoint: IEndPoint) {
        val buffer = request.data
        if (buffer.isEmpty()) {
            return
        }
        // Sub-id 0x01 gets a 20-byte reply with nothing written, and 0x02 gets 4 bytes starting
        // 0x02, 0x01. Other ids get no reply.
        when (BitConvert.toU8(buffer, 0)) {
            0x01 -> {
                val converter = BufferConverter(20).apply {
                }.buffer()
                responseData(request, endpoint, converter)
            }
            0x02 -> {
                val converter = BufferConverter(4).apply {
                    putU8(0x02)
                    putU8(0x01)
                }.buffer()
                responseData(request, endpoint, converter)
            }
        }
    }


    private fun onGetWayPoint(request: SuperXCommand, endpoint: IEndPoint) {
        // Index is one unsigned byte, so 0 to 255. An index past the end of the route gets no
        // reply.
        val index = BitConvert.toU8(request.data, 0)
        if (index >= route.waypoints.size) {
            return
        }

        val wayPoint = route.waypoints[index.toInt()]
        val converter = BufferConverter(25).apply {
            // Adding 0.5 before toInt rounds positive values to the nearest unit. For example,
            // 113.00000004 × 1e7 = 1130000000.4 is sent as 1130000000.
            putS32(((wayPoint.longitude * 1e7) + 0.5).toInt())
            putS32(((wayPoint.latitude * 1e7) + 0.5).toInt())
            putS16((wayPoint.height * 10).toInt())
            // Speed × 10 goes into one unsigned byte, so 2.5 is sent as 25.
            putU8((wayPoint.speed * 10).toInt())
            putU8(wayPoint.type)
            putU8(wayPoint.headType)
            putU8(wayPoint.heightType)
            putS16(heading.toInt()) // current heading
            putU8(wayPoint.param0)
            putU8(wayPoint.param1)
            putU8(wayPoint.param2)
            putU8(wayPoint.param3)
            putU16(wayPoint.param4)
            putU16(wayPoint.param5)
        }
        responseData(request, endpoint, converter.buffer())
    }


    private fun onSetWayPoint(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        // Record: u8 index, s32 longitude and latitude (×1e-7), s16 height (×0.1), u8 speed
        // (×0.1), then type, head type and height type, 15 bytes in all.
        val wayPoint = WayPoint().apply {
            this.index = converter.u8.toInt()
            this.longitude = converter.s32 * 1e-7
            this.latitude = converter.s32 * 1e-7
            this.height = converter.s16 * 0.1
            this.speed = converter.u8 * 0.1
            this.type = converter.u8.toInt()
            this.headType = converter.u8.toInt()
            this.heightType = converter.u8.toInt()
        }

        // The waypoint is stored at its own index. An index outside the array sized by
        // onSetRouteConfig is dropped with no reply.
        if (wayPoint.index < 0 || wayPoint.index >= route.waypoints.size) {
            return
        }

        route.waypoints[wayPoint.index] = wayPoint

        // Holds the reply back by 5 ms. An interrupt only ends the wait early, and the success
        // reply is still sent.
        try {
            Thread.sleep(5)
        } catch (e: InterruptedException) {
        }
        responseSuccess(request, endpoint)
    }

    private fun onGetModules(request: SuperXCommand, endpoint: IEndPoint) {
        val info = GetModules.In(request.data)
        // The list is copied so this module can be added last without changing modules.
        val mModules = modules.toMutableList()
        mModules.add(this)

        val moduleCount = mModules.size
        var pageIndex = info.pageIndex
        // Pages hold two modules each, rounded up. For example, 4 modules give 2 pages and 5 give
        // 3.
        val pageCount = (if (moduleCount % 2 == 0) 0 else 1) + moduleCount / 2

        // A page past the end gets no reply.
        if (pageIndex >= pageCount) {
            return
        }
        responseData(request, endpoint, GetModules.Out().apply {
            this.pageCount = pageCount
            this.pageIndex = pageIndex

            // Doubled only after pageIndex has been copied into the reply, so the reply carries
            // the page number while the loop uses the start position. For example, page 2 of 5
            // modules covers 4..min(5, 4), which is the last module alone.
            pageIndex *= 2
            for (i in pageIndex..(pageIndex + 1).coerceAtMost(moduleCount - 1)) {
                val m = mModules[i]
                this.modules.add(GetModules.ModuleInfo().apply {
                    this.id = m.modId
                    this.firmwareVersion = m.modSoftwareVersion
                    this.hardwareVersion = m.modHardwareVersion
                    this.index = m.modIndex
                    this.port = m.modPort
                    this.status = m.modStatus
                    this.type = m.modType
                })
            }
        }.buffer)
    }

    override fun send(buffer: ByteArray, endPoint: IEndPoint) {
        // Routing fields are copied only from an XLinkEndPoint; other endpoints give just their
        // address.
        val xlinkhs = XLinkHSMessagePack().prepare {
            if (endPoint is XLinkEndPoint) {
                dataType = endPoint.dataType
                hwPort = endPoint.hwPort
                packetType = endPoint.packetType
                localPort = endPoint.localPort
                version = endPoint.version
                toPort = endPoint.toPort
                fromPort = endPoint.fromPort
            }
            address = endPoint.address
        }
        val dls = DLSMessagePack().prepare {
            type = 2
            priority = 4
            version = 0
            seq = 0
            timeout = 0
        }
        val fc = RawBufferPack(buffer)
        // The raw payload goes inside the DLS pack, which goes inside the XLink HS pack, the
        // reverse of the unwrapping in onReceived. The result is sent through the context's
        // session.
        context.getSession().sendTo(xlinkhs { dls { fc } }.buffer, endPoint)
    }
}
