/*
 * Emulates a drone's flight controller on the SuperX command protocol. Each incoming frame is
 * unwrapped from its XLinkHS and DLS packs into a SuperXCommand. FC commands go by number to a
 * handler, and any other module type's frame goes to the child modules. Handlers read and change
 * state held in this class: flight values, home info, route and task, config byte arrays,
 * in-memory files and the flight log. Flight commands go through takeoff, landing, gohome, hover
 * and resume, which stop or pause all five action objects before starting at most one. initData
 * resets the flight state and the children; userConfig, fcConfig, files, flightLog and rcChannels
 * are left untouched.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.core.IEmulatorContext
import com.xa.xdk.emu.device.common.IDeviceSession
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.uav.xp.action.GohomeAction
import com.xa.xdk.emu.device.uav.xp.action.LandingAction
import com.xa.xdk.emu.device.uav.xp.action.RouteAction
import com.xa.xdk.emu.device.uav.xp.action.TakeOffAction
import com.xa.xdk.emu.device.uav.xp.action.TapAndGoAction
import com.xa.xdk.emu.device.uav.xp.model.Route
import com.xa.xdk.emu.device.uav.xp.model.WayPoint
import com.xa.xdk.emu.device.uav.xp.protocol.GetFCData
import com.xa.xdk.emu.device.uav.xp.protocol.GetModules
import com.xa.xdk.emu.device.uav.xp.util.FlightStatus
import com.xa.xdk.emu.device.uav.xp.util.MetaMotion
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.xa.xdk.emu.device.uav.xp.util.TaskStatus
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter
import kotlin.math.max

/**
 * The FC module is also the controller that owns the other modules (ISuperXController) and the
 * device session that receives frames for them (IDeviceSession).
 */
class FCModule(val context: IEmulatorContext) : SuperXModule(), ISuperXController, IDeviceSession {

    /**
     * The module is its own session, so frames and replies for the whole drone pass through
     * onReceived and send here.
     */
    override fun getDeviceSession(): IDeviceSession = this

    /**
     * Each action is built with this module. takeoff, landing, gohome, hover, resume and
     * onSetTapAndGo drive their start, stop, pause and resume calls.
     */
    val routeAction = RouteAction(this)
    val landingAction = LandingAction(this)
    val gohomeAction = GohomeAction(this)
    val takeOffAction = TakeOffAction(this)
    val tapAndGoAction = TapAndGoAction(this)

    /**
     * Flight values that command 4 reports as scaled integers. initData sets them back to the same
     * defaults as these initializers, so both lists must change together.
     */
    var flightTime = 0L
    var rCType = 0
    var rCRSSI = 0
    var flightMode = 0
    var flightStatus = FlightStatus.STOP
    var headingAccuracy = 0
    var sensorState = 0
    var stationID = 0
    var satelliteAccuracy = 0
    /**
     * The home defaults in degrees. Times 1E7 they give 1130000000 and 230000000, which still fit
     * an Int (at most 2147483647).
     */
    var homeLongitude = 113.0
    var homeLatitude = 23.0
    var homeAltitude = 0
    /**
     * Reported as height times 100, so 5.0 goes out as 500, and the 2.5 of absoluteHeight goes out
     * as 250.
     */
    var height = 5.0
    var heading = 0.0
    var groundSpeed = 0.0
    var downSpeed = 0.0
    var absoluteHeight = 2.5
    var sonarEnabled = false
    var flightError = 0
    var oaMode = 0

    /**
     * The configuration that command 19 writes and 18 reads back, in its 42-byte wire layout.
     */
    var fcConfig = ByteArray(42)

    /**
     * The IMU calibration state that command 47 reads: 0 until a calibration starts, then 3 (done).
     */
    var insCalibration = 0

    /**
     * initData replaces these four objects with fresh instances rather than clearing their fields.
     */
    var homeInfo = HomeInfo()
    var powerSystem = PowerSystem()
    var route = Route()
    var task = RouteTask()

    /**
     * The FC's storage as the file command (50) reads it: the flight log "/LOG/X.LOG" takes one
     * line per flight command, and open files are kept by task index (1..255).
     */
    val flightLog = StringBuilder()
    /**
     * Maps a task index to the bytes captured when it was opened. Reads of a task see that
     * captured array, so log lines appended later are not visible to it.
     */
    private val openFiles = HashMap<Int, ByteArray>()

    /**
     * Files written with the file command (firmware for the FC's modules), by path; openPaths
     * names the file of each task opened for writing.
     */
    val files = HashMap<String, ByteArray>()
    /**
     * openPaths is filled only for mode 2 opens; a write (op 3) needs an entry here.
     */
    private val openPaths = HashMap<Int, String>()
    /**
     * The task index cycles 1..255 so it fits the one-byte field of the answers. A reused index
     * overwrites the older entry in openFiles.
     */
    private var nextFileTask = 1

    /**
     * The child modules. getModule searches this list by type, and onReceived forwards non-FC
     * frames to it.
     */
    override var modules: ArrayList<SuperXModule> = ArrayList()

    init {
        name = "flight controller"
        // The module's identity, as command 16 (onGetModules) reports it in the FC's own entry.
        modId = SuperXModule.defaultId(1)
        modType = ModuleType.FC
        modSoftwareVersion = ModuleVersion.toLong("1.87.265")
        modHardwareVersion = ModuleVersion.toLong("5.0.0")

        // modules is initialized above this block, so the forEach in initData runs over an empty
        // list here.
        initData()
    }

