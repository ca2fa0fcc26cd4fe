package com.xa.xdk.emu.core

import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.common.utils.HexString
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSOnBoardProfile
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack

import java.io.IOException
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.SocketException

class EmulatorLink(val option: EmulatorLink.Option) {
    companion object {
        /**
         * Shared by all instances: when true, debug prints each step and each datagram in hex to
         * standard output.
         */
        var DEBUG = false
    }

    /**
     * The local address and port that open binds the UDP socket to; changes take effect only on
     * the next open.
     */
    class Option {
        var emulatorAddress: InetAddress = InetAddress.getByName("127.0.0.1")
        var emulatorPort: Int = 6700
    }

    /**
     * Set in open before the receive thread starts, because the thread loops only while it is
     * true; close clears it first so the loop ends.
     */
    var isOpened = false
        private set
    private var remoteAddress: InetAddress = InetAddress.getByName("127.0.0.1")
    /**
     * The reply target, replaced by the sender of each received datagram, so these defaults apply
     * only before the first one.
     */
    private var remotePort: Int = 5354
    var onLinkListener: OnLinkListener? = null
    private var udpSocket: DatagramSocket? = null
    private var protocolThread: Thread? = null


    @Throws(LinkException::class)
    fun open() {
        debug("open()")
        try {
            if (isOpened) throw LinkException("already opened")
            try {
                udpSocket = DatagramSocket(option.emulatorPort, option.emulatorAddress)
            } catch (e: SocketException) {
                throw LinkException("Open link failed.", e)
            }
            Thread.sleep(50)
            // This must be true before the thread starts, or its while loop would exit at once.
            isOpened = true
            protocolThread = Thread(protocolRunnable)
            protocolThread?.start()
            Thread.sleep(100)
            debug("======= Emulator Link =======")
            debug("LOCAL IP: ${option.emulatorAddress}")
            debug("LOCAL PORT: ${option.emulatorPort}")
        } catch (e: LinkException) {
            throw e
        } catch (e: Exception) {
            throw LinkException(e)
        }
    }

