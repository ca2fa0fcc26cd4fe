/*
 * Emulates the navigation module with four attached radars and answers only command 0x4F, whose
 * first data byte picks a sub-command. Sub-command 0x01 reports the module's own versions, 0x02
 * lists the radars and 0x03 sends new distance readings. Both radar replies include only radars
 * whose status low nibble is 1, so with the statuses set in init only the radar with CAN id 3 is
 * reported. ESCModule and HDLS2Module each build their own instance to answer module-type 2
 * requests.
 */
package com.xa.xdk.emu.device.uav.xp.module

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.common.SuperXCommand
import com.xa.xdk.emu.device.common.SuperXModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter

import java.util.Random

class NAVModule(controller: ISuperXController) : BaseModule(controller) {

    /**
     * Holds one radar's identity, versions and latest distances. distances is sized from count
     * when the object is built, so changing count later does not resize the array.
     */
    class RadarModule(var canId: Int) {
        var moduleId: ByteArray = ByteArray(12)
        var moduleType: Int = 0
        var moduleIndex: Int = 0
        var moduleNo: Int = 0
        var hardware: Long = 0
        var software: Long = 0
        var dataSize: Int = 0
        var moduleTimeout: Int = 0
        var status: Int = 0

        var count = 10
        var distances = IntArray(count)
    }

    private val radars = mutableListOf<RadarModule>()

    init {
        name = "nav"
        modId = SuperXModule.defaultId(2)
        modType = ModuleType.NAV
        modSoftwareVersion = ModuleVersion.toLong("3.0.0")
        modHardwareVersion = ModuleVersion.toLong("3.0.0")
        radars.add(RadarModule(0x01))
        radars.add(RadarModule(0x02))
        radars.add(RadarModule(0x03))
        radars.add(RadarModule(0x04))
        // Status 0x00 keeps radar 0 out of both replies. Status 0x21 has a low nibble of 1, which
        // makes radar 2 the one that is reported.
        radars[0].status = 0x00
        radars[0].hardware = ModuleVersion.toLong(1, 0, 256)
        radars[0].software = ModuleVersion.toLong(1, 1, 278)

        radars[2].status = 0x21
        radars[2].hardware = ModuleVersion.toLong(1, 1, 11)
        radars[2].software = ModuleVersion.toLong(1, 1, 278)
    }

    override fun onRequest(request: SuperXCommand, endpoint: IEndPoint) {
        if (request.cmd == 0x4F) {
            onCommand0x4F(request, endpoint)
        }
    }

    /**
     * Empty data gets no reply, and neither does any sub-command other than 0x01..0x03.
     */
    private fun onCommand0x4F(request: SuperXCommand, endpoint: IEndPoint) {
        val bytes = request.data
        if (bytes.isEmpty()) {
            return
        }
        val subCmd = BitConvert.toU8(bytes, 0)
        when(subCmd) {
            0x01 -> onCommand0x4F_01(request, endpoint)
            0x02 -> onCommand0x4F_02(request, endpoint)
            0x03 -> onCommand0x4F_03(request, endpoint)
        }
    }

    private fun onCommand0x4F_01(request: SuperXCommand, endpoint: IEndPoint) {
        val bc = BufferConverter(9)
        bc.putU8(0x01)
        bc.putU32(modSoftwareVersion)
        bc.putU32(modHardwareVersion)
        val data = bc.buffer()
        responseData(request, endpoint, data)
    }

    private fun onCommand0x4F_02(request: SuperXCommand, endpoint: IEndPoint) {
        val availRadars = radars.filter {
            (it.status and 0xF) == 0x01
        }
        // Each listed radar takes 29 bytes (a 12-byte id, three u8, two u32, two u16 and two u8)
        // after the 5-byte header, so one radar gives a 34-byte reply.
        val bc = BufferConverter(5 + availRadars.size * 29)
        bc.putU8(0x02)
        bc.putU32(availRadars.size.toLong())
        for (r in availRadars) {
            bc.putBytes(r.moduleId)
            bc.putU8(r.moduleType)
            bc.putU8(r.moduleIndex)
            bc.putU8(r.moduleNo)
            bc.putU32(r.hardware)
            bc.putU32(r.software)
            bc.putU16(r.dataSize)
            bc.putU16(r.moduleTimeout)
            bc.putU8(r.canId)
            bc.putU8(r.status)
        }
        val data = bc.buffer()
        responseData(request, endpoint, data)
    }

    /**
     * The fixed seed makes the simulated readings repeat in the same sequence on every run.
     */
    private val random = Random(3324L)

    /**
     * Each call resets all ten slots of radars 0 and 2 to 1800, then draws slot 0 from 0..1599.
     * Each listed radar then takes 24 bytes: canId, status, count, one skipped byte and ten u16
     * distances.
     */
    private fun onCommand0x4F_03(request: SuperXCommand, endpoint: IEndPoint) {
        val availRadars = radars.filter {
            (it.status and 0xF) == 0x01
        }
        val bc = BufferConverter(5 + availRadars.size * 24)
        bc.putU8(0x03)
        bc.putU32(availRadars.size.toLong())
        for (i in 0..9) {
            radars[0].distances[i] = 1800
            radars[2].distances[i] = 1800
        }
        radars[0].distances[0] = random.nextInt(1600)
        radars[2].distances[0] = random.nextInt(1600)

        for (r in availRadars) {
            bc.putU8(r.canId)
            bc.putU8(r.status)
            bc.putU8(r.count)
            bc.skip(1)
            for (i in 0 until r.count) {
                bc.putU16(r.distances[i])
            }
        }
        val data = bc.buffer()
        responseData(request, endpoint, data)
    }

}
