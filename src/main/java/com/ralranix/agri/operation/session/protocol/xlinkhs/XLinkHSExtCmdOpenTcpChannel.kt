package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Extended command 1: the XLink module opens a TCP channel from sourceIp:sourcePort (where the
 * app connects) to targetIp:targetPort (a station on the mesh).
 */
class XLinkHSExtCmdOpenTcpChannel(
    val sourceIp: ByteArray,
    val sourcePort: Int,
    val targetIp: ByteArray,
    val targetPort: Int
) : BufferSerializable {

    override fun getBuffer(): ByteArray = BufferConverter(13)
        .putU8(CMD)
        .putBytes(sourceIp, 0, 4).putU16(sourcePort)
        .putBytes(targetIp, 0, 4).putU16(targetPort)
        .buffer()

    /**
     * The module's answer: status 0 when the channel is open.
     */
    class Result : BufferDeserializable {
        var status: Int = -1

        override fun setBuffer(buffer: ByteArray) {
            val pack = XLinkHSPack.from(buffer)
            status = if (pack.data.size >= 2) pack.data[1].toInt() and 0xFF else -1
        }
    }

    companion object {
        const val CMD = 1
    }
}
