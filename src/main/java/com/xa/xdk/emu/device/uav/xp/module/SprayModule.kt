/*
 * Emulates a spray module that answers controller commands picked by command number and keeps the
 * pump, atomizer, container and indicator state that those commands read and change. Config and
 * status replies are packed field by field into fixed-size BufferConverter buffers, and set
 * commands read their payload in the same order. Control works in two steps: control data stores
 * four pump rates, then a set-control command copies them into pumpSpeed or zeroes it.
 * createSprayException takes a snapshot from the FC and GPS modules, the get-exception command
 * returns it, and the clean command resets it along with systemStatus.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.operation.session.core.IEndPoint

import java.util.Arrays

class SprayModule(controller: ISuperXController) : BaseModule(controller) {

    var searchlightBrightness = 0

    var systemStatus = 0
    var systemMode = 0
    var containerStatus = 0
    var indicatorStatus = 0
    var flowmeterStatus = 0
    var indicatorColor = 0
    var pumpSpeed = IntArray(4)
    var atomizerSpeed = IntArray(4)
    var pumpCurrent = IntArray(4)
    var atomizerCurrent = IntArray(4)
    /**
     * One status byte per pump and atomizer. The status reply sends them, and createSprayException
     * hands these same arrays to the exception rather than copies.
     */
    var pumpStatus = ByteArray(4)
    var atomizerStatus = ByteArray(4)

    var flowmeterFlow = 0
    var flowmeterRate = 0
    var pumpFlow = 0.0
    var pumpRate = 0.0

    private val exception = SprayExceptionData()

    /**
     * Both factor values are only read by onGetConfig: the four per-pump factors go first, then
     * defaultFactor. onSetConfig never changes them.
     */
    val defaultFactor = 0.1f
    val factor = floatArrayOf(0.0049f, 0.0052f, 0.00216f, 0.00457f)


    var atomDelay = 3000
    var containerResidual = 0

    init {
        name = "spray"
        modId = SuperXModule.defaultId(10)
        modType = ModuleType.SPRAY
        modSoftwareVersion = ModuleVersion.toLong("6.0.0")
        modHardwareVersion = ModuleVersion.toLong("5.0.0")
        initData()
    }

    /**
     * Called from init, so a new module starts with containerResidual 3000 and containerStatus 0.
     */
    override fun initData() {
        super.initData()
        containerResidual = 3000
        containerStatus = 0

    }

    /**
     * A command number not listed here gets no reply at all.
     */
    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        when (request.cmd) {
            37 -> onGetStatus(request, endpoint)
            35 -> onSetControlData(request, endpoint)
            36 -> onSetControl(request, endpoint)
            33 -> onSetConfig(request, endpoint)
            41 -> onGetException(request, endpoint)
            42 -> onCleanException(request, endpoint)
            32 -> onGetConfig(request, endpoint)
        }
    }

    private fun onCleanException(request: SuperXCommand, endpoint: IEndPoint) {
        exception.clean()
        // Undoes the systemStatus of 2 set by createSprayException.
        systemStatus = 0
        responseSuccess(request, endpoint)
    }

    private fun onGetException(request: SuperXCommand, endpoint: IEndPoint) {
        responseData(request, endpoint, exception.getBuffer())
    }

    fun createSprayException() {
        systemStatus = 2
        exception.exceptionStatus = 1
        val fcModule = controller.getModule<FCModule>(ModuleType.FC) as FCModule
        val gpsModule = controller.getModule<GPSModule>(ModuleType.GPS) as GPSModule
        val custom = fcModule.task.custom
        System.arraycopy(custom, 0, exception.customData, 0, custom.size)
        // Because the arrays are shared, the exception buffer always shows the module's current
        // pump and atomizer statuses, and exception.clean() zeroes the module's own arrays too.
        exception.pumpStatus = pumpStatus
        exception.atomizerStatus = atomizerStatus
        exception.systemStatus = systemStatus
        exception.waypointIndex = fcModule.task.taskIndex
        // Coordinates are scaled by 1e7 and truncated, e.g. 12.3456789 becomes 123456789; height
        // is scaled by 100, so 12.345 becomes 1234.
        exception.longitude = (gpsModule.longitude*1E7).toInt()
        exception.latitude = (gpsModule.latitude*1E7).toInt()
        exception.height = (fcModule.height*100.0).toInt()
        println("create a spray exception")
    }

    /**
     * The pump rates of the last control data: the pumps run at them while control is on.
     */
    private val controlRates = IntArray(4)

    /**
     * The mode (one byte), then the four pump rates (u16).
     */
    private fun onSetControlData(request: SuperXCommand, endpoint: IEndPoint) {
        val reader = BufferConverter(request.data)
        // The mode byte is read only to step past it and is not stored.
        reader.u8
        for (i in 0..3) controlRates[i] = reader.u16
        responseSuccess(request, endpoint)
    }

    /**
     * 1 switches control on, 0 off.
     */
    private fun onSetControl(request: SuperXCommand, endpoint: IEndPoint) {
        // Any first byte other than 0 switches on: with stored rates [500, 500, 0, 0], a 1 gives
        // pumpSpeed [500, 500, 0, 0], and a 0 gives all zeros.
        for (i in 0..3) pumpSpeed[i] = if (request.data[0].toInt() == 0) 0 else controlRates[i]
        responseSuccess(request, endpoint)
    }

    private fun onGetConfig(request: SuperXCommand, endpoint: IEndPoint) {
        // 18*4.toShort() evaluates to the Int 72. The config written here takes 24 bytes: two u8,
        // one u16 and five floats.
        val builder = BufferConverter(18*4.toShort())
        builder.putU8(indicatorColor)
        builder.putU8(searchlightBrightness)
        builder.putU16(atomDelay)
        for (i in 0..3){
            builder.putFloat(factor[i])
        }
        builder.putFloat(defaultFactor)
        val buffer = builder.buffer()
        responseData(request, endpoint, buffer)
    }

    private fun onSetConfig(request: SuperXCommand, endpoint: IEndPoint) {
        val reader = BufferConverter(request.data)
        indicatorColor = reader.u8
        searchlightBrightness = reader.u8
        // The delay is read as u16, so it lies in 0..65535.
        atomDelay = reader.u16
        println("delay: $atomDelay")
        responseSuccess(request, endpoint)
    }

    private fun onGetStatus(request: SuperXCommand, endpoint: IEndPoint) {
        // The fields below fill all 72 bytes: twenty u16 values, two u8, three u32, one u8, two
        // skipped bytes, then thirteen u8.
        val builder = BufferConverter(18*4.toShort())


        // The double flow and rate values are truncated toward zero, e.g. 12.9 is sent as 12.
        builder.putU16(pumpFlow.toInt())
        builder.putU16(pumpRate.toInt())
        builder.putU16(flowmeterFlow)
        builder.putU16(flowmeterRate)
        for (i in 0..3) {
            builder.putU16(pumpSpeed[i])
        }
        for (i in 0..3) {
            builder.putU16(atomizerSpeed[i])
        }
        for (i in 0..3) {
            builder.putU16(pumpCurrent[i])
        }
        for (i in 0..3) {
            builder.putU16(atomizerCurrent[i])
        }
        builder.putU16(containerResidual)
        builder.putU8(searchlightBrightness) // 探照灯亮度
        builder.putU8(indicatorColor) // 颜色
        builder.putU32(245)
        builder.putU32(0)
        builder.putU32(0)
        builder.putU8(systemMode)
        // Leaves two bytes unwritten between the mode and the system status.
        builder.offset(2)
        builder.putU8(systemStatus)

        builder.putU8(exception.exceptionStatus)
        builder.putU8(flowmeterStatus)
        builder.putU8(containerStatus)

        builder.putU8(indicatorStatus)
        for (i in 0..3) {
            builder.putU8(pumpStatus[i].toInt())
        }
        for (i in 0..3) {
            builder.putU8(atomizerStatus[i].toInt())
        }

        val buffer = builder.buffer()
        responseData(request, endpoint, buffer)
    }

    private class SprayExceptionData {
        var exceptionStatus = 0
        var customData = ByteArray(16)
        var pumpStatus = ByteArray(4)
        var atomizerStatus = ByteArray(4)
        var systemStatus = 0
        var waypointIndex = 0
        var longitude = 0
        var latitude = 0
        var height = 0

        fun clean() {
            exceptionStatus = 0
            Arrays.fill(customData, 0.toByte())
            Arrays.fill(pumpStatus, 0.toByte())
            Arrays.fill(atomizerStatus, 0.toByte())
            systemStatus = 0
            waypointIndex = 0
            longitude = 0
            latitude = 0
            height = 0
        }

        fun getBuffer(): ByteArray {
            // The layout fills exactly 40 bytes: 16 custom bytes, 4 pump and 4 atomizer statuses,
            // two u8, 2 skipped bytes, then three s32 values.
            val builder = BufferConverter(40)
            builder.putBytes(customData)
            builder.putBytes(pumpStatus)
            builder.putBytes(atomizerStatus)
            builder.putU8(systemStatus)
            // Only one byte is written for the waypoint index, so the putU8 conversion decides
            // what goes out for indices above 255.
            builder.putU8(waypointIndex)
            builder.offset(2)
            builder.putS32(longitude)
            builder.putS32(latitude)
            builder.putS32(height)
            return builder.buffer()
        }
    }

}
