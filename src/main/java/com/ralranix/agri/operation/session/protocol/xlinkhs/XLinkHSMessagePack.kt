package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

/**
 * An XLink-HS message frame: prefix 0x80, retry (RSSI in replies), size (u16, low byte first), the
 * 4-byte address of the far device, then size bytes: an 8-byte header (data type, hardware port,
 * packet type, local port, version, to port, from port, reserved), the payload and a checksum,
 * the low byte of the sum of every byte before it.
 */
class XLinkHSMessagePack : IPack {
    var retry: Int = 0
    var address: ByteArray = ByteArray(4)
    var dataType: Int = 0
    var hwPort: Int = 0
    var packetType: Int = 0
    var localPort: Int = 0
    var version: Int = 0
    var toPort: Int = 0
    var fromPort: Int = 0
    var payload: ByteArray = ByteArray(0)

    override fun getBuffer(): ByteArray {
        val size = HEADER_SIZE + payload.size + 1
        val buffer = ByteArray(8 + size)
        buffer[0] = PREFIX.toByte()
        buffer[1] = retry.toByte()
        buffer[2] = size.toByte()
        buffer[3] = (size shr 8).toByte()
        System.arraycopy(address, 0, buffer, 4, minOf(4, address.size))
        buffer[8] = dataType.toByte()
        buffer[9] = hwPort.toByte()
        buffer[10] = packetType.toByte()
        buffer[11] = localPort.toByte()
        buffer[12] = version.toByte()
        buffer[13] = toPort.toByte()
        buffer[14] = fromPort.toByte()
        System.arraycopy(payload, 0, buffer, 8 + HEADER_SIZE, payload.size)
        buffer[7 + size] = checksum(buffer, 0, 7 + size).toByte()
        return buffer
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 9 + HEADER_SIZE) throw IOException("frame too short: ${buffer.size}")
        if (buffer[0].toInt() and 0xFF != PREFIX) throw IOException("not a message frame: ${HexString.valueOf(buffer[0].toInt(), true)}")
        val size = BitConvert.toU16(buffer, 2)
        if (size < HEADER_SIZE + 1 || buffer.size < 8 + size) throw IOException("bad size $size of ${buffer.size}")
        if (checksum(buffer, 0, 7 + size) != buffer[7 + size].toInt() and 0xFF) throw IOException("checksum failure")
        retry = buffer[1].toInt()
        address = buffer.copyOfRange(4, 8)
        dataType = buffer[8].toInt() and 0xFF
        hwPort = buffer[9].toInt() and 0xFF
        packetType = buffer[10].toInt() and 0xFF
        localPort = buffer[11].toInt() and 0xFF
        version = buffer[12].toInt() and 0xFF
        toPort = buffer[13].toInt() and 0xFF
        fromPort = buffer[14].toInt() and 0xFF
        payload = buffer.copyOfRange(8 + HEADER_SIZE, 7 + size)
    }

    /**
     * Sets the header now; the returned function takes the inner pack and gives this frame with
     * that pack's bytes as its payload.
     */
    fun prepare(params: XLinkHSMessagePack.() -> Unit): (() -> IPack) -> IPack {
        params.invoke(this)
        return {
            payload = it.invoke().buffer
            this@XLinkHSMessagePack
        }
    }

    /**
     * The sender of a received frame, with its header fields.
     */
    fun toEndPoint(): XLinkEndPoint = XLinkEndPoint(address).also {
        it.dataType = dataType
        it.hwPort = hwPort
        it.packetType = packetType
        it.localPort = localPort
        it.version = version
        it.toPort = toPort
        it.fromPort = fromPort
    }

    override fun toString(): String =
        "XLinkHSMessagePack(address=${HexString.valueOf(address)}, localPort=$localPort, payload=${HexString.valueOf(payload)})"

    companion object {
        const val PREFIX = 0x80
        const val HEADER_SIZE = 8

        /**
         * Local port of the flight controller's DLS service on a drone.
         */
        const val PORT_DLS = 0

        /**
         * Local port of the remote controller's own commands.
         */
        const val PORT_RC = 2

        @JvmStatic
        fun from(buffer: ByteArray): XLinkHSMessagePack = XLinkHSMessagePack().also { it.setBuffer(buffer) }

        fun checksum(buffer: ByteArray, offset: Int, length: Int): Int {
            var sum = 0
            for (i in offset until offset + length) sum += buffer[i].toInt() and 0xFF
            return sum and 0xFF
        }
    }
}
