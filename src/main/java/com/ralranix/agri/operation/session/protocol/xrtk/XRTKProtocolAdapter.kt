package com.ralranix.agri.operation.session.protocol.xrtk

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.protocol.dt.ReceivedBufferQueue
import java.io.IOException

/**
 * Cuts XRTK frames out of a byte stream (Bluetooth): bytes before the sync pair are skipped, a
 * frame whose length is too large or whose checksum fails is dropped with an IOException.
 */
class XRTKProtocolAdapter : IPackResolver {
    override fun resolver(queue: ReceivedBufferQueue): IPack {
        while (true) {
            if ((queue.take().toInt() and 0xFF) != XRTKPack.SYNC1) continue
            var second = queue.take().toInt() and 0xFF
            while (second == XRTKPack.SYNC1) second = queue.take().toInt() and 0xFF
            if (second == XRTKPack.SYNC2) break
        }
        val header = ByteArray(XRTKPack.HEADER_SIZE)
        header[0] = XRTKPack.SYNC1.toByte()
        header[1] = XRTKPack.SYNC2.toByte()
        for (i in 2 until XRTKPack.HEADER_SIZE) header[i] = queue.take()
        val length = (header[4].toInt() and 0xFF) or ((header[5].toInt() and 0xFF) shl 8)
        if (length > XRTKPack.MAX_PAYLOAD) throw IOException("invalid XRTK length $length")
        val frame = header.copyOf(XRTKPack.HEADER_SIZE + length + 2)
        for (i in XRTKPack.HEADER_SIZE until frame.size) frame[i] = queue.take()
        return XRTKPack.from(frame)
    }
}
