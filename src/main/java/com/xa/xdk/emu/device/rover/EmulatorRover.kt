/*
 * Emulates a rover by reusing the UAV device base and routing its traffic to an MCModule
 * controller, which initModules fills with GPS, HDLS2, spray, battery and four ESC modules.
 * Incoming XLink frames on local port 0 are dispatched by a 16-bit value at the start of their
 * payload. Discovery requests get a reply carrying the controller's versions and id. DLS pairing
 * frames are sent back with a key written into each link entry, and DLS type 2 data goes to the
 * controller. Debug RPCs can move the GPS position or reset the controller's data.
 */
package com.xa.xdk.emu.device.rover

import com.xa.xdk.emu.core.EmulatorDevice
import com.xa.xdk.emu.core.IEmulatorContext
import com.xa.xdk.emu.core.control.DebugRPC
import com.xa.xdk.emu.device.common.DLSPack
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.rover.module.MCModule
import com.xa.xdk.emu.device.uav.EmulatorUav
import com.xa.xdk.emu.device.uav.xp.module.BatteryModule
import com.xa.xdk.emu.device.uav.xp.module.ESCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.module.HDLS2Module
import com.xa.xdk.emu.device.uav.xp.module.SprayModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter
import kotlin.random.Random

class EmulatorRover(
    context: IEmulatorContext,
    profile: EmulatorDevice.Profile
) : EmulatorUav(context, profile) {

    /**
     * Single controller instance shared by module setup, RPC handling, discovery replies and
     * forwarded communication; getController exposes it as ISuperXController.
     */
    private val flightController = MCModule(context)

    fun getController(): ISuperXController {
        return flightController
    }

    override fun initModules() {
        flightController.modules.add(GPSModule(flightController))
        flightController.modules.add(HDLS2Module(flightController))
        flightController.modules.add(SprayModule(flightController))
        flightController.modules.add(BatteryModule(flightController))
        // Adds four ESC modules with modIndex 1, 2, 3 and 4, after the GPS, HDLS2, spray and
        // battery modules.
        for (i in 1..4) {
            flightController.modules.add(ESCModule(flightController).apply { modIndex = i })
        }
    }

    override fun onRPC(rpc: DebugRPC): String? {
        when (rpc.method) {
            "uav_get_status" -> {
            }
            "set_rover_position" -> {
                val lat = rpc.params["latitude"]!!.toDouble()
                val lng = rpc.params["longitude"]!!.toDouble()
                val alt = rpc.params["altitude"]!!.toDouble()
                (flightController.getModule(ModuleType.GPS) as GPSModule?)?.apply {
                    latitude = lat
                    longitude = lng
                    altitude = alt
                }
                println("set_uav_position: lat=${lat}, lng=${lng}, alt=${alt}")
            }
            "uav_reset" -> {
                flightController.initData()
            }
        }
        // Every method, handled or not, returns null.
        return null
    }

    override fun onReceived(payload: ByteArray, endpoint: IEndPoint) {
        val packet = XLinkHSMessagePack.from(payload)
        // Only frames addressed to local port 0 are handled; others and empty payloads are dropped
        // silently.
        if (packet.localPort != 0) {
            return
        }
        if (packet.payload.isEmpty()) {
            return
        }
        BitConvert.toU8(packet.payload, 0)
        // The dispatch value is read from the first two bytes of the inner payload, not of the
        // outer frame.
        val port = BitConvert.toU16(packet.payload, 0)
        when (port) {
            // discovery request
            21320 -> {
                onDeviceDiscovery(endpoint)
            }
            // DLS packet
            17484 -> {
                val dls = DLSPack.from(packet.payload)
                // Pairing is checked first, so any type with bit 0x20 or 0x10 set, for example
                // 0x12, is treated as pairing; type 2 has neither bit and falls through.
                if (dls.type and 0x20 == 0x20 || dls.type and 0x10 == 0x10) {
                    onDevicePairing(dls, endpoint)
                    return
                }
                if (dls.type == 2) {
                    if (endpoint != profile.address) {
                        return
                    }
                    // The whole original frame, not the parsed DLS part, is handed to the
                    // controller, and only when the sender equals the profile address.
                    onDeviceCommunication(payload, endpoint)
                    return
                }
            }
        }
    }


    private fun onDevicePairing(dls: DLSPack, remote: IEndPoint) {
        // The reply header copies the sender's XLink fields, toPort and fromPort included as they
        // are, so it mirrors the request's framing; non-XLink endpoints only set the address.
        val messagePack = XLinkHSMessagePack().prepare {
            if (remote is XLinkEndPoint) {
                dataType = remote.dataType
                hwPort = remote.hwPort
                packetType = remote.packetType
                localPort = remote.localPort
                version = remote.version
                toPort = remote.toPort
                fromPort = remote.fromPort
            }
            address = remote.address
        }

        dls.payload = DLSPairingInfo().apply {
            buffer = dls.payload
            val key = Random(999).nextInt()
            linkInfos.forEach {
                // Masking with 0xFFFFFFFF keeps the Int's 32 bits as an unsigned Long, so -1
                // becomes 4294967295.
                it.linkKey[1] = key.toLong() and 0xFFFFFFFFL
            }
        }.buffer

        // dls.buffer is read after dls.payload is replaced, so the reply carries the edited
        // pairing info.
        val dlsPairing = RawBufferPack(dls.buffer)
        context.getSession().sendTo(messagePack {
            dlsPairing
        }.buffer, remote)
    }

    private fun onDeviceDiscovery(remote: IEndPoint) {
        val messagePack = XLinkHSMessagePack().prepare {
            if (remote is XLinkEndPoint) {
                dataType = remote.dataType
                hwPort = remote.hwPort
                packetType = remote.packetType
                localPort = remote.localPort
                version = remote.version
                toPort = remote.toPort
                fromPort = remote.fromPort
            }
            address = remote.address
        }

        // Capacity is 20 bytes: the two U32 versions take 8, leaving 12 for the bytes decoded from
        // modId.
        val pack0 = BufferConverter(Int.SIZE_BYTES * 5)
        pack0.putU32(flightController.modHardwareVersion)
        pack0.putU32(flightController.modSoftwareVersion)
        pack0.putBytes(HexString.toBytes(flightController.modId))

        // Capacity is 32 bytes: four U16 fields (8) plus pack0 (20) leave 4 for the profile
        // address bytes.
        val pack1 = BufferConverter(Int.SIZE_BYTES * 8)
        pack1.putU16(21320)
        pack1.putU16(1)
        pack1.putBytes(profile.address.address)
        pack1.putU16(1)
        // 20 matches the byte capacity of pack0 appended next.
        pack1.putU16(20)
        pack1.putBytes(pack0.buffer())

        val dlsDiscovery = RawBufferPack(pack1.buffer())
        context.getSession().sendTo(messagePack {
            dlsDiscovery
        }.buffer, remote)
    }

    private fun onDeviceCommunication(payload: ByteArray, remote: IEndPoint) {
        // The controller receives the raw frame together with the sender endpoint.
        flightController.onReceived(payload, remote)
    }


}
