/*
 * Emulates an XP2020 drone on a shared session. It answers discovery and pairing requests,
 * forwards data frames from its own address to the flight-controller module, and serves firmware
 * boot commands. initModules builds the module tree under fc and restores the GPS position saved
 * for this serial number, while onRPC lets a debug client move or reset the drone. Each reply
 * copies the header fields of the incoming XLink endpoint so the answer goes back on the same
 * ports.
 */
package com.xa.xdk.emu.device.uav.xp

import com.xa.xdk.common.Res
import com.xa.xdk.emu.core.EmulatorDevice
import com.xa.xdk.emu.core.IEmulatorContext
import com.xa.xdk.emu.core.control.DebugRPC
import com.xa.xdk.emu.device.common.DLSPack
import com.xa.xdk.emu.device.common.FirmwareReceiver
import com.xa.xdk.emu.device.common.ISuperXController
import com.xa.xdk.emu.device.uav.EmulatorUav
import com.xa.xdk.emu.device.uav.xp.module.Battery13860SModule
import com.xa.xdk.emu.device.uav.xp.module.ESCModule
import com.xa.xdk.emu.device.uav.xp.module.FCModule
import com.xa.xdk.emu.device.uav.xp.module.GPSModule
import com.xa.xdk.emu.device.uav.xp.module.HDLS2Module
import com.xa.xdk.emu.device.uav.xp.module.SprayModule
import com.xa.xdk.emu.device.uav.xp.module.TerrainModule
import com.xa.xdk.emu.device.uav.xp.util.ModuleType
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.protocol.dls.DLSPairingInfo
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.support.easystore.EasyStore
import java.security.SecureRandom
import kotlin.random.Random

class EmulatorUavXP2020(context: IEmulatorContext, profile: EmulatorDevice.Profile) : EmulatorUav(context, profile) {

    private val fc = FCModule(context)

    /**
     * Takes the firmware of the drone's XLink radio and HDLS2 module.
     */
    val firmwareReceiver = FirmwareReceiver()

    /**
     * Null when no HDLS module is attached.
     */
    override val radioConfig: ByteArray? get() = fc.getModule<HDLS2Module>(ModuleType.HDLS)?.xlinkConfig

    fun getController(): ISuperXController {
        return fc
    }

    override fun initModules() {

        // initData is called only after every module is added, and the four ESCs get indices 1 to
        // 4.
        fc.modId = profile.deviceId

        fc.modules.add(GPSModule(fc))
        fc.modules.add(HDLS2Module(fc))
        fc.modules.add(TerrainModule(fc))
        fc.modules.add(SprayModule(fc))
        fc.modules.add(Battery13860SModule(fc))

        for (i in 1..4) {
            fc.modules.add(ESCModule(fc).apply { modIndex = i })
        }

        fc.initData()

        // Restores the last saved position for this serial number, falling back to latitude 23,
        // longitude 113 and altitude 24 when nothing is stored.
        fc.getModule<GPSModule>(ModuleType.GPS)?.also {
            val store = EasyStore.getDefault(Res.context)
            it.latitude = store.getDouble("emu_uav_${profile.sn}_lat", 23.0)
            it.longitude = store.getDouble("emu_uav_${profile.sn}_lng", 113.0)
            it.altitude = store.getDouble("emu_uav_${profile.sn}_alt", 24.0)
        }
        // The app's save command keeps the current position under the same keys.
        fc.onSave = {
            fc.getModule<GPSModule>(ModuleType.GPS)?.also {
                EasyStore.getDefault(Res.context)
                    .put("emu_uav_${profile.sn}_lat", it.latitude)
                    .put("emu_uav_${profile.sn}_lng", it.longitude)
                    .put("emu_uav_${profile.sn}_alt", it.altitude)
            }
        }
    }

    override fun onRPC(rpc: DebugRPC): String? {
        // Every method returns null, and unknown methods are ignored.
        when (rpc.method) {
            "uav_get_status"->{
                val values = LinkedHashMap<String, Any>()

                fc.getModule<GPSModule>(ModuleType.GPS)?.also {
                }
            }
            "uav_set_position" -> {
                val latitude = rpc.params["latitude"]!!.toDouble()
                val longitude = rpc.params["longitude"]!!.toDouble()
                val altitude = rpc.params["altitude"]!!.toDouble()

                fc.getModule<GPSModule>(ModuleType.GPS)?.also {
                    it.latitude = latitude
                    it.longitude = longitude
                    it.altitude = altitude
                }
                println("set_uav_position: lat=$latitude, lng=$longitude, alt=$altitude")

                // Written under the same keys initModules reads, so the new position is restored
                // on the next start.
                EasyStore.getDefault(Res.context)
                    .put("emu_uav_${profile.sn}_lat", latitude)
                    .put("emu_uav_${profile.sn}_lng", longitude)
                    .put("emu_uav_${profile.sn}_alt", altitude)
            }
            "uav_reset" -> {
                // initData runs again on the existing modules, and the store keeps the saved
                // position.
                fc.initData()
            }
        }
        return null
    }

