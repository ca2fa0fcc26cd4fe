/*
 * Feeds UsbStreamLink scripted read results through a subclass. That subclass's read copies the
 * next chunk into the buffer, returns -1 for a null chunk, and returns 0 after a 20 ms sleep once
 * the chunks run out. Frames built with XLinkHSMessagePack are joined with leading noise and a
 * corrupted frame, then split at fixed offsets. The listener collects packs in a blocking queue
 * that the test polls with a two-second limit. The second test checks that the link reports closed
 * after -1 and that calling open again resumes reading.
 */
package com.ralranix.agri.operation.session.link.usb

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * The USB link to the remote controller gets a byte stream: frames cut anywhere, with noise
 * between them, still come out whole; a frame with a bad checksum is skipped.
 */
@RunWith(RobolectricTestRunner::class)
class UsbStreamLinkTest {
    /** A null chunk ends the stream, as an unplugged controller does. */
    private class FakeUsb(private val chunks: List<ByteArray?>) : UsbStreamLink() {
        /**
         * The position is kept across close and reopen, so a reopened link continues with the
         * chunk after the null one.
         */
        private var next = 0
        override fun openStream(): Boolean = true
        override fun closeStream() {}
        override fun read(buffer: ByteArray): Int {
            if (next >= chunks.size) {
                Thread.sleep(20)
                return 0
            }
            val chunk = chunks[next++] ?: return -1
            // Each chunk is assumed to fit into the buffer the link passes in.
            System.arraycopy(chunk, 0, buffer, 0, chunk.size)
            return chunk.size
        }
        override fun write(buffer: ByteArray) {}
    }

    private fun frame(address: String, payload: ByteArray): ByteArray = XLinkHSMessagePack().apply {
        this.address = XLinkEndPoint.parse(address)
        this.payload = payload
    }.buffer

    @Test
    fun framesAreCutOutOfTheStream() {
        val a = frame("10.99.99.1", byteArrayOf(1, 2, 3))
        // Changing its last byte makes this the corrupted frame that must not come out.
        val bad = frame("10.99.99.2", byteArrayOf(9, 9)).also { it[it.size - 1] = (it[it.size - 1] + 1).toByte() }
        val b = frame("10.99.99.3", byteArrayOf(4, 5))
        // Two noise bytes come before the first frame.
        val stream = byteArrayOf(0x11, 0x22) + a + bad + b
        // The stream arrives in three reads, split at byte offsets 5 and 19 with no regard to
        // where frames begin or end.
        val chunks = listOf(stream.copyOfRange(0, 5), stream.copyOfRange(5, 19), stream.copyOfRange(19, stream.size))

        val received = LinkedBlockingQueue<XLinkHSMessagePack>()
        val link = FakeUsb(chunks)
        link.setOnReceivedListener(object : ILink.OnReceivedListener {
            override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
                received.add(pack as XLinkHSMessagePack)
            }
        })
        link.open()
        try {
            val first = received.poll(2, TimeUnit.SECONDS)!!
            val second = received.poll(2, TimeUnit.SECONDS)!!
            assertArrayEquals(byteArrayOf(1, 2, 3), first.payload)
            assertArrayEquals(byteArrayOf(4, 5), second.payload)
            // Nothing else arrived, so neither the noise nor the corrupted frame produced a pack.
            assertEquals(0, received.size)
        } finally {
            // Closing in finally stops the reading even when an assertion fails.
            link.close()
        }
    }

    @Test
    fun anEndedStreamClosesTheLinkAndReopeningResumesReception() {
        val received = LinkedBlockingQueue<XLinkHSMessagePack>()
        val link = FakeUsb(listOf(frame("10.99.99.1", byteArrayOf(1)), null, frame("10.99.99.1", byteArrayOf(2))))
        link.setOnReceivedListener(object : ILink.OnReceivedListener {
            override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
                received.add(pack as XLinkHSMessagePack)
            }
        })
        link.open()
        try {
            assertArrayEquals(byteArrayOf(1), received.poll(2, TimeUnit.SECONDS)!!.payload)
            val end = System.currentTimeMillis() + 2000
            // Waits up to two seconds for the link to react to the -1 and close itself.
            while (link.isOpen() && System.currentTimeMillis() < end) Thread.sleep(10)
            assertFalse(link.isOpen())
            // The same FakeUsb instance is used, so reading resumes at the third chunk.
            link.open()
            assertArrayEquals(byteArrayOf(2), received.poll(2, TimeUnit.SECONDS)!!.payload)
        } finally {
            link.close()
        }
    }
}
