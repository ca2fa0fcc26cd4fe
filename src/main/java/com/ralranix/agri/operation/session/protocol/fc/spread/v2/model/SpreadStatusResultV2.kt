/*
 * Decodes a spreader status reply into public fields. It reads a byte array front to back through
 * one BufferConverter, so each read takes the next value in turn. The order of reads in setBuffer
 * is the wire layout. Callers create the object, call setBuffer once, then read the fields.
 */
package com.ralranix.agri.operation.session.protocol.fc.spread.v2.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class SpreadStatusResultV2 : BufferDeserializable {
    var mode: Int = 0
    var systemStatus: Int = 0
    var motorSpeedStatus: Int = 0
    var materielStatus: Int = 0
    var motorCurrentStatus: Int = 0
    var indicatorColor: Int = 0
    var motorRPM: Int = 0         // 转/分
    var motorCurrent: Int = 0
    var fanSpeeds: IntArray = IntArray(8) // 风扇转速
    var fanStatus: Int = 0
    var onlineStatus: Int = 0
    var rollerNumber: Int = 0
    var rollerStatus: Int = 0
    var disconnectTime: Long = 0    // 通信断开时间
    var searchLightStatus: Int = 0
    var searchLightBrightness: Int = 0

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        mode = converter.u8
        systemStatus = converter.u8
        motorSpeedStatus = converter.u8
        materielStatus = converter.u8
        motorCurrentStatus = converter.u8
        // Two bytes between the motor current status and the indicator color are passed over;
        // removing this shifts every later field.
        converter.skip(2)
        indicatorColor = converter.u8
        motorRPM = converter.u16
        motorCurrent = converter.u16
        for (i in 0..7) {
            fanSpeeds[i] = converter.u16
        }
        fanStatus = converter.u8
        onlineStatus = converter.u8
        rollerNumber = converter.u8
        rollerStatus = converter.u8
        disconnectTime = converter.u32
    }
}