    /**
     * Puts the flight state back to its start values and cascades to every child module; command
     * 0x70 code 0xF001 triggers it too.
     */
    override fun initData() {
        super.initData()

        flightTime = 0L
        rCType = 0
        rCRSSI = 0
        flightMode = 0
        flightStatus = FlightStatus.STOP
        headingAccuracy = 0
        sensorState = 0
        stationID = 0
        satelliteAccuracy = 0
        homeLongitude = 113.0
        homeLatitude = 23.0
        homeAltitude = 0
        height = 5.0
        heading = 0.0
        groundSpeed = 0.0
        downSpeed = 0.0
        absoluteHeight = 2.5
        sonarEnabled = false
        flightError = 0
        oaMode = 0

        homeInfo = HomeInfo()
        powerSystem = PowerSystem()
        route = Route()
        task = RouteTask()

        modules.forEach { it.initData() }
    }

    /**
     * Frames are XLinkHS around DLS around a SuperXCommand. A DLS pack without payload makes the
     * !! throw.
     */
    override fun onReceived(buffer: ByteArray, from: IEndPoint) {
        val pack1 = XLinkHSMessagePack.from(buffer)
        val pack2 = DLSMessagePack.from(pack1.payload)
        // Replies go to an endpoint rebuilt from the XLinkHS address, not to the endpoint the
        // frame came in on.
        val endpoint = XLinkEndPoint(pack1.address)
        val command = SuperXCommand.from(pack2.payload!!)
        if (command.moduleType == ModuleType.FC) {
            // A command number not listed here gets no reply at all.
            when (command.CMD) {
                4 -> onGetFCData(command, endpoint)
                6 -> onSetFlight(command, endpoint)
                8 -> onSetRouteConfig(command, endpoint)
                9 -> onGetRouteData(command, endpoint)
                10 -> onGetWayPoint(command, endpoint)
                11 -> onSetWayPoint(command, endpoint)
                12 -> onSetRC(command, endpoint)
                13 -> onSetSwitches(command, endpoint)
                16 -> onGetModules(command, endpoint)
                // Command 18 answers with whatever command 19 stored last. Because 19 replaces the
                // whole array, the reply takes the length of that last payload.
                18 -> responseData(command, endpoint, fcConfig)
                19 -> { fcConfig = command.data; responseSuccess(command, endpoint) }
                17 -> onGetDataOutput(command, endpoint)
                20 -> onGetBatteryStatus(command, endpoint)
                21 -> onGetPowerStatus(command, endpoint)
                22 -> onSetXSenseObstacleAvoid(command, endpoint)
                24 -> onSetTapAndGo(command, endpoint)
                25 -> onCommand0x19(command, endpoint)
                26 -> onSetRouteDynamicOption(command, endpoint)
                27 -> onSetEmulator(command, endpoint)
                28 -> onSetHomeInfo(command, endpoint)
                29 -> onGetHomeInfo(command, endpoint)
                // Commands 40 and 41 are acknowledged without touching any state.
                40, 41 -> responseSuccess(command, endpoint)
                42 -> onGetRouteRecord(command, endpoint)
                43 -> onControllerConfig(command, endpoint)
                46 -> onSetCollisionProtection(command, endpoint)
                // 47 with 1 starts the calibration, which the emulated drone finishes at once; with 2 reads it.
                47 -> {
                    if (command.data[0].toInt() == 1) insCalibration = 3
                    // A start (1) stores 3 and answers 0; any other value answers the stored
                    // state, so 1 then 2 answers 0 then 3.
                    responseData(command, endpoint, byteArrayOf((if (command.data[0].toInt() == 1) 0 else insCalibration).toByte()))
                }
                50 -> onFileCommand(command, endpoint)
                51 -> onSetHeightProtection(command, endpoint)
                65 -> onGetUAVProfile(command, endpoint)
                // 0x70 is 112.
                0x70 -> onEmulatorCommand(command, endpoint)
            }
        } else {
            // Each child that is a session gets the original frame and the rebuilt endpoint, and
            // decides itself whether the command is its own.
            modules.forEach {
                if (it is IDeviceSession) it.onReceived(buffer, endpoint)
            }
        }
    }

    /**
     * Runs on the save command of the app's emulator drawer: the owner stores the drone's position.
     */
    var onSave: (() -> Unit)? = null

    /**
     * The app's emulator drawer (EmuCommands.getEmulator): a U16 code, then its data. 0x3001 moves
     * the drone (type 1) or its RTK base station (type 2) to latitude, longitude and altitude
     * (doubles after 4 bytes of type); 0xF001 resets the flight data; 0xF002 saves.
     */
    private fun onEmulatorCommand(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        // An unknown code still gets the success reply at the end.
        when (converter.u16) {
            0x3001 -> {
                val type = converter.u8
                // After the two-byte code and the one-byte type, three padding bytes put the
                // doubles at offsets 6, 14 and 22.
                converter.skip(3)
                val latitude = converter.double
                val longitude = converter.double
                val altitude = converter.double
                // Without a GPS module the command returns here and no reply is sent.
                val gps = getModule<GPSModule>(ModuleType.GPS, 1) ?: return
                if (type == 2) {
                    gps.station_latitude = latitude
                    gps.station_longitude = longitude
                    gps.station_altitude = altitude
                } else {
                    gps.latitude = latitude
                    gps.longitude = longitude
                    gps.altitude = altitude
                }
            }
            0xF001 -> initData()
            0xF002 -> onSave?.invoke()
        }
        responseSuccess(request, endpoint)
    }

