package com.ralranix.agri.operation.session.link.usb

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.util.BitConvert
import java.io.ByteArrayOutputStream
import java.io.IOException

/**
 * XLink-HS frames over a USB byte stream to the remote controller: the stream is cut into frames
 * (messages and module frames) by their size field (XLinkHSPack.frameLength), and a frame that
 * does not parse (a message whose checksum fails) is skipped a byte at a time.
 */
abstract class UsbStreamLink : Link() {
    @Volatile
    private var opened = false
    private var thread: Thread? = null
    private val pending = ByteArrayOutputStream()

    /**
     * Opens the USB connection; false when no controller is attached or access is refused.
     */
    protected abstract fun openStream(): Boolean

    protected abstract fun closeStream()

    /**
     * Reads what arrived into buffer and returns its length, -1 when the stream has ended.
     */
    @Throws(IOException::class)
    protected abstract fun read(buffer: ByteArray): Int

    @Throws(IOException::class)
    protected abstract fun write(buffer: ByteArray)

    @Synchronized
    override fun open() {
        if (opened) return
        if (!openStream()) throw LinkIOException("no usb remote controller", LinkIOException.ERROR_NO_DEVICE)
        opened = true
        thread = Thread({ receiveLoop() }, javaClass.simpleName).apply {
            isDaemon = true
            start()
        }
    }

    @Synchronized
    override fun close() {
        opened = false
        closeStream()
        thread?.interrupt()
        thread = null
    }

    override fun isOpen(): Boolean = opened

    override fun sendTo(pack: IPack, endPoint: IEndPoint?) {
        if (!opened) throw LinkIOException("link is closed")
        try {
            write(pack.buffer)
        } catch (e: IOException) {
            throw LinkIOException("usb write failed", e)
        }
    }

    private fun receiveLoop() {
        val buf = ByteArray(16 * 1024)
        while (opened) {
            val n = try {
                read(buf)
            } catch (e: IOException) {
                break
            }
            if (n < 0) break
            if (n > 0) onBytes(buf, n)
        }
        synchronized(this) {
            if (thread === Thread.currentThread()) {
                opened = false
                closeStream()
                thread = null
            }
        }
    }

    internal fun onBytes(buffer: ByteArray, count: Int) {
        pending.write(buffer, 0, count)
        var data = pending.toByteArray()
        var start = 0
        while (data.size - start >= 8) {
            val type = data[start].toInt() and 0xFF
            if (type < XLinkHSPack.TYPE_MESSAGE || type > XLinkHSPack.TYPE_EXT_CMD) {
                start++
                continue
            }
            val total = XLinkHSPack.frameLength(type, BitConvert.toU16(data, start + 2))
            if (data.size - start < total) break
            val frame = data.copyOfRange(start, start + total)
            val pack: IPack = try {
                if (type == XLinkHSPack.TYPE_MESSAGE) XLinkHSMessagePack.from(frame) else XLinkHSPack.from(frame)
            } catch (e: IOException) {
                start++
                continue
            }
            onReceived(pack, if (pack is XLinkHSMessagePack) pack.toEndPoint() else XLinkEndPoint((pack as XLinkHSPack).address))
            start += total
        }
        pending.reset()
        pending.write(data, start, data.size - start)
    }
}
