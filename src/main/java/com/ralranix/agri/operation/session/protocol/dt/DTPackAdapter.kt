/*
 * Rebuilds DT frames byte by byte from a ReceivedBufferQueue. resolver takes one prefix byte and
 * passes the queue to a handler. The handler pulls the rest of the frame into a shared scratch
 * array, copies out the filled part and builds the matching pack. Message frames carry a length
 * and a checksum, and both are verified. Write frames are a fixed 8 bytes, and read frames take
 * their extra byte count from byte 2. Because frame is shared, calls on one adapter must not
 * overlap.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.protocol.dt.DTPack.Companion.PREFIX_MESSAGE
import com.ralranix.agri.operation.session.protocol.dt.DTPack.Companion.PREFIX_READ
import com.ralranix.agri.operation.session.protocol.dt.DTPack.Companion.PREFIX_WRITE
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString
import java.io.IOException

class DTPackAdapter : IPackResolver {
    /**
     * Scratch space reused by every frame. Only the copy passed to a pack leaves the adapter, and
     * the next call overwrites the contents.
     */
    val frame = ByteArray(FRAME_BUFFER_SIZE)

    override fun resolver(queue: ReceivedBufferQueue): IPack {
        // The prefix is masked to 0..255 so it matches the constants. PREFIX_UNKNOWN and any other
        // value throw, and by then the bad byte has already been consumed.
        return when (val prefix = queue.take().toInt() and 0xff) {
            PREFIX_MESSAGE -> onMessage(queue)
            PREFIX_WRITE -> onWrite(queue)
            PREFIX_READ -> onRead(queue)
            else -> {
                throw RuntimeException("INVALID START TYPE : " + HexString.valueOf(prefix))
            }
        }
    }

    private fun onMessage(queue: ReceivedBufferQueue): IPack {
        frame[0] = PREFIX_MESSAGE.toByte()
        frame[1] = queue.take()
        frame[2] = queue.take()
        frame[3] = queue.take()
        val count = BitConvert.toU16(frame, 2)
        // count covers the payload plus the checksum, so it must be at least 1. The 8 header bytes
        // plus count must fit the buffer, and count+9 ≤ 1024 keeps count at most 1015.
        if (count < 1 || count + 9 > FRAME_BUFFER_SIZE) {
            throw IOException("Invalid cloumns=$count")
        }
        frame[4] = queue.take()
        frame[5] = queue.take()
        frame[6] = queue.take()
        frame[7] = queue.take()
        // Reads count-1 payload bytes after the address. For example, count 4 fills frame[8..10]
        // and puts the checksum at frame[11].
        for (i in 0 until count - 1) {
            frame[8 + i] = queue.take()
        }
        frame[8 + count - 1] = queue.take()
        val checksum = frame[8 + count - 1].toInt() and 0xFF
        // Sums prefix, option, length, address and payload, matching what DTMessagePack.getBuffer
        // writes. A mismatch throws only after the whole frame has been consumed.
        val calc = checksum(frame, 0, 8 + count - 1)
        if (checksum != calc) {
            throw IOException("Invalid checksum")
        }
        return DTMessagePack.from(BitConvert.copy(frame, 0, 8 + count))
    }

    /**
     * Write frames have no length field, so exactly seven bytes follow the prefix.
     */
    private fun onWrite(queue: ReceivedBufferQueue): IPack {
        frame[0] = PREFIX_WRITE.toByte()
        frame[1] = queue.take()
        frame[2] = queue.take()
        frame[3] = queue.take()
        frame[4] = queue.take()
        frame[5] = queue.take()
        frame[6] = queue.take()
        frame[7] = queue.take()
        return DTWritePack.from(BitConvert.copy(frame, 0, 8))
    }

    private fun onRead(queue: ReceivedBufferQueue): IPack {
        frame[0] = PREFIX_READ.toByte()
        frame[1] = queue.take()
        frame[2] = queue.take()
        // Byte 2 gives the number of data bytes after the 8-byte header. It is at most 255, so the
        // frame always fits. No checksum is read for read frames.
        val count = (frame[2].toInt() and 0xFF)
        frame[3] = queue.take()
        frame[4] = queue.take()
        frame[5] = queue.take()
        frame[6] = queue.take()
        frame[7] = queue.take()
        for (i in 0 until count) {
            frame[8 + i] = queue.take()
        }
        return DTReadPack.from(BitConvert.copy(frame, 0, 8 + count))
    }

    /**
     * The same low-byte sum as DTPack.checksum, used only to verify message frames.
     */
    private fun checksum(buff: ByteArray, start: Int, len: Int): Int {
        val end = start + len
        var checksum = 0
        for (idx in start until end) {
            checksum += buff[idx].toInt() and 0xff
        }
        return checksum and 0xff
    }

    companion object {

        private const val FRAME_BUFFER_SIZE = 1024
    }
}
