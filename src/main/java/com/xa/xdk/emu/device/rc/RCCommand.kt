/*
 * Frames an RC command for the wire and parses one back. A frame is two symbol bytes, a 16-bit
 * payload length, seq, type, a two-byte CRC-16 over seq, type and payload, and then the payload,
 * so the header is always 8 bytes. The first payload byte is the command code and the remaining
 * bytes are its data; command and data split them out. create builds frames for replies, and from
 * parses incoming ones through setBuffer.
 */
package com.xa.xdk.emu.device.rc

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferBuilder
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.CRC
import com.ralranix.agri.operation.session.util.HexString

class RCCommand : IPack {

    var seq: Int = 0

    var type: Int = TYPE_OTHER

    var payload: ByteArray = ByteArray(0)

    val command: Int
        get() {
            // An empty payload reads as command 0, and the mask keeps codes above 0x7F positive.
            return if (payload.isEmpty()) 0 else (payload[0].toInt() and 0xff)
        }

    val data: ByteArray
        get() {
            // A payload holding only the command byte, or no bytes at all, has no data.
            if (payload.size < 2) return ByteArray(0)
            return payload.copyOfRange(1, payload.size)
        }

    override fun getBuffer(): ByteArray {
            val copies = payload.size
            // For example, a 3-byte payload gives an 11-byte frame with 3 in the length field.
            val buffer = ByteArray(copies + 8)
            val buff = BufferConverter(buffer)
            buff.putU8(SYM1)
            buff.putU8(SYM2)
            buff.putU16(copies)
            buff.putU8(seq)
            buff.putU8(type)
            val data = BufferBuilder().putU8(seq).putU8(type).putBytes(payload).buffer()
            // The CRC covers seq and type as well as the payload, but not the symbol bytes or the
            // length.
            val check = CRC.crc16(data, 0, data.size)
            buff.putU8(check[0])
            buff.putU8(check[1])
            buff.putBytes(payload)
            return buffer
        }
    override fun setBuffer(value: ByteArray) {
            // Anything shorter than the 8-byte header is rejected; the symbol bytes are not
            // checked here.
            if (value.size < 8) throw IllegalArgumentException("invalid buffer size=" + value.size)
            val copies = BitConvert.toU16(value, 2) ?: 0
            if (copies < 0) throw IllegalArgumentException("invalid buffer(data cloumns)=" + copies)
            val s = value[4].toInt() and 0xff
            val t = value[5].toInt() and 0xff
            val check = value.copyOfRange(6, 8)
            val buff = if (copies > 0) ByteArray(copies) else ByteArray(0)
            if (copies > 0) {
                // If value holds fewer than 8 + length bytes, System.arraycopy throws.
                System.arraycopy(value, 8, buff, 0, copies)
            }
            val data = BufferBuilder().putU8(s).putU8(t).putBytes(buff).buffer()
            val ret = CRC.crc16(data, 0, data.size)
            if (check[0] != ret[0] || check[1] != ret[1]) throw RuntimeException("invalid checksum, expect=" + HexString.valueOf(check) + ", actual=" + HexString.valueOf(ret))
            // Fields are assigned only after the CRC matches, so a rejected frame leaves the
            // object unchanged.
            seq = s
            type = t
            payload = buff
        }

    override fun toString(): String {
        return "{seq=${seq}, type=${type}, message=" + HexString.valueOf(payload) + "}"
    }

    /**
     * Applies params to this command and returns a function that takes a pack supplier, makes that
     * pack's buffer the payload and returns this command.
     */
    fun prepare(params: (RCCommand) -> Unit): (() -> IPack) -> IPack {
        params.invoke(this)
        return {
            val pack = it.invoke()
            if (pack != null) payload = pack.buffer
            this@RCCommand
        }
    }

    companion object {

        const val SYM1 = 0x43
        const val SYM2 = 0x52
        // SYM1 followed by SYM2, read as a little-endian u16
        const val PREFIX = SYM2 shl 8 or SYM1
        const val TYPE_OTHER = 0xff
        const val TYPE_RC = 1
        const val TYPE_FC = 2

        val V1 = 0

        var V2 = 1
            private set

        fun create(seq: Int, type: Int, payload: ByteArray): IPack {
            val cmd = RCCommand()
            cmd.seq = seq
            cmd.type = type
            cmd.payload = payload
            return cmd
        }

        fun create(seq: Int, type: Int, command: Int, data: ByteArray): IPack {
            val cmd = RCCommand()
            cmd.seq = seq
            cmd.type = type
            // Prepends the command byte: command 0x20 with data [a, b] gives the payload [0x20, a,
            // b].
            cmd.payload = BufferBuilder().putU8(command).putBytes(data).buffer()
            return cmd
        }

        fun from(buffer: ByteArray): RCCommand {
            val cmd = RCCommand()
            cmd.buffer = buffer
            return cmd
        }

    }

}
