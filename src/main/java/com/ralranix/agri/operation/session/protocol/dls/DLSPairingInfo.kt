package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The payload of a DLS pairing frame: the radio channel, the mesh id (4 bytes), the device id (12
 * bytes), the device's and the phone's 4-byte mesh addresses, the number of link entries, then per
 * entry its priority and two unsigned 32-bit key words (12 bytes each). The device answers with
 * the same payload, its own key word put in slot 1 of every entry.
 */
class DLSPairingInfo : IPack {
    class LinkInfo {
        var priority: Int = 0
        var linkKey: LongArray = LongArray(2)
    }

    var channel: Int = 0
    var meshId: ByteArray = ByteArray(4)
    var id: ByteArray = ByteArray(12)
    var deviceAddress: ByteArray = ByteArray(4)
    var mobileAddress: ByteArray = ByteArray(4)
    var linkInfos: MutableList<LinkInfo> = ArrayList()

    override fun getBuffer(): ByteArray {
        val buffer = BufferConverter(HEADER_SIZE + linkInfos.size * 12)
        buffer.putU8(channel)
        buffer.offset(3)
        buffer.putBytes(meshId.copyOf(4))
        buffer.putBytes(id.copyOf(12))
        buffer.putBytes(deviceAddress.copyOf(4))
        buffer.putBytes(mobileAddress.copyOf(4))
        buffer.putU8(linkInfos.size)
        buffer.offset(3)
        for (info in linkInfos) {
            buffer.putU8(info.priority)
            buffer.offset(3)
            buffer.putU32(info.linkKey[0])
            buffer.putU32(info.linkKey[1])
        }
        return buffer.buffer()
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.size < HEADER_SIZE) return
        val data = BufferConverter(buffer)
        channel = data.getU8()
        data.offset(3)
        meshId = data.getBytes(4)
        id = data.getBytes(12)
        deviceAddress = data.getBytes(4)
        mobileAddress = data.getBytes(4)
        val count = data.getU8()
        data.offset(3)
        linkInfos = ArrayList()
        for (i in 0 until count) {
            if (data.remaining() < 12) break
            linkInfos.add(LinkInfo().also {
                it.priority = data.getU8()
                data.offset(3)
                it.linkKey[0] = data.getU32()
                it.linkKey[1] = data.getU32()
            })
        }
    }

    companion object {
        const val HEADER_SIZE = 32
    }
}
