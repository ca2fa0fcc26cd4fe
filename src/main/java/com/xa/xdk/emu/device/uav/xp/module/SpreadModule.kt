/*
 * Emulates a spreading device module that answers numbered commands from an endpoint and keeps its
 * settings, run mode and eight granule configurations in mutable fields. onRequest sends each
 * command number to a handler. Set commands (33, 35, 36, 45, 48) decode the request data with
 * BufferConverter into these fields and reply success. Get commands (32, 37, 38, 39, 44, 46, 49)
 * pack the same fields into fixed-size buffers and reply with the data. What the get commands
 * report therefore depends on which set commands came before them. initData seeds the fields
 * before any request arrives.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.operation.session.core.IEndPoint

class SpreadModule(controller: ISuperXController) : BaseModule(controller) {

    var pumpFlow: Double = 0.0 //泵流量
    var pumpRate: Double = 0.0 //泵流速
    var flowmeterFlow: Int = 0 //流量计流量
    var flowmeterRate: Int = 0 //流量计流速
    var pumpSpeed: IntArray = IntArray(4) //泵转速
    var atomizerSpeed: IntArray = IntArray(4) //雾化器转速
    var pumpCurrent: IntArray = IntArray(4) //泵电流
    var atomizerCurrent: IntArray = IntArray(4) //雾化器电流
    var pumpStatus: ByteArray = ByteArray(4) //泵状态
    var atomizerStatus: ByteArray = ByteArray(4) //雾化器状态
    var systemStatus: Int = 0 //系统状态
    var systemMode: Int = 0 //系统模式
    var exceptionStatus: Int = 0 //异常状态
    var flowmeterStatus: Int = 0 //流量计状态
    var containerResidual: Int = 0 //容器残液
    var containerStatus: Int = 0 //容器状态
    var indicatorStatus: Int = 0 //指示灯状态
    var indicatorColor: Int = 0 //指示灯颜色
    var searchlightBrightness: Int = 0 //探照灯亮度
    /**
     * Written last in the command 32 reply, after the four stored factors.
     */
    val defaultFactor: Float = 0.1f                  // 默认流量系数
    /**
     * onGetConfig sends these four in order, and onSetConfig leaves them unchanged.
     */
    val factor = floatArrayOf(0.0049f, 0.0052f, 0.00216f, 0.00457f)    // 存储的流量系数

    /**
     * Request bytes index this list directly, so a slot outside 0..7 throws instead of replying.
     */
    private var granuleConfigs: MutableList<GranuleConfig> = mutableListOf() //颗粒配置
    private var calibrationIndex = 0 // the granule that the app picked (48), answered by 49
    /**
     * Once nonzero, command 38 reports roller calibration as done (2).
     */
    var rollerNumber = 0 // the roller's grooves, counted by its calibration (mode 3)

    // Runs after the property initializers above, so initData() sees initialized fields
    init {
        name = "spread"
        modId = SuperXModule.defaultId(25)
        modType = ModuleType.SPREAD
        modSoftwareVersion = ModuleVersion.toLong("3.0.1")
        modHardwareVersion = ModuleVersion.toLong("2.2.0")
        initData()
    }

    /**
     * Clears the list before refilling it, so repeated calls still leave exactly eight slots. For
     * example, each slot gets actual = [1000, 2001, 3002, 6] from (j+1)*1000+j, and the names run
     * 种子1 to 种子8.
     */
    override fun initData() {
        super.initData()

        containerResidual = 6680

        granuleConfigs.clear()
        for (i in 0..7) {
            val config = GranuleConfig();
            for (j in 0..2) {
                config.actual[j] = (j + 1) * 1000 + j
            }
            config.actual[3] = 6
            config.name = "种子${i+1}"
            granuleConfigs.add(config)
        }
    }

    class GranuleConfig{
        var name: String = ""
        val actual = IntArray(4)
    }
    /**
     * Command numbers not listed here get no reply at all.
     */
    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        when (request.cmd) {
            32 -> {
                onGetConfig(request, endpoint)
            }
            46 -> {
                onGetCalibrationConfig(request, endpoint)
            }
            49 -> {
                onGetCalibrationIndex(request, endpoint)
            }
            37 -> {
                onGetStatus(request, endpoint)
            }
            44 -> {
                onGetScope(request, endpoint)
            }
            35 -> {
                onSetControlData(request, endpoint)
            }
            36 -> {
                onSetControl(request, endpoint)
            }
            33 -> {
                onSetConfig(request, endpoint)
            }
            45 -> {
                // a granule config in the app's layout (SpreadCalibrationV2.GranuleConfig), kept in its slot
                val reader = BufferConverter(request.data)
                val config = granuleConfigs[reader.u8]
                // Skips the 3 padding bytes that onGetCalibrationConfig writes after the slot
                // index.
                reader.skip(3)
                for (j in 0..3) config.actual[j] = reader.u16
                config.name = reader.getString(16)
                responseSuccess(request, endpoint)
            }
            // roller calibration (mode 3) and granule calibration (mode 2) end at once: 2 is done
            38 -> responseData(request, endpoint, byteArrayOf((if (rollerNumber > 0) 2 else 0).toByte()))
            39 -> responseData(request, endpoint, byteArrayOf((if (systemMode == 2) 2 else 0).toByte()))
            48 -> {
                // Read as a signed byte, and onGetCalibrationIndex echoes it back with putS8.
                calibrationIndex = request.data[0].toInt()
                responseSuccess(request, endpoint)
            }
        }
    }

    /**
     * Serves granules in pages of two, and each record is 64 bytes: index 1, padding 3, four u16
     * 8, name 16, zeros 36. For example, pageIndex 3 gives offset 6 and sends slots 6 and 7, while
     * pageIndex 4 gives offset 8, which is at least 8, so no reply is sent.
     */
    private fun onGetCalibrationConfig(request: SuperXCommand, endpoint: IEndPoint){
        val pageIndex = request.data[0].toInt()
        val pageSize = 2
        // Integer division, so with eight slots this is 4. A trailing partial page would not be
        // counted.
        val pageCount = granuleConfigs.size/pageSize
        val offset = pageIndex * pageSize
        if (offset >= granuleConfigs.size) return

        var endIndex = offset + pageSize - 1
        val itemCount: Int
        // Sends a full page when at least pageSize items remain, and otherwise only the remainder.
        if (granuleConfigs.size - offset >= pageSize) {
            itemCount = pageSize
            endIndex = offset + itemCount - 1
        } else {
            itemCount = granuleConfigs.size - offset
            endIndex = offset + itemCount - 1
        }

        println("GetConfig: pageIndex=$pageIndex, offset=$offset, endIndex=$endIndex, itemCount=$itemCount")
        val writer = BufferConverter(itemCount*64+2)
        writer.putU8(pageIndex).putU8(pageCount)
        for (i in offset..endIndex) {
            val item = granuleConfigs[i]
            writer.putU8(i).offset(3)
            writer.putU16(item.actual[0]).putU16(item.actual[1]).putU16(item.actual[2]).putU16(item.actual[3])
            val nameBytes = ByteArray(16)
            // toByteArray encodes as UTF-8, so 种子1 takes 7 bytes. Names longer than 16 bytes are
            // cut at 16, possibly in the middle of a character.
            val name = item.name.toByteArray()
            if (name.size >= nameBytes.size) {
                name.copyInto(nameBytes, 0, 0, nameBytes.size)
            } else {
                name.copyInto(nameBytes, 0, 0, name.size)
            }
            writer.putBytes(nameBytes)
            writer.putBytes(ByteArray(36))
        }
        val data = writer.buffer()
        responseData(request, endpoint,data)
    }

    private fun onGetCalibrationIndex(request: SuperXCommand, endpoint: IEndPoint){
        val writer = BufferConverter(1)
        writer.putS8(calibrationIndex)
        val data = writer.buffer()
        responseData(request, endpoint,data)
    }

    private fun onGetScope(request:SuperXCommand, endpoint: IEndPoint){
        val writer = BufferConverter(4)
        // Two fixed u16 values, 4 bytes in all, whatever the request holds.
        writer.putU16(800).putU16(400)
        val data = writer.buffer()
        responseData(request, endpoint,data)
    }

    private fun onSetControlData(request: SuperXCommand, endpoint: IEndPoint){
        // Mode 1 (manual test) data: the roller's rate, then the fans' speed, as SpreadMode1ControlData writes them.
        val reader = BufferConverter(request.data)
        // Only a first byte of 1 applies the data, yet every case replies success. The first u16
        // goes to pumpSpeed[0], and the second is copied into all four atomizerSpeed entries.
        if (reader.u8 == 1) {
            pumpSpeed[0] = reader.u16
            atomizerSpeed.fill(reader.u16)
        }
        responseSuccess(request, endpoint)
    }

    private fun onSetControl(request: SuperXCommand, endpoint: IEndPoint){
        systemMode = request.data[0].toInt()
        // Setting mode 3 sets rollerNumber, so command 38 then reports 2 at once.
        if (systemMode == 3) rollerNumber = 6
        responseSuccess(request, endpoint)
    }

    private fun onGetConfig(request: SuperXCommand, endpoint: IEndPoint){
        // The fields below take 24 of the 72 bytes: color, brightness, 2 skipped, four floats,
        // then defaultFactor.
        val writer = BufferConverter(72)
        writer.putU8(indicatorColor).putU8(searchlightBrightness).offset(2)
        for(i in 0..3){
            writer.putFloat(factor[i])
        }
        writer.putFloat(defaultFactor)
        val data = writer.buffer()
        responseData(request, endpoint,data)
    }

    private fun onSetConfig(request: SuperXCommand, endpoint: IEndPoint){
        val reader = BufferConverter(request.data)
        // Only the first two bytes are read, so the flow factors cannot be set here.
        indicatorColor = reader.u8
        searchlightBrightness = reader.u8
        responseSuccess(request, endpoint)
    }

    private fun onGetStatus(request: SuperXCommand, endpoint: IEndPoint) {
        // The app's layout (SpreadStatusResultV2), 36 bytes: mode, system, motor speed, materiel and
        // motor current status, 2 padding, color, roller RPM and current, in and out speed of each of
        // the four fans, fan status, online status, roller count, roller status, disconnect time.
        // The roller and fans turn only in mode 1 (manual test), at the rates that it was sent.
        val running = systemMode == 1
        // The byte total is 8 + 4 + 16 + 8 = 36, which fills the buffer exactly. pumpCurrent[0] is
        // sent whether or not the module is running.
        val writer = BufferConverter(36)
        writer.putU8(systemMode).putU8(systemStatus).putU8(0).putU8(containerStatus).putU8(0).offset(2)
        writer.putU8(indicatorColor).putU16(if (running) pumpSpeed[0] else 0).putU16(pumpCurrent[0])
        for (i in 0..3) {
            val speed = if (running) atomizerSpeed[i] else 0
            // The in and out speed of each fan get the same value.
            writer.putU16(speed).putU16(speed)
        }
        writer.putU8(0).putU8(0).putU8(rollerNumber).putU8(0).putU32(0)
        responseData(request, endpoint, writer.buffer())
    }
}
