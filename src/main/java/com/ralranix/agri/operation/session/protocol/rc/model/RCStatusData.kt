/*
 * Decodes the remote controller's status reply: twelve single bytes, a 4-byte air address, then an
 * optional pair of 32-bit link-key halves.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The remote controller's state (command 0x20): twelve state bytes, the 4-byte air address of the
 * paired drone and the two halves of the link key.
 */
class RCStatusData : BufferDeserializable {
    var control_status = 0
    var charge_status = 0
    var spray_status = 0
    var ultrasonic_status = 0
    var heat_status = 0
    var battery_power = 0
    var voice_level = 0
    var joystick_mode = 0
    var temperature = 0
    var radio_rssi = 0
    var heat_switch = 0
    var link_status = 0
    var air_address = ByteArray(4)
    /**
     * Holds two halves, each an unsigned 32-bit value kept in a Long.
     */
    var rc_linkkey = LongArray(2)

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        control_status = converter.getU8()
        charge_status = converter.getU8()
        spray_status = converter.getU8()
        ultrasonic_status = converter.getU8()
        heat_status = converter.getU8()
        battery_power = converter.getU8()
        voice_level = converter.getU8()
        joystick_mode = converter.getU8()
        // temperature is the only signed byte, so for example 0xF6 reads as -10.
        temperature = converter.getS8()
        radio_rssi = converter.getU8()
        heat_switch = converter.getU8()
        link_status = converter.getU8()
        air_address = converter.getBytes(4)
        // The link key is read only when 8 bytes follow. Otherwise rc_linkkey keeps its previous
        // values, because the array is reused rather than replaced.
        if (converter.remaining() >= 8) {
            rc_linkkey[0] = converter.getU32()
            rc_linkkey[1] = converter.getU32()
        }
    }
}