    /**
     * The flight controller's user settings by byte address (its limits sit at 352..359), as command 43
     * reads (subcmd 1) and writes (subcmd 2) them; kept across resets, as the controller keeps them.
     */
    val userConfig = ByteArray(1024)

    /**
     * The request header is 8 bytes: subcmd, type, len, a spare byte and the U32 address; written
     * bytes follow from offset 8.
     */
    private fun onControllerConfig(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        val subcmd = converter.u8
        val type = converter.u8
        val len = converter.u8
        converter.skip(1)
        val address = converter.u32.toInt()
        // A range past the 1024 bytes is dropped without a reply. Address 1020 with len 8 ends at
        // 1028 and is dropped, while 352 with len 8 ends at 360 and is accepted.
        if (address + len > userConfig.size) return
        if (subcmd == 2) System.arraycopy(request.data, 8, userConfig, address, len)
        // The reply echoes the 8-byte header, and a read (subcmd 1) adds the len bytes at address.
        // A write reply is the header alone.
        val reply = BufferConverter(8 + if (subcmd == 1) len else 0)
            .putU8(subcmd).putU8(type).putU8(len).skip(1).putU32(address)
        if (subcmd == 1) reply.putBytes(userConfig.copyOfRange(address, address + len))
        responseData(request, endpoint, reply.buffer())
    }

    /**
     * The controller's own sensor emulation (command 27, SetEmulatorData): flag 1 puts the drone at the
     * given fix (Lo, La, Al: the 57th to 59th S32 after 4 bytes, degrees times 1E7 and millimetres); flag 0
     * stops it.
     */
    private fun onSetEmulator(request: SuperXCommand, endpoint: IEndPoint) {
        val data = request.data
        // 4 + 59 * 4 is 240 bytes. A shorter request with flag 1 is still answered with success
        // but moves nothing.
        if (BitConvert.toU8(data, 0) == 1 && data.size >= 4 + 59 * 4) {
            getModule<GPSModule>(ModuleType.GPS, 1)?.apply {
                // For example, 1130000000 / 1E7 gives 113.0 degrees, and an altitude of 25000 /
                // 1000.0 gives 25.0.
                longitude = BitConvert.toS32(data, 4 + 56 * 4) / 1E7
                latitude = BitConvert.toS32(data, 4 + 57 * 4) / 1E7
                altitude = BitConvert.toS32(data, 4 + 58 * 4) / 1000.0
            }
        }
        responseSuccess(request, endpoint)
    }

    /**
     * Echoes the type, subtype and serial from the request, ignoring its third byte. The other
     * reply fields are fixed values.
     */
    private fun onGetUAVProfile(request: SuperXCommand, endpoint: XLinkEndPoint) {
        val converter = BufferConverter(request.data)
        // The masks keep both bytes in 0..255.
        val uavType = converter.u8.toInt() and 0xFF
        val uavSubtype = converter.u8.toInt() and 0xFF
        converter.u8
        converter.skip(1)
        val uavSn = converter.u32
        responseData(request, endpoint, BufferConverter(16).apply {
            putU8(uavType)
            putU8(uavSubtype)
            putU8(8)
            skip(1)
            putU32(uavSn)
            putU16(20000)
            putU16(2000)
            putU16(200)
            putU16(23)
        }.buffer())
    }

    /**
     * The 24-byte reply holds the GPS altitude times 100 as an S32, then flightError as an S8, for
     * example 25.3 going out as 2530. Without a GPS module there is no reply.
     */
    private fun onCommand0x19(request: SuperXCommand, endpoint: IEndPoint) {
        val module = getModule<GPSModule>(ModuleType.GPS) ?: return
        responseData(request, endpoint, BufferConverter(24).apply {
            putS32((module.altitude * 100.0).toInt())
            putS8(flightError)
        }.buffer())
    }