    fun close() {
        debug("close()")
        // This is cleared before the socket closes: closing makes the blocked receive throw an
        // IOException, which the loop prints, and the false flag then ends the loop rather than
        // letting it retry.
        isOpened = false
        if (null != udpSocket) {
            udpSocket?.close()
            udpSocket = null
        }
        if (null != protocolThread) {
            debug("interrupt process thread")
            protocolThread!!.interrupt()
            try {
                // Waits for the receive thread to leave its loop, so no handler runs after close
                // returns.
                protocolThread!!.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            protocolThread = null
        }
    }

    @Throws(LinkException::class)
    fun sendTo(buffer: ByteArray, endpoint: Any) {
        // A closed link drops the buffer without throwing.
        if (!isOpened) {
            debug("link is closed")
            return
        }
        try {
            // The whole buffer goes through write to the address and port of the last sender.
            write(buffer, 0, buffer.size)
        } catch (e: Exception) {
            throw LinkException(e)
        }
    }


    protected fun debug(message: String) {
        if (DEBUG) {
            println("EMULINK: $message")
        }
    }

    private fun write(buffer: ByteArray, start: Int = 0, length: Int = buffer.size) {
        val socket = udpSocket
        if (null == socket) {
            debug("socket is null")
            return
        }

        // Copies the slice into its own array, so the packet carries exactly length bytes taken
        // from start.
        val buf = ByteArray(length)
        System.arraycopy(buffer, start, buf, 0, length)

        val packet = DatagramPacket(buf, length)
        packet.setData(buf, 0, length)
        packet.address = remoteAddress
        packet.port = remotePort
        try {
            socket.send(packet)
            debug("send $length bytes to ${packet.address}: ${HexString.valueOf(buffer)}")
        } catch (e: IOException) {
            throw e
        }
    }

    /**
     * The configuration image of the emulator's own XLink radio: a write (0x81) keeps its bytes at
     * the offset in its address field, a read (0x82) is answered from it.
     */
    val radioConfig = ByteArray(0x100)

    /**
     * The radio configuration of the device at a mesh address, which answers a remote read (0x83):
     * the offset and count asked for, then those bytes; no device there, no answer.
     */
    var remoteConfig: (XLinkEndPoint) -> ByteArray? = { null }

    private fun onRemoteRead(frame: XLinkHSPack) {
        // The device lookup comes first: with no configuration at the frame's address there is no
        // reply at all, and a payload shorter than two bytes is likewise ignored.
        val config = remoteConfig(XLinkEndPoint(frame.address)) ?: return
        if (frame.data.size < 2) return
        val offset = frame.data[0].toInt() and 0xFF
        val count = frame.data[1].toInt() and 0xFF
        // Offset and count are unsigned bytes, each 0 to 255, and a range past the end is answered
        // with count zero bytes. For example, offset 0xF0 and count 0x20 give 240 + 32 = 272 >
        // 256, so the answer is 32 zeros.
        val bytes = if (offset + count <= config.size) config.copyOfRange(offset, offset + count) else ByteArray(count)
        // The answer keeps the request's address and its first two data bytes, then appends the
        // bytes read.
        val answer = XLinkHSPack(XLinkHSPack.TYPE_READ_REMOTE_CONFIG, frame.address, frame.data.copyOf(2) + bytes).buffer
        write(answer, 0, answer.size)
    }

    /**
     * An extended command (0x84) to the emulator's radio, answered with its id and status 0:
     * leaving configuration mode (2) clears the mode byte of the configuration image.
     */
    private fun onExtCommand(frame: XLinkHSPack) {
        // An empty payload gets no reply.
        if (frame.data.isEmpty()) return
        if (frame.key == XLinkHSCommands.EXT_EXIT_CONFIG_MODE) radioConfig[XLinkHSOnBoardProfile.OFFSET_CONFIG_MODE] = 0
        val answer = XLinkHSPack(XLinkHSPack.TYPE_EXT_CMD, frame.address, byteArrayOf(frame.key.toByte(), 0)).buffer
        write(answer, 0, answer.size)
    }

    private fun onReceived(payload: ByteArray?, endpoint: IEndPoint?) {
        // Any null argument, or no listener set, drops the payload.
        if (null == payload || null == endpoint || null == onLinkListener)
            return
        onLinkListener?.onReceived(payload, endpoint)
    }

    private val protocolRunnable: Runnable = object : Runnable {
        @ExperimentalUnsignedTypes
        override fun run() {
            val ipaddr = ByteArray(4)
            debug("start process thread")
            // One 16 KiB buffer and one packet are reused for every receive, so each branch copies
            // out what it keeps.
            val buf = ByteArray(1024 * 16)
            val packet = DatagramPacket(buf, buf.size)
            while (isOpened) {
                try {
                    val socket = udpSocket
                    if (null == socket) {
                        Thread.sleep(500)
                        debug("socket is null")
                        continue
                    }

                    socket.receive(packet)

                    val dataLen = packet.length
                    if (dataLen <= 0) {
                        Thread.sleep(50)
                        debug("recv $dataLen bytes")
                        continue
                    }
                    // replies go to the sender of the last datagram
                    remoteAddress = packet.address
                    remotePort = packet.port
                    debug("recv $dataLen bytes: ${HexString.valueOf(buf, 0, dataLen, " ")}")
                    // The prefix is read unsigned, because a signed byte would make 0x80 and above
                    // negative and miss every branch.
                    val protocolPrefix = (buf[0].toUByte()).toUInt()
                    when (protocolPrefix) {
                        0x80u -> {
                            val converter = BufferConverter(buf)
                            // Skips the prefix, one byte and a 16-bit field, so the four address
                            // bytes read next sit at offsets 4 to 7.
                            converter.offset(1)
                            converter.offset(1)
                            converter.offset(2)
                            ipaddr[0] = converter.u8.toByte()
                            ipaddr[1] = converter.u8.toByte()
                            ipaddr[2] = converter.u8.toByte()
                            ipaddr[3] = converter.u8.toByte()
                            // The listener gets the whole datagram, header included, trimmed to
                            // its received length.
                            val payload = ByteArray(dataLen)
                            System.arraycopy(buf, 0, payload, 0, payload.size)
                            onReceived(payload, XLinkEndPoint(ipaddr))
                        }
                        0x81u -> {
                            val converter = BufferConverter(buf)
                            converter.offset(1) // skip prefix
                            // The header is the prefix, a target byte, a 16-bit size and a 32-bit
                            // offset into the image, 8 bytes in all, with data following at offset
                            // 8.
                            val target = converter.u8
                            val size = converter.u16
                            val pid = converter.u32
                            // Stores only when the range fits the 256-byte image and the datagram
                            // holds all size bytes. For example, offset 16 and size 4 need at
                            // least 12 bytes received and fill radioConfig[16..19]; a skipped
                            // write is still acknowledged.
                            if (pid + size <= radioConfig.size && dataLen >= 8 + size) System.arraycopy(buf, 8, radioConfig, pid.toInt(), size)
                            // The acknowledgement echoes the 8-byte header with no data.
                            val res = BufferConverter(8)
                            res.putU8(0x81)
                            res.putU8(target.toInt())
                            res.putU16(size)
                            res.putU32(pid)
                            write(res.buffer(), 0, res.buffer().size)
                        }
                        0x82u -> {
                            val converter = BufferConverter(buf)
                            converter.offset(1) // skip prefix
                            val target = converter.u8
                            val size = converter.u16
                            val pid = converter.u32
                            // The reply is the echoed header followed by size bytes from the
                            // image, or size zero bytes when the range runs past its end.
                            val res = BufferConverter(8 + size)
                            res.putU8(0x82)
                            res.putU8(target.toInt())
                            res.putU16(size)
                            res.putU32(pid)
                            res.putBytes(if (pid + size <= radioConfig.size) radioConfig.copyOfRange(pid.toInt(), pid.toInt() + size) else ByteArray(size))
                            write(res.buffer(), 0, res.buffer().size)
                        }
                        // Both parse only the received bytes, not the whole reused buffer.
                        0x83u -> onRemoteRead(XLinkHSPack.from(buf.copyOf(dataLen)))
                        0x84u -> onExtCommand(XLinkHSPack.from(buf.copyOf(dataLen)))
                        else -> {
                            // Unknown prefixes are only logged, yet their sender has already
                            // become the reply target.
                            debug("Receive unknown prefix (0x${Integer.toHexString(protocolPrefix.toInt())})")
                        }
                    }
                } catch (e: IOException) {
                    // Receive and send errors are printed, and the loop goes on while the link
                    // stays open.
                    e.printStackTrace()
                }
            }
            debug("process thread exited")
        }
    }


}
