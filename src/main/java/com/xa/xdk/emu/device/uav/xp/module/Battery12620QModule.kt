/*
 * Emulates a battery module that answers status queries: the init block sets its name, id, BATTERY
 * type and versions, initData adjusts the BatteryModule defaults, and onRequest handles only
 * command 20, packing the inherited fields into a reply; other commands get no response.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.util.BufferConverter

class Battery12620QModule(controller: ISuperXController) :
    BatteryModule(controller) {

    init {
        name = "battery 12620Q"
        modId = SuperXModule.defaultId(12)
        modType = ModuleType.BATTERY
        modSoftwareVersion = ModuleVersion.toLong("5.0.0")
        modHardwareVersion = ModuleVersion.toLong("5.0.0")
    }

    /**
     * super.initData runs first so these values replace the defaults; the OR sets bit 19 of
     * batteryStatus and keeps the other bits.
     */
    override fun initData() {
        super.initData()
        version = 3091
        batteryStatus = batteryStatus or (1L shl 19)
        cellVoltages.fill(412)

        soc = 100.0
    }

    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        when (request.CMD) {
            20 -> {
                onGetStatus(request, endpoint)
            }
        }
    }

    /**
     * Writes 78 bytes into an 80-byte converter in a fixed order; voltage and soc are sent in
     * tenths, so soc 100.0 goes out as 1000, and the 4 bytes after cycleTime and 2 at the end are
     * skipped.
     */
    private fun onGetStatus(req: SuperXCommand, from: IEndPoint) {
        val converter = BufferConverter(80)
        converter.putU8(moduleStatus)
        converter.putU8(batteryType)
        converter.putU16((voltage * 10).toInt())
        converter.putU16(version)
        converter.putU16(remainTime)
        converter.putU32(designCapacity)
        converter.putU32(realCapacity)
        converter.putU32(batteryStatus)
        converter.putU16((soc * 10).toInt())
        converter.putU16(cycleTime)
        converter.skip(4)
        converter.putS32(current)
        converter.putS16(mosTemp)
        converter.putS16(pcbTemp)
        for (i in 0 until 4) {
            converter.putS16(temperature[i])
        }
        // cellVoltages needs at least 16 entries, or this indexing throws.
        run {
            var i = 0
            while (i < 16) {
                converter.putU16(cellVoltages[i])
                i++
            }
        }
        converter.skip(2)
        responseData(req, from, converter.buffer())
    }

}