    /**
     * Open (1; mode 2 writes), read (2), write (3) and close (6) of a file in the FC's storage.
     * Every answer starts with op, result (0 ok, 1 error, 4 no such task, 5 read past the end),
     * file-system result (4 no such file) and the task index; open adds the file length, read the
     * address, length and bytes.
     */
    private fun onFileCommand(request: SuperXCommand, endpoint: IEndPoint) {
        val c = BufferConverter(request.data)
        val op = c.u8
        when (op) {
            1 -> {
                val mode = c.u8
                c.skip(2)
                // The U32 of an open request is read past and not used.
                c.u32
                // The path is the rest of the request.
                val path = c.getString(c.remaining())
                // Mode 2 opens the file for writing, starting empty.
                if (mode == 2) files[path] = ByteArray(0)
                // The log path is always answered from a snapshot of flightLog, even when mode 2
                // has just put an empty file under that name.
                val content = if (path == "/LOG/X.LOG") flightLog.toString().toByteArray() else files[path]
                if (content == null) {
                    // A missing file answers op, 1, 4 and task 0, and no task is opened.
                    responseData(request, endpoint, BufferConverter(8).putU8(op).putU8(1).putU8(4).putU8(0).buffer())
                    return
                }
                val task = nextFileTask
                // After 255 the next index is 1.
                nextFileTask = if (nextFileTask >= 255) 1 else nextFileTask + 1
                openFiles[task] = content
                if (mode == 2) openPaths[task] = path
                responseData(request, endpoint, BufferConverter(8).putU8(op).putU8(0).putU8(0).putU8(task)
                    .putU32(content.size.toLong()).buffer())
            }
            2 -> {
                val task = c.u8
                c.skip(2)
                val address = c.u32
                val length = c.u16
                val content = openFiles[task]
                // A read at or past the end answers result 5 with no bytes. With 100 bytes,
                // address 100 gives 5, and an unknown task gives 4.
                if (content == null || address >= content.size) {
                    val result = if (content == null) 4 else 5
                    responseData(request, endpoint, BufferConverter(10).putU8(op).putU8(result).putU8(0).putU8(task)
                        .putU32(address).putU16(0).buffer())
                    return
                }
                // The read is cut at the end of the file. With 100 bytes, address 96 and length 64
                // give count 4 and a 14-byte reply.
                val count = minOf(length, content.size - address.toInt())
                responseData(request, endpoint, BufferConverter(10 + count).putU8(op).putU8(0).putU8(0).putU8(task)
                    .putU32(address).putU16(count).putBytes(content.copyOfRange(address.toInt(), address.toInt() + count)).buffer())
            }
            3 -> {
                val task = c.u8
                c.skip(2)
                val address = c.u32.toInt()
                // The length is capped by what the request actually carries.
                val data = c.getBytes(minOf(c.u16, c.remaining()))
                val path = openPaths[task]
                val content = path?.let { files[it] }
                if (path == null || content == null) {
                    responseData(request, endpoint, BufferConverter(4).putU8(op).putU8(4).putU8(0).putU8(task).buffer())
                    return
                }
                // The file grows to cover the write, and copyOf fills any gap with zeros. A
                // 10-byte file written at 20 with 5 bytes becomes 25 bytes, with bytes 10..19
                // zero.
                val grown = content.copyOf(maxOf(content.size, address + data.size))
                System.arraycopy(data, 0, grown, address, data.size)
                // The grown array replaces the entry in files, while openFiles still holds the
                // array captured at open.
                files[path] = grown
                responseData(request, endpoint, BufferConverter(4).putU8(op).putU8(0).putU8(0).putU8(task).buffer())
            }
            6 -> {
                val task = c.u8
                // openPaths drops the task in every case; the result reflects only openFiles.
                openPaths.remove(task)
                val result = if (openFiles.remove(task) == null) 4 else 0
                responseData(request, endpoint, BufferConverter(4).putU8(op).putU8(result).putU8(0).putU8(task).buffer())
            }
            else -> responseData(request, endpoint, BufferConverter(4).putU8(op).putU8(1).putU8(0).putU8(0).buffer())
        }
    }

    /**
     * The xsense radar's obstacle avoidance on (1) or off (2), as the take-off sends it before it
     * flies; any other value is refused.
     */
    private fun onSetXSenseObstacleAvoid(request: SuperXCommand, endpoint: IEndPoint) {
        // An empty payload gives null, which is not in 1..2, so it is refused as well.
        if (request.data.firstOrNull()?.toInt() in 1..2) responseSuccess(request, endpoint) else responseFailure(request, endpoint)
    }

    /**
     * Tap-and-go (SetTapAndGoToFCData): index, priority, type, yaw type, height type, mode and a
     * spare byte, then longitude and latitude in 1e-7 degrees, height and top speed in tenths. Only
     * a drone in the air takes it.
     */
    private fun onSetTapAndGo(request: SuperXCommand, endpoint: IEndPoint) {
        // A status at or below STOP counts as on the ground, where tap-and-go is refused.
        if (flightStatus <= FlightStatus.STOP) {
            responseFailure(request, endpoint)
            return
        }
        // The header fields before the coordinates are skipped and not used.
        val c = BufferConverter(request.data).skip(8)
        // The other four actions are stopped so only tap-and-go moves the drone.
        takeOffAction.stop()
        routeAction.stop()
        gohomeAction.stop()
        landingAction.stop()
        tapAndGoAction.apply {
            // For example, an S32 of 1130000000 gives 113.0, an S16 of 150 gives 15.0 and a U16 of
            // 55 gives 5.5.
            longitude = c.s32 * 1E-7
            latitude = c.s32 * 1E-7
            height = c.s16 * 0.1
            speed = c.u16 * 0.1
        }.start()
        responseSuccess(request, endpoint)
    }

    /**
     * The eight stick channels of the app's on-screen remote control (SetRCData, U16 each, 1550
     * neutral).
     */
    val rcChannels = IntArray(8) { 1550 }

    /**
     * The eight U16 values are taken in channel order with no range check.
     */
    private fun onSetRC(request: SuperXCommand, endpoint: IEndPoint) {
        val c = BufferConverter(request.data)
        for (i in rcChannels.indices) rcChannels[i] = c.u16
        responseSuccess(request, endpoint)
    }

