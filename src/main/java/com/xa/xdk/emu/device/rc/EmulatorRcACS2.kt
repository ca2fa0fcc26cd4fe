/*
 * Emulates a remote controller on an XLink link. onReceived unpacks each incoming
 * XLinkHSMessagePack and dispatches on its local port: port 2 payloads that start with the
 * RCCommand prefix are parsed as RCCommand, and port 0 payloads go to the firmware receiver.
 * Replies are built from the mutable status fields, the module list that initModules fills and the
 * stored option buffers. sendTo then wraps each reply in an XLink pack addressed back to the
 * sender. A set command replaces an option buffer, and later get commands return that buffer, so a
 * get after a set echoes what was set.
 */
package com.xa.xdk.emu.device.rc

import com.xa.kit.util.ModuleVersion
import com.xa.xdk.emu.core.EmulatorDevice
import com.xa.xdk.emu.core.IEmulatorContext
import com.xa.xdk.emu.device.common.FirmwareReceiver
import com.ralranix.agri.common.utils.BitConvert
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Emulated RC that answers module-list, status and flight/spray option commands on XLink local
 * port 2, and firmware boot commands on port 0; other ports and commands get no reply.
 */
class EmulatorRcACS2(context: IEmulatorContext, profile: EmulatorDevice.Profile) : EmulatorDevice(context, profile) {

    /**
     * onGetStatus writes each of these twelve status fields as one unsigned byte, in the order
     * listed there, and that order is the wire order of the status reply.
     */
    var control_status: Int = 0
    var charge_status: Int = 0
    var spray_status: Int = 0
    var ultrasonic_status: Int = 0
    var heat_status: Int = 0
    var battery_power: Int = 5
    var voice_level: Int = 3
    var joystick_mode: Int = 0
    var temperature: Int = 0
    var radio_rssi: Int = 0
    var heat_switch: Int = 0
    var link_status: Int = 0
    /**
     * Written raw into the status reply after the twelve status bytes, and the 24-byte buffer in
     * onGetStatus has room for exactly four of them.
     */
    var air_address: ByteArray = ByteArray(4)

    /**
     * Both entries go out as 32-bit values at the end of the status reply, index 0 first.
     */
    val rc_linkkey: LongArray = LongArray(2)
    /**
     * Filled by initModules, and onGetModules writes the entries in list order; each call to
     * initModules appends three more, so an empty list gives a reply with only the command byte.
     */
    val modules: MutableList<RCModule> = mutableListOf()

    /**
     * The flight and spray options the app last set, kept in the app's own layout; reads answer
     * from them.
     */
    val flightOptions = RCFlightOptions()
    val sprayOptions = RCSprayOptions()

    /**
     * Takes the firmware of the controller's boards (main, key board, XLink radio, RTK).
     */
    val firmwareReceiver = FirmwareReceiver()

    /**
     * Registers the main, XLink and key boards, so a module-list reply then holds three 9-byte
     * entries, which is 27 bytes of data.
     */
    override fun initModules() {
        val module1 = RCModule()
        module1.type = RCModule.TYPE_MAIN
        module1.softwareVersion = ModuleVersion.toLong("3.0.0")
        module1.hardwareVersion = ModuleVersion.toLong("3.0.0")
        modules.add(module1)

        val module2 = RCModule()
        module2.type = RCModule.TYPE_XLINK
        module2.softwareVersion = ModuleVersion.toLong("3.0.2006")
        module2.hardwareVersion = ModuleVersion.toLong("3.0.2006")
        modules.add(module2)

        val module3 = RCModule()
        module3.type = RCModule.TYPE_KEY
        module3.softwareVersion = ModuleVersion.toLong("2.0.17")
        module3.hardwareVersion = ModuleVersion.toLong("2.0.17")
        modules.add(module3)
    }