    override fun onReceived(payload: ByteArray, endpoint: IEndPoint) {
        val pack = XLinkHSMessagePack.from(payload)
        // Only packets on local port 0 are handled.
        if (pack.localPort != 0) return

        if (pack.payload.size > 0) {

            val head = BitConvert.toU8(pack.payload,0)

            // The first two bytes choose the handler, and the checks below are separate ifs rather
            // than an else chain.
            val magic = BitConvert.toU16(pack.payload,0)

            // Device discovery request
            if (magic==0x5348) {
                onDeviceDiscovery(endpoint)
            }

            // DLS frame
            if (magic==0x444C) {
                val dls = DLSPack.from(pack.payload)
                when {
                    ((dls.type and 0x20) == 0x20) or ((dls.type and 0x10) == 0x10) -> {
                        onDevicePairing(dls,endpoint)
                    }
                    (dls.type == 0x02) -> {
                        if (endpoint != profile.address) return
                        if (endpoint != profile.address) return
                        // Passes the whole received payload to the flight controller, not the
                        // unwrapped inner one.
                        onDeviceCommunication(payload, endpoint)
                    }
                }
            }

            // Firmware boot command to this drone
            if (firmwareReceiver.isCommand(pack.payload)) {
                // Boot commands are answered only when they come from this drone's configured
                // address.
                if (endpoint != profile.address) return
                reply(endpoint, firmwareReceiver.onCommand(pack.payload))
            }
        }
    }

    private fun onDevicePairing(dls: DLSPack, endpoint: IEndPoint) {
        // Header fields are copied from the request endpoint; an endpoint that is not XLink
        // supplies only its address.
        val msg = XLinkHSMessagePack().prepare {
            when (endpoint) {
                is XLinkEndPoint -> {
                    dataType = endpoint.dataType
                    hwPort = endpoint.hwPort
                    packetType = endpoint.packetType
                    localPort = endpoint.localPort
                    version = endpoint.version
                    toPort = endpoint.toPort
                    fromPort = endpoint.fromPort
                }
            }
            address = endpoint.address
        }

        val default = DLSPairingInfo()

        default.buffer = dls.payload

        // One fresh 32-bit key, masked to unsigned, is written as linkKey[1] of every link entry;
        // for example, nextInt -1 becomes 4294967295.
        val fc_linkKey = SecureRandom().nextInt()

        for (info in default.linkInfos) {
            info.linkKey[1] = fc_linkKey.toLong() and 0xFFFFFFFFL
        }

        // The modified pairing info replaces the DLS payload, and that same DLS frame is sent
        // back.
        dls.payload = default.buffer

        val packet = msg.invoke {  RawBufferPack(dls.buffer) }

        context.getSession().sendTo(packet.buffer, endpoint)

    }

    private fun onDeviceDiscovery(endpoint: IEndPoint) {
        val msg = XLinkHSMessagePack().prepare {
            when (endpoint) {
                is XLinkEndPoint -> {
                    dataType = endpoint.dataType
                    hwPort = endpoint.hwPort
                    packetType = endpoint.packetType
                    localPort = endpoint.localPort
                    version = endpoint.version
                    toPort = endpoint.toPort
                    fromPort = endpoint.fromPort
                }
            }
            address = endpoint.address
        }

        // A 20-byte version block holds the hardware version, the software version, then the modId
        // hex string as bytes, sized for 12.
        val version = BufferConverter( 4 + 4 + 12)

        version.putU32(fc.modHardwareVersion)
        version.putU32(fc.modSoftwareVersion)
        version.putBytes(HexString.toBytes(fc.modId))

        // The fixed fields take 2+2+2+2+20 = 28 bytes, leaving 4 for the device address.
        val payload = BufferConverter(32)

        payload.putU16(0x5348)
        payload.putU16(1)
        payload.putBytes(profile.address.address)
        payload.putU16(0x01)
        // Length of the version block that follows.
        payload.putU16(20)
        payload.putBytes(version.buffer())

        val packet = msg.invoke {
            RawBufferPack(payload.buffer())
        }

        context.getSession().sendTo(packet.buffer,endpoint)
    }

    private fun reply(endpoint: IEndPoint, buffer: ByteArray) {
        val msg = XLinkHSMessagePack().prepare {
            if (endpoint is XLinkEndPoint) {
                dataType = endpoint.dataType
                hwPort = endpoint.hwPort
                packetType = endpoint.packetType
                localPort = endpoint.localPort
                version = endpoint.version
                toPort = endpoint.toPort
                fromPort = endpoint.fromPort
            }
            address = endpoint.address
        }
        // Wraps the raw firmware response in an XLink frame addressed like the request.
        context.getSession().sendTo(msg.invoke { RawBufferPack(buffer) }.buffer, endpoint)
    }

    private fun onDeviceCommunication(payload: ByteArray, endpoint: IEndPoint) {
        fc.onReceived(payload, endpoint)
    }
}