    /**
     * A change of the running route (SetRouteDynamicOptionData): type (1 height, 2 speed), height
     * type, first and last waypoint index, value in tenths. A range outside the route is refused.
     */
    private fun onSetRouteDynamicOption(request: SuperXCommand, endpoint: IEndPoint) {
        val c = BufferConverter(request.data)
        val type = c.u8
        val heightType = c.u8
        // Kotlin evaluates the operands left to right, so the first U16 is the first index and the
        // second the last.
        val range = c.u16..c.u16
        val value = c.u16 * 0.1
        // With a 10-waypoint route, 3..12 is refused because 12 is past index 9, and 5..3 is
        // refused because it is empty.
        if (range.isEmpty() || range.last >= route.waypoints.size || type !in 1..2) {
            responseFailure(request, endpoint)
            return
        }
        for (i in range) route.waypoints[i].apply {
            // The height type is changed only together with a height, never with a speed.
            if (type == 1) { height = value; this.heightType = heightType } else speed = value
        }
        responseSuccess(request, endpoint)
    }

    private fun onSetCollisionProtection(request: SuperXCommand, endpoint: IEndPoint) {
        // The first byte is stored as a signed value; data output flag 5 reports it back.
        oaMode = request.data[0].toInt()
        responseSuccess(request, endpoint)
    }

    /**
     * Builds a 60-byte record in which only the route id and the clock vary. The second time is
     * the first plus 20, and the other fields are fixed values.
     */
    private fun onGetRouteRecord(request: SuperXCommand, endpoint: IEndPoint) {
        val buffer = BufferConverter(60).apply {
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
            offset(4)
            repeat(32) {
                putU8(it + 1)
            }
        }.buffer()
        responseData(request, endpoint, buffer)
    }

    /**
     * The reply is 4 status bytes, 8 U16 speeds (16 bytes) and five U8 arrays of 8 (40 bytes), 60
     * bytes in all, in PowerSystem's field order.
     */
    private fun onGetPowerStatus(request: SuperXCommand, endpoint: IEndPoint) {
        val buffer = BufferConverter(60).apply {
            putU8(powerSystem.motorMode)
            putU8(powerSystem.motorState)
            putU8(powerSystem.motorWorkState)
            putU8(powerSystem.motorStatusBit)

            for (i in 0..7) putU16(powerSystem.speed[i])
            for (i in 0..7) putU8(powerSystem.outputVolt[i])
            for (i in 0..7) putU8(powerSystem.outputCurr[i])
            for (i in 0..7) putU8(powerSystem.cpuTemp[i])
            for (i in 0..7) putU8(powerSystem.mosBoardTemp[i])
            for (i in 0..7) putU8(powerSystem.status[i])
        }.buffer()
        responseData(request, endpoint, buffer)
    }

    private fun onGetBatteryStatus(request: SuperXCommand, endpoint: IEndPoint) {
        // The battery module answers the request itself. Without a battery module there is no
        // reply.
        getModule<BaseModule>(ModuleType.BATTERY)?.onRequest(request, endpoint)
    }

    private fun onGetFCData(request: SuperXCommand, endpoint: IEndPoint) {
        // A request marked as needing no response is dropped before any work.
        if (request.isNoResponse) return
        // Without GPS module 1 there is no reply.
        val module = getModule<GPSModule>(ModuleType.GPS, 1) ?: return
        responseData(request, endpoint, GetFCData.Out().apply {
            rcRssi = 24
            sensorState = this@FCModule.sensorState
            headingAccuracy = this@FCModule.headingAccuracy
            diffAge = module.diffage
            // The high bit of the station id marks the station source
            stationId = module.stationId + if (module.stationSource == 1) 32768 else 0
            // Degrees go out times 1E7, so 23.1234567 becomes 231234567.
            latitude = (module.latitude * 10000000.0).toInt()
            longitude = (module.longitude * 10000000.0).toInt()
            height = (this@FCModule.height * 100.0).toInt()
            groundSpeed = (this@FCModule.groundSpeed * 100.0).toInt()
            absoluteHeight = (this@FCModule.absoluteHeight * 100.0).toInt()
            fixMode = module.fixMode
            homeLatitude = (this@FCModule.homeLatitude * 10000000.0).toInt()
            homeLongitude = (this@FCModule.homeLongitude * 10000000.0).toInt()
            flightMode = this@FCModule.flightMode
            flightStatus = this@FCModule.flightStatus
            // The heading goes out in tenths, so 90.5 becomes 905.
            heading = (this@FCModule.heading * 10.0).toInt()
            satelliteNumber = module.satellites
            sonarEnabled = if (this@FCModule.sonarEnabled) 1 else 0
            flightTime = this@FCModule.flightTime
        }.getBuffer())
    }

