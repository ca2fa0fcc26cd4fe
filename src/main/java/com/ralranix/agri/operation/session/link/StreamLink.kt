/*
 * open connects and starts two daemon threads. The reader copies stream bytes into a shared
 * ReceivedBufferQueue, and the resolver takes packs out of it and passes each to the listener with
 * its end point. sendTo writes a pack whole under a lock on the output stream. close, which the
 * reader also calls when the stream ends, marks the link closed, disconnects and interrupts both
 * threads.
 */
package com.ralranix.agri.operation.session.link

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.protocol.dt.ReceivedBufferQueue
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.util.BitConvert
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * A link over a byte stream (Bluetooth, TCP): one thread reads the stream into a queue, another
 * cuts packs out of it with dataPackAdapter (XLink-HS frames when none is set).
 */
abstract class StreamLink : Link() {
    @Volatile
    private var opened = false
    private var output: OutputStream? = null
    private var reader: Thread? = null
    private var resolver: Thread? = null
    private val queue = ReceivedBufferQueue()

    /**
     * Connects and returns the stream to read and the stream to write.
     */
    @Throws(IOException::class)
    protected abstract fun connect(): Pair<InputStream, OutputStream>

    protected abstract fun disconnect()

    @Synchronized
    override fun open() {
        // A second open while already open does nothing. open and close are synchronized on the
        // link, so they never interleave.
        if (opened) return
        val (input, out) = try {
            connect()
        } catch (e: IOException) {
            throw LinkIOException("connect failed: ${e.message}", e)
        }
        output = out
        queue.clear()
        // Set before the threads start, because both loops exit as soon as they read false.
        opened = true
        reader = Thread({ readLoop(input) }, javaClass.simpleName + "-read").apply { isDaemon = true; start() }
        resolver = Thread({ resolveLoop() }, javaClass.simpleName + "-resolve").apply { isDaemon = true; start() }
    }

    @Synchronized
    override fun close() {
        opened = false
        try {
            disconnect()
        } catch (e: Exception) {
            debug("close: $e")
        }
        reader?.interrupt()
        resolver?.interrupt()
        reader = null
        resolver = null
        output = null
    }

    override fun isOpen(): Boolean = opened

    override fun sendTo(pack: IPack, endPoint: IEndPoint?) {
        val out = output
        // Reads output once into a local, so a concurrent close cannot null it between the check
        // and the write.
        if (!opened || out == null) throw LinkIOException("link is closed")
        try {
            // Locking the stream keeps packs sent from different threads from interleaving their
            // bytes.
            synchronized(out) {
                out.write(pack.buffer)
                out.flush()
            }
        } catch (e: IOException) {
            throw LinkIOException("write failed", e)
        }
    }

    private fun readLoop(input: InputStream) {
        val buf = ByteArray(4096)
        while (opened) {
            val n = try {
                input.read(buf)
            } catch (e: IOException) {
                -1
            }
            // End of stream or a read error ends the loop, while a zero-byte read just reads
            // again.
            if (n < 0) break
            if (n > 0) queue.put(buf, 0, n)
        }
        // Closes only if this is still the link's reader, so a reader left over from an earlier
        // connection cannot close a newer one.
        synchronized(this) {
            if (reader === Thread.currentThread()) close()
        }
    }

    private fun resolveLoop() {
        while (opened) {
            val pack = try {
                (dataPackAdapter ?: XLinkHSResolver).resolver(queue)
            } catch (e: InterruptedException) {
                // An InterruptedException ends the loop. Any other exception drops what was read,
                // and the next call looks for a new frame.
                break
            } catch (e: Exception) {
                debug("drop: ${e.message}")
                continue
            }
            // Message packs supply their own end point, and other XLink-HS packs get one built
            // from their address. Packs of any other type get null.
            onReceived(pack, (pack as? XLinkHSMessagePack)?.toEndPoint() ?: (pack as? XLinkHSPack)?.let { XLinkEndPoint(it.address) })
        }
    }

    /**
     * XLink-HS frames: type 0x80 (message) to 0x84 (module frames), then target and size (u16),
     * then 4 + size bytes (4 for the answer to a configuration write).
     */
    private object XLinkHSResolver : IPackResolver {
        override fun resolver(queue: ReceivedBufferQueue): IPack {
            var type: Int
            do {
                // Bytes outside the frame type range are skipped, so reading resynchronizes at the
                // next possible type byte.
                type = queue.take().toInt() and 0xFF
            } while (type < XLinkHSPack.TYPE_MESSAGE || type > XLinkHSPack.TYPE_EXT_CMD)
            val head = ByteArray(4)
            head[0] = type.toByte()
            for (i in 1 until 4) head[i] = queue.take()
            // frameLength gives the whole frame size from the type and the u16 size field in bytes
            // 2 and 3. copyOf keeps the four head bytes and zero-fills the rest, which the loop
            // then reads in.
            val frame = head.copyOf(XLinkHSPack.frameLength(type, BitConvert.toU16(head, 2)))
            for (i in 4 until frame.size) frame[i] = queue.take()
            return if (type == XLinkHSPack.TYPE_MESSAGE) XLinkHSMessagePack.from(frame) else XLinkHSPack.from(frame)
        }
    }
}
