package com.ralranix.agri.operation.session.protocol.dt

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

/**
 * XStation DT framing: a message frame put byte by byte into the receive queue comes back out of
 * the adapter whole, and a read frame with its address; a frame whose checksum is wrong is refused.
 */
class DTPackAdapterTest {
    private fun frame(): ByteArray = DTMessagePack().apply {
        address = byteArrayOf(10, 10, 10, 10)
        payload = byteArrayOf(1, 2, 3)
    }.buffer

    @Test
    fun messageFrameIsResolvedFromTheQueue() {
        val queue = ReceivedBufferQueue()
        queue.put(frame())
        val pack = DTPackAdapter().resolver(queue)
        assertTrue(pack is DTMessagePack)
        pack as DTMessagePack
        assertArrayEquals(byteArrayOf(10, 10, 10, 10), pack.address)
        assertArrayEquals(byteArrayOf(1, 2, 3), pack.payload)
    }

    @Test
    fun readFrameIsResolvedWithItsAddress() {
        val request = DTReadPack.create(0x00120304, 2).buffer
        val queue = ReceivedBufferQueue()
        queue.put(request + byteArrayOf(7, 8))
        val pack = DTPackAdapter().resolver(queue) as DTReadPack
        // encoded again as it came, address included
        assertArrayEquals(request, pack.buffer)
        assertArrayEquals(byteArrayOf(7, 8), pack.payload)
    }

    @Test(expected = IOException::class)
    fun badChecksumIsRefused() {
        val bytes = frame()
        bytes[bytes.size - 1] = (bytes[bytes.size - 1] + 1).toByte()
        val queue = ReceivedBufferQueue()
        queue.put(bytes)
        DTPackAdapter().resolver(queue)
    }
}