    /**
     * The first byte is the action and the second is read past. Every action that reaches the when
     * is logged first.
     */
    private fun onSetFlight(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        val action = converter.u8.toInt()
        converter.u8
        getModule<GPSModule>(ModuleType.GPS)?.let {
            // When a GPS module exists, each flight command adds a CSV line to the flight log:
            // time in milliseconds, the word flight, action, latitude, longitude and height.
            flightLog.append(System.currentTimeMillis()).append(",flight,").append(action).append(',')
                .append(it.latitude).append(',').append(it.longitude).append(',').append(height).append('\n')
        }

        when (action) {
            0x01 -> {
                // Take-off is accepted only on the ground, otherwise refused.
                if (flightStatus <= FlightStatus.STOP) {
                    this.takeoff()
                    responseSuccess(request, endpoint)
                } else {
                    responseFailure(request, endpoint)
                }
            }
            0x02 -> {
                this.landing()
                responseSuccess(request, endpoint)
            }
            0x03 -> {
                this.gohome()
                responseSuccess(request, endpoint)
            }
            0x06 -> {
                this.hover()
                responseSuccess(request, endpoint)
            }
            0x07 -> {
                if (flightStatus <= FlightStatus.STOP) {
                    // Clearing first keeps repeated route starts from stacking interceptors.
                    routeAction.interceptors.clear()
                    routeAction.interceptors.add(object : MetaMotion.Interceptor {
                        override fun onInterceptor(interval: Long) {
                            val l = 1000 / interval
                            getModule<SprayModule>(ModuleType.SPRAY)?.apply {
                                // Each interceptor call adds 15 to the pump flow and takes 15 from
                                // the tank, floored at 0, so 20 becomes 5 and then 0.
                                this.pumpFlow += 15.0
                                this.containerResidual = max(this.containerResidual - 15, 0)
                            }
                        }
                    })
                    routeAction.start()

                    responseSuccess(request, endpoint)
                } else if (routeAction.isRunning && task.taskStatus == TaskStatus.RUNNING) {
                    // A repeated start (the app resends it when the reply comes late) of the route
                    // being flown is acknowledged.
                    responseSuccess(request, endpoint)
                } else {
                    responseFailure(request, endpoint)
                }
            }
            0x08 -> {
                this.resume()
                responseSuccess(request, endpoint)
            }
            else -> responseSuccess(request, endpoint)
        }
    }

    /**
     * Takes 16 custom bytes and a waypoint count and ignores three bytes. onSetWayPoint writes
     * into the array made here by index, so this command must come first and fix the count; a
     * count of 0 leaves an empty route.
     */
    private fun onSetRouteConfig(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        val custom = converter.getBytes(16)
        val waypoints = converter.u8
        converter.u8
        converter.u8
        converter.u8
        // The running route is stopped before its task and waypoints are replaced.
        routeAction.stop()
        task.custom = custom
        task.taskIndex = 0
        task.taskStatus = TaskStatus.UN_RUN
        task.waypointNumber = waypoints.toInt()
        route.id = 0
        route.waypoints = Array(waypoints.toInt()) { WayPoint() }
        responseSuccess(request, endpoint)
    }

    /**
     * The 40 bytes are 16 custom bytes, start and end times as U32 plus U16 plus 2 spare bytes
     * each (32), then two U16 and two U8 zeros (38), and the task index and status.
     */
    private fun onGetRouteData(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(40).apply {
            putBytes(task.custom)
            putU32(task.startTimeITow.toLong())
            putU16(task.startTimeWeek)
            skip(2)
            putU32(task.endTimeITow.toLong())
            putU16(task.endTimeWeek)
            skip(2)
            putU16(0)
            putU16(0)
            putU8(0)
            putU8(0)
            putU8(task.taskIndex)
            putU8(task.taskStatus)
        }
        responseData(request, endpoint, converter.buffer())
    }

    private fun onSetSwitches(request: SuperXCommand, endpoint: IEndPoint) {
        val buffer = request.data
        if (buffer.isEmpty()) return

        // Only bit 0x02 of the first byte counts, so 0x03 enables the sonar and 0x01 disables it.
        // An empty request gets no reply.
        sonarEnabled = (BitConvert.toU8(buffer, 0) and 0x02) == 0x02
        responseSuccess(request, endpoint)
    }

    private fun onGetDataOutput(request: SuperXCommand, endpoint: IEndPoint) {
        val buffer = request.data
        if (buffer.isEmpty()) return

        // Flags other than 1, 5 and 9 get no reply.
        val flag = BitConvert.toU8(buffer, 0)

        when (flag) {
            0x01 -> {
                val buffer = BufferConverter(16).apply {
                    putU8(flag)
                }
                responseData(request, endpoint, buffer.buffer())
            }
            0x05 -> {
                // With 1 + 12 + 3 bytes before it, oaMode lands in the last byte, index 16.
                val buffer = BufferConverter(17).apply {
                    putU8(flag)
                    skip(12)
                    skip(3)
                    putU8(oaMode)
                }
                responseData(request, endpoint, buffer.buffer())
            }
            0x09 -> {
                val buffer = BufferConverter(23).apply {
                    putU8(flag)
                }
                responseData(request, endpoint, buffer.buffer())
            }
        }
    }

    private fun onSetHomeInfo(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        homeInfo.flag = converter.u8.toInt()
        homeInfo.tfMode = converter.u8.toInt()
        homeInfo.headMode = converter.u8.toInt()
        converter.skip(1)
        // 10E-8 equals 1E-7, so 1130000000 gives 113.0 degrees; the heights come in tenths.
        homeInfo.longitude = converter.s32 * 10E-8
        homeInfo.latitude = converter.s32 * 10E-8
        homeInfo.height = converter.s16 * 0.1
        homeInfo.tfHeight = converter.s16 * 0.1
        responseSuccess(request, endpoint)
    }

