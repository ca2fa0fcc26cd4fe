/*
 * Emulates a battery module that answers only the status query (command 0x14), packing its public
 * fields into a reply. initData resets the cell voltages, temperatures and charge. onGetStatus
 * reads whatever the fields hold when each request arrives, so values set between requests show up
 * in the next reply.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.util.BufferConverter

open class BatteryModule(controller: ISuperXController) : BaseModule(controller) {

    var moduleStatus: Int = 0x00
    var batteryType: Int = 0x01
    var voltage: Double = 56.0
    var version: Int = 0xC01
    var lowVoltage: Int = 3700
    var remainTime: Int = 600
    var designCapacity: Long = 16000L
    var realCapacity: Long = 16000L
    var batteryStatus: Long = 0L
    var current: Int = 24
    var mosTemp: Int = 240
    var pcbTemp: Int = 240
    var cellVoltages: IntArray = IntArray(16)
    var temperature: IntArray = IntArray(4)
    var soc: Double = 100.0
    var cycleTime: Int = 56
    var powerOn: Boolean = true

    init {
        name = "battery"
        modId = SuperXModule.defaultId(12)
        modType = ModuleType.BATTERY
        modSoftwareVersion = ModuleVersion.toLong("5.0.0")
        modHardwareVersion = ModuleVersion.toLong("5.0.0")
    }

    /**
     * After the base reset, sets all 16 cells to 0x19A, the four temperatures to 244..247 and the
     * charge back to 100. The other fields keep their declared or last set values.
     */
    override fun initData() {
        super.initData()
        cellVoltages.fill(0x19A, 0, cellVoltages.size)
        temperature[0] = 244
        temperature[1] = 245
        temperature[2] = 246
        temperature[3] = 247
        soc = 100.0
    }

    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        if (request.CMD == 0x14) {
            onGetStatus(request, endpoint)
        }
    }

    /**
     * Writes 58 bytes into a 68-byte buffer. Only cells 0..11 and temperatures 0..2 are sent, and
     * remainTime, mosTemp, pcbTemp and powerOn are not part of the payload.
     */
    private fun onGetStatus(request: SuperXCommand, endpoint: IEndPoint) {
        val bc = BufferConverter(68)
        bc.putU8(moduleStatus)
        bc.putU8(batteryType)
        // Voltage here and soc below go out in tenths and are truncated, so 56.0 becomes 560 and
        // 100.0 becomes 1000.
        bc.putU16((voltage * 10).toInt())
        bc.putU16(version)
        bc.putU16(lowVoltage)
        bc.putU32(designCapacity)
        bc.putU32(realCapacity)
        bc.putU32(batteryStatus)
        bc.putS32(current)
        for (i in 0..11) {
            bc.putU16(cellVoltages[i])
        }
        for (i in 0..2) {
            bc.putS16(temperature[i])
        }
        bc.putU16((soc * 10).toInt())
        bc.putU16(cycleTime)
        val data = bc.buffer()
        responseData(request, endpoint, data)
    }

}