    override fun onReceived(payload: ByteArray, endpoint: IEndPoint) {
        val pack = XLinkHSMessagePack.from(payload)
        when (pack.localPort) {
            0 -> {
                // Firmware boot commands to the attached controller (address 0.0.0.0) or to its
                // own address; frames to the drones pass by.
                val local = endpoint.address.all { it.toInt() == 0 } || endpoint.address.contentEquals(profile.address.address)
                if (local && firmwareReceiver.isCommand(pack.payload)) {
                    sendTo(firmwareReceiver.onCommand(pack.payload), endpoint)
                }
            }
            2 -> {
                // The first two payload bytes must equal PREFIX before the frame is parsed; a null
                // result or any other value is dropped without a reply.
                val syms = BitConvert.toU16(pack.payload, 0)
                if (syms != null && syms == com.xa.xdk.emu.device.rc.RCCommand.PREFIX) {
                    // from checks the length and the CRC and throws on a bad frame, and that
                    // exception leaves onReceived unhandled.
                    val cmd = com.xa.xdk.emu.device.rc.RCCommand.from(pack.payload)
                    // A frame with no command byte gets no reply, and neither does a command code
                    // not listed below.
                    if (cmd.payload.isEmpty()) return
                    when (cmd.command) {
                        VC_GET_MODULES -> onGetModules(cmd, endpoint)
                        VC_GET_STATUS -> onGetStatus(cmd, endpoint)
                        VC_GET_FLIGHT_OPTIONS -> answer(cmd, flightOptions.buffer, endpoint)
                        // data drops the command byte, so a set frame holding only the command
                        // byte stores an empty buffer; the reply to a set is the single byte 1.
                        VC_SET_FLIGHT_OPTIONS -> { flightOptions.buffer = cmd.data; answer(cmd, byteArrayOf(1), endpoint) }
                        VC_GET_SPRAY_OPTIONS -> answer(cmd, sprayOptions.buffer, endpoint)
                        VC_SET_SPRAY_OPTIONS -> { sprayOptions.buffer = cmd.data; answer(cmd, byteArrayOf(1), endpoint) }
                    }
                }
            }
        }
    }

    /**
     * Copies the sender's XLink header fields when the endpoint is an XLinkEndPoint, and otherwise
     * only its address. It then sends the pack through the context's session to that same
     * endpoint.
     */
    private fun sendTo(buffer: ByteArray, endPoint: IEndPoint) {
        val pack = XLinkHSMessagePack().prepare {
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
        }.invoke { RawBufferPack(buffer) }
        context.getSession().sendTo(pack.buffer, endPoint)
    }

    private fun onGetStatus(cmd: RCCommand, endpoint: IEndPoint) {
        // The layout is twelve status bytes, four address bytes, then two 32-bit link-key values:
        // 12 + 4 + 8 = 24 bytes, the size allocated here.
        val buffer = BufferConverter(24)
        buffer.putU8(control_status)
        buffer.putU8(charge_status)
        buffer.putU8(spray_status)
        buffer.putU8(ultrasonic_status)
        buffer.putU8(heat_status)
        buffer.putU8(battery_power)
        buffer.putU8(voice_level)
        buffer.putU8(joystick_mode)
        buffer.putU8(temperature)
        buffer.putU8(radio_rssi)
        buffer.putU8(heat_switch)
        buffer.putU8(link_status)
        buffer.putBytes(air_address)
        buffer.putU32(rc_linkkey[0])
        buffer.putU32(rc_linkkey[1])

        val pack = RCCommand.create(cmd.seq, cmd.type, cmd.command, buffer.buffer()).buffer
        sendTo(pack, endpoint)
    }

    /**
     * Replies with the request's seq, type and command, then data (0x01 acknowledges a setting).
     */
    private fun answer(cmd: RCCommand, data: ByteArray, endpoint: IEndPoint) {
        sendTo(RCCommand.create(cmd.seq, cmd.type, cmd.command, data).buffer, endpoint)
    }

    private fun onGetModules(cmd: RCCommand, endpoint: IEndPoint) {
        // Each module takes nine bytes: a type byte, then the hardware version, then the software
        // version, in that order.
        val buffer = BufferConverter(modules.size * 9)
        for (module in modules) {
            buffer.putU8(module.type)
            buffer.putU32(module.hardwareVersion)
            buffer.putU32(module.softwareVersion)
        }
        val pack = RCCommand.create(cmd.seq, cmd.type, cmd.command, buffer.buffer()).buffer
        sendTo(pack, endpoint)
    }

    /**
     * Command codes, matched against the first byte of an RCCommand payload.
     */
    companion object {
        private const val VC_GET_STATUS = 0x20
        private const val VC_GET_MODULES = 0x10
        private const val VC_GET_FLIGHT_OPTIONS = 0x30
        private const val VC_SET_FLIGHT_OPTIONS = 0x31
        private const val VC_GET_SPRAY_OPTIONS = 0x32
        private const val VC_SET_SPRAY_OPTIONS = 0x33
    }

}
