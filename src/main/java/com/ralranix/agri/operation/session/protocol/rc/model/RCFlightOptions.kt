/*
 * Reads and writes the four flight-option bytes in one order: the two speeds, the sonar bits, then
 * the avoidance flag. A value read can therefore be sent back unchanged.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The flight options the remote controller applies: AB and manual speeds (0.1 m/s), the sonar
 * bits (0x02 terrain following) and obstacle avoidance.
 */
class RCFlightOptions : BufferSerializable, BufferDeserializable {
    var abSpeed = 0
    var rcSpeed = 0
    var ultrasonic = 0
    var avoidObs = false

    /**
     * avoidObs goes out as 1 or 0.
     */
    override fun getBuffer(): ByteArray = BufferConverter(4)
        .putU8(abSpeed).putU8(rcSpeed).putU8(ultrasonic).putU8(if (avoidObs) 1 else 0).buffer()

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        abSpeed = converter.getU8()
        rcSpeed = converter.getU8()
        ultrasonic = converter.getU8()
        // The avoidance byte is optional on read: a 3-byte reply leaves avoidObs false, and only a
        // value of exactly 1 makes it true.
        avoidObs = converter.remaining() > 0 && converter.getU8() == 1
    }

    override fun toString(): String = "RCFlightOptions(abSpeed=$abSpeed, rcSpeed=$rcSpeed, ultrasonic=$ultrasonic, avoidObs=$avoidObs)"
}
