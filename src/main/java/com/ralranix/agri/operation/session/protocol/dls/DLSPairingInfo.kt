package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The payload of a DLS pairing frame: the device's 4-byte mesh address, the number of link
 * entries, then per entry its priority and two key words (12 bytes each).
 */
class DLSPairingInfo : IPack {
    class LinkInfo {
        var priority: Int = 0
        var linkKey: IntArray = IntArray(2)
    }

    var deviceAddress: ByteArray = ByteArray(4)
    var linkInfos: MutableList<LinkInfo> = ArrayList()

    override fun getBuffer(): ByteArray {
        val buffer = BufferConverter(8 + linkInfos.size * 12)
        buffer.putBytes(deviceAddress.copyOf(4))
        buffer.putU8(linkInfos.size)
        buffer.offset(3)
        for (info in linkInfos) {
            buffer.putU8(info.priority)
            buffer.offset(3)
            buffer.putS32(info.linkKey[0])
            buffer.putS32(info.linkKey[1])
        }
        return buffer.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < 8) return
        val data = BufferConverter(buffer)
        deviceAddress = data.getBytes(4)
        val count = data.getU8()
        data.offset(3)
        linkInfos = ArrayList()
        for (i in 0 until count) {
            if (data.remaining() < 12) break
            linkInfos.add(LinkInfo().also {
                it.priority = data.getU8()
                data.offset(3)
                it.linkKey[0] = data.getS32()
                it.linkKey[1] = data.getS32()
            })
        }
    }
}