    private fun onGetHomeInfo(request: SuperXCommand, endpoint: IEndPoint) {
        // 48 bytes: the home block fills 20 bytes with 4 spare, the take-off and power-on blocks
        // 12 bytes each, and 4 bytes stay unwritten. Within this class the take-off and power-on
        // fields only change through initData's fresh HomeInfo, which holds zeros.
        val converter = BufferConverter(48).apply {
            putU8(homeInfo.flag)
            putU8(homeInfo.tfMode)
            putU8(homeInfo.headMode)
            skip(1)
            putS32((homeInfo.longitude * 1E7).toInt())
            putS32((homeInfo.latitude * 1E7).toInt())
            putS16((homeInfo.height * 10.0).toInt())
            putS16((homeInfo.tfHeight * 10.0).toInt())
            skip(4)

            putS32((homeInfo.takeoffLongitude * 1E7).toInt())
            putS32((homeInfo.takeoffLatitude * 1E7).toInt())
            putS32((homeInfo.takeoffAltitude * 100.0).toInt())

            putS32((homeInfo.powerOnLongitude * 1E7).toInt())
            putS32((homeInfo.powerOnLatitude * 1E7).toInt())
            putS32((homeInfo.powerOnAltitude * 100.0).toInt())
        }
        responseData(request, endpoint, converter.buffer())
    }

    private fun onSetHeightProtection(request: SuperXCommand, endpoint: IEndPoint) {
        val buffer = request.data
        if (buffer.isEmpty()) return

        val flag = BitConvert.toU8(buffer, 0)

        // Flag 1 answers 20 unwritten bytes; flag 2 answers the flag and 1 in a 4-byte reply; any
        // other flag gets no reply.
        when (flag) {
            0x01 -> {
                val buffer = BufferConverter(20)
                responseData(request, endpoint, buffer.buffer())
            }
            0x02 -> {
                val buffer = BufferConverter(4).apply {
                    putU8(flag)
                    putU8(1)
                }
                responseData(request, endpoint, buffer.buffer())
            }
        }
    }

    private fun onGetWayPoint(request: SuperXCommand, endpoint: IEndPoint) {
        val index = BitConvert.toU8(request.data, 0)
        // An index past the route gets no reply.
        if (index >= route.waypoints.size) return
        val waypoint = route.waypoints[index]
        val buffer = BufferConverter(25).apply {
            // Adding 0.5 rounds positive coordinates, so 113.0 * 1E7 + 0.5 gives 1130000000.
            putS32((waypoint.longitude * 1E7 + 0.5).toInt())
            putS32((waypoint.latitude * 1E7 + 0.5).toInt())
            putS16((waypoint.height * 10.0).toInt())
            // Speed goes out in tenths in one byte, so 5.5 becomes 55.
            putU8((waypoint.speed * 10.0).toInt())
            putU8(waypoint.type)
            putU8(waypoint.headType)
            putU8(waypoint.heightType)
            // This field carries the module's current heading, not a per-waypoint value.
            putS16(heading.toInt())
            putU8(waypoint.param0)
            putU8(waypoint.param1)
            putU8(waypoint.param2)
            putU8(waypoint.param3)
            putU16(waypoint.param4)
            // The fields fill 24 of the 25 bytes.
            putU16(waypoint.param5)
        }.buffer()
        responseData(request, endpoint, buffer)
    }

    private fun onSetWayPoint(request: SuperXCommand, endpoint: IEndPoint) {
        val converter = BufferConverter(request.data)
        // A fresh WayPoint replaces the stored one, so its params go back to WayPoint's defaults.
        val waypoint = WayPoint().apply {
            index = converter.u8.toInt()
            longitude = converter.s32 * 10E-8
            latitude = converter.s32 * 10E-8
            height = converter.s16 * 0.1
            speed = converter.u8.toDouble() * 0.1
            type = converter.u8.toInt()
            headType = converter.u8.toInt()
            heightType = converter.u8.toInt()
        }
        // An index at or past the count set by command 8 throws, so the route config has to come
        // first.
        route.waypoints[waypoint.index] = waypoint

        try {
            // Each reply is delayed by about 5 ms; an interrupt during the sleep is swallowed.
            Thread.sleep(5)
        } catch (e: InterruptedException) {
        }

        responseSuccess(request, endpoint)
    }

    private fun onGetModules(request: SuperXCommand, endpoint: IEndPoint) {
        val input = GetModules.In(request.data)
        // The list is the children with the FC appended last.
        val modules = (this as ISuperXController).modules.toMutableList().apply {
            add(this@FCModule)
        }

        val moduleCount = modules.size
        val pageSize = 2
        // Two entries per page, rounded up, so 4 children plus the FC make 5 entries and 3 pages,
        // and page 2 holds only the FC.
        val totalPage = moduleCount / pageSize + if (moduleCount % pageSize == 0) 0 else 1

        // A page past the end gets no reply.
        if (input.pageIndex >= totalPage) return

        val out = GetModules.Out().apply {
            pageCount = totalPage
            pageIndex = input.pageIndex

            val startIndex = input.pageIndex * pageSize
            val endIndex = if ((startIndex + pageSize) < moduleCount) startIndex + pageSize else moduleCount

            (startIndex until endIndex).forEach {
                val module = modules[it]
                this.modules.add(GetModules.ModuleInfo().apply {
                    id = module.modId
                    firmwareVersion = module.modSoftwareVersion
                    hardwareVersion = module.modHardwareVersion
                    index = module.modIndex
                    port = module.modPort
                    status = module.modStatus
                    type = module.modType
                })
            }
        }

        responseData(request, endpoint, out.buffer)
    }

