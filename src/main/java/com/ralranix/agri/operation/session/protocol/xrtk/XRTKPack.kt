package com.ralranix.agri.operation.session.protocol.xrtk

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.CRC
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

/**
 * An XRTK frame: sync bytes 0xA5 0x5A, command id, sequence, payload length (U16), the payload and
 * a CRC-16/MODBUS of command id to payload end. A request and its reply carry the same command id;
 * a read request has no payload, a write request carries the model and is answered with one byte
 * (1 done).
 */
class XRTKPack() : IPack {
    var cmd: Int = 0
    var seq: Int = 0
    var payload: ByteArray = ByteArray(0)

    constructor(cmd: Int, payload: ByteArray?) : this() {
        this.cmd = cmd
        this.payload = payload ?: ByteArray(0)
    }

    override fun getBuffer(): ByteArray {
        val buffer = ByteArray(HEADER_SIZE + payload.size + 2)
        buffer[0] = SYNC1.toByte()
        buffer[1] = SYNC2.toByte()
        buffer[2] = cmd.toByte()
        buffer[3] = seq.toByte()
        buffer[4] = payload.size.toByte()
        buffer[5] = (payload.size shr 8).toByte()
        System.arraycopy(payload, 0, buffer, HEADER_SIZE, payload.size)
        val crc = CRC.crc16(buffer, 2, HEADER_SIZE - 2 + payload.size)
        buffer[HEADER_SIZE + payload.size] = crc[0]
        buffer[HEADER_SIZE + payload.size + 1] = crc[1]
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        if (!isXRTK(buffer)) throw IOException("not an XRTK frame: ${HexString.valueOf(buffer)}")
        val length = BitConvert.toU16(buffer, 4)
        if (buffer.size < HEADER_SIZE + length + 2) throw IOException("XRTK frame too short: ${buffer.size} < ${HEADER_SIZE + length + 2}")
        val crc = CRC.crc16(buffer, 2, HEADER_SIZE - 2 + length)
        if (crc[0] != buffer[HEADER_SIZE + length] || crc[1] != buffer[HEADER_SIZE + length + 1]) throw IOException("XRTK checksum failure")
        cmd = buffer[2].toInt() and 0xFF
        seq = buffer[3].toInt() and 0xFF
        payload = buffer.copyOfRange(HEADER_SIZE, HEADER_SIZE + length)
    }

    override fun toString(): String = "XRTKPack(cmd=$cmd, seq=$seq, payload=${HexString.valueOf(payload)})"

    companion object {
        const val SYNC1 = 0xA5
        const val SYNC2 = 0x5A
        const val HEADER_SIZE = 6
        const val MAX_PAYLOAD = 1024

        @JvmStatic
        fun from(buffer: ByteArray): XRTKPack = XRTKPack().also { it.setBuffer(buffer) }

        @JvmStatic
        fun isXRTK(buffer: ByteArray?): Boolean = buffer != null && buffer.size >= HEADER_SIZE + 2 &&
            (buffer[0].toInt() and 0xFF) == SYNC1 && (buffer[1].toInt() and 0xFF) == SYNC2
    }
}
