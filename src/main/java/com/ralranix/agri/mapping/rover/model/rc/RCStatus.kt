/*
 * Decodes a remote controller status frame of 16 bytes: twelve single-byte status fields read in a
 * fixed order, then a 4-byte air address. Each setBuffer call overwrites every field, and toString
 * prints the address as decimal byte values.
 */
package com.ralranix.agri.mapping.rover.model.rc

import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

import java.util.Arrays

class RCStatus : BufferDeserializable {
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
    override fun setBuffer(buffer: ByteArray) {
        var converter = BufferConverter(buffer)
        // The reads must follow the sender's byte order, so inserting or reordering one shifts
        // every later field.
        control_status = converter.getU8()
        charge_status = converter.getU8()
        spray_status = converter.getU8()
        ultrasonic_status = converter.getU8()
        heat_status = converter.getU8()
        battery_power = converter.getU8()
        voice_level = converter.getU8()
        joystick_mode = converter.getU8()
        // Temperature is the only field read with getS8 rather than getU8, so it is the only one
        // that can be negative.
        temperature = converter.getS8()
        radio_rssi = converter.getU8()
        heat_switch = converter.getU8()
        link_status = converter.getU8()
        // The address occupies bytes 12 to 15, so a complete frame is at least 16 bytes long.
        air_address = converter.getBytes(4)
    }

    override fun toString(): String {
        return "RCStatus(control_status=$control_status, charge_status=$charge_status, spray_status=$spray_status, ultrasonic_status=$ultrasonic_status, heat_status=$heat_status, battery_power=$battery_power, voice_level=$voice_level, joystick_mode=$joystick_mode, temperature=$temperature, radio_rssi=$radio_rssi, heat_switch=$heat_switch, link_status=$link_status, air_address=${java.util.Arrays.toString(air_address)})"
    }

}