    /**
     * The FC type returns this module; any other type returns the first child of that type, and
     * moduleIndex takes no part in the search. T is erased, so a child of the wrong class only
     * fails where the caller uses the result.
     */
    override fun <T : SuperXModule> getModule(moduleType: Int, moduleIndex: Int): T? {
        return try {
            if (moduleType == ModuleType.FC) {
                return this as? T
            }

            modules.find { it.modType == moduleType } as? T
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun <T : SuperXModule> getModule(moduleType: Int): T? {
        return getModule(moduleType, 1)
    }

    /**
     * Wraps the reply as XLinkHS around DLS around the raw bytes. Routing fields are copied only
     * from an XLinkEndPoint; for any other endpoint only the address is set. The result goes out
     * through the emulator context's session.
     */
    override fun send(buffer: ByteArray, endPoint: IEndPoint) {
        val xlinkhs = XLinkHSMessagePack().prepare {
            if (endPoint is XLinkEndPoint) {
                this.dataType = endPoint.dataType
                this.hwPort = endPoint.hwPort
                this.packetType = endPoint.packetType
                this.localPort = endPoint.localPort
                this.version = endPoint.version
                this.toPort = endPoint.toPort
                this.fromPort = endPoint.fromPort
            }
            this.address = endPoint.address
        }
        val dls = DLSMessagePack().prepare {
            this.type = 2
            this.priority = 4
            this.seq = 0
            this.version = 0
            this.timeout = 0
        }
        val fc = RawBufferPack(buffer)
        val pack = xlinkhs { dls { fc } }

        context.getSession().sendTo(pack.buffer, endPoint)
    }

    /**
     * Stops all five actions, then starts take-off, so only take-off is left running.
     */
    fun takeoff() {
        takeOffAction.stop()
        routeAction.stop()
        gohomeAction.stop()
        landingAction.stop()
        tapAndGoAction.stop()
        takeOffAction.start()
    }

    /**
     * Pauses all five actions without stopping them; resume continues whichever was paused.
     */
    fun hover() {
        takeOffAction.pause()
        routeAction.pause()
        gohomeAction.pause()
        landingAction.pause()
        tapAndGoAction.pause()
    }

    fun gohome() {
        // The spray module's createSprayException runs before the return home starts.
        getModule<SprayModule>(ModuleType.SPRAY)?.createSprayException()

        takeOffAction.stop()
        routeAction.stop()
        gohomeAction.stop()
        landingAction.stop()
        tapAndGoAction.stop()
        gohomeAction.start()
    }

    /**
     * Stops all five actions, then starts landing.
     */
    fun landing() {
        takeOffAction.stop()
        routeAction.stop()
        gohomeAction.stop()
        landingAction.stop()
        tapAndGoAction.stop()
        landingAction.start()
    }

    /**
     * Calls resume on all five actions; which one continues is up to the actions themselves.
     */
    fun resume() {
        takeOffAction.resume()
        routeAction.resume()
        gohomeAction.resume()
        landingAction.resume()
        tapAndGoAction.resume()
    }

    /**
     * The home settings in degrees and plain units, decoded by onSetHomeInfo and encoded by
     * onGetHomeInfo. The companion constants name the values of flag, tfMode and headMode.
     */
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

        public var flag: Int = 0
        var tfMode: Int = 0
        var headMode: Int = 0

        var longitude: Double = 0.0
        var latitude: Double = 0.0
        var height: Double = 0.0
        var tfHeight: Double = 0.0

        var powerOnLongitude: Double = 0.0
        var powerOnLatitude: Double = 0.0
        var powerOnAltitude: Double = 0.0

        var takeoffLongitude: Double = 0.0
        var takeoffLatitude: Double = 0.0
        var takeoffAltitude: Double = 0.0
    }

    /**
     * Status values sent by onGetPowerStatus. Each array has eight entries, sent in index order.
     */
    class PowerSystem {
        var motorMode: Int = 0
        var motorState: Int = 0
        var motorWorkState: Int = 0
        var motorStatusBit: Int = 0
        var speed: IntArray = IntArray(8)
        var outputVolt: IntArray = IntArray(8)
        var outputCurr: IntArray = IntArray(8)
        var cpuTemp: IntArray = IntArray(8)
        var mosBoardTemp: IntArray = IntArray(8)
        var status: IntArray = IntArray(8)
    }

    /**
     * The route task state. custom holds the 16 bytes from command 8, which command 9 sends back,
     * and taskStatus holds TaskStatus values.
     */
    class RouteTask {
        var custom: ByteArray = ByteArray(16)
        var startTimeITow: Int = 0
        var startTimeWeek: Int = 0
        var endTimeITow: Int = 0
        var endTimeWeek: Int = 0
        var taskIndex: Int = 0
        var taskStatus: Int = 0
        var waypointNumber: Int = 0
    }
}
