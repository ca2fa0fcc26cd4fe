package com.ralranix.agri.operation.session.protocol.xlinkhs

/**
 * Commands to XLink radio modules (see XLinkHSPack): configuration reads and writes, and extended
 * commands. A read with dataOnly gives the bytes read; otherwise the answering frame.
 */
object XLinkHSCommands {
    const val EXT_OPEN_TCP_CHANNEL = XLinkHSExtCmdOpenTcpChannel.CMD
    const val EXT_EXIT_CONFIG_MODE = 2

    @JvmStatic
    @JvmOverloads
    fun readConfig(offset: Int, count: Int, dataOnly: Boolean = false): XLinkHSCommand<RawBuffer> =
        read(XLinkHSPack.TYPE_READ_CONFIG, offset, count, dataOnly)

    /**
     * Reads the configuration of the module at the endpoint the call is sent to.
     */
    @JvmStatic
    @JvmOverloads
    fun readRemoteConfig(offset: Int, count: Int, dataOnly: Boolean = false): XLinkHSCommand<RawBuffer> =
        read(XLinkHSPack.TYPE_READ_REMOTE_CONFIG, offset, count, dataOnly)

    /**
     * Writes bytes at offset; the answer is the write's header.
     */
    @JvmStatic
    fun writeConfig(offset: Int, bytes: ByteArray): XLinkHSCommand<RawBuffer> =
        XLinkHSCommand(XLinkHSPack.TYPE_WRITE_CONFIG, RawBuffer::class.java).apply {
            key = offset
            count = bytes.size
            payload = bytes
        }

    @JvmStatic
    fun exitConfigMode(save: Boolean): XLinkHSCommand<RawBuffer> =
        XLinkHSCommand(XLinkHSPack.TYPE_EXT_CMD, RawBuffer::class.java).apply {
            key = EXT_EXIT_CONFIG_MODE
            payload = byteArrayOf(EXT_EXIT_CONFIG_MODE.toByte(), if (save) 1 else 0)
        }

    @JvmStatic
    fun openTcpChannel(sourceIp: String, sourcePort: Int, targetIp: String, targetPort: Int): XLinkHSCommand<XLinkHSExtCmdOpenTcpChannel.Result> =
        XLinkHSCommand(XLinkHSPack.TYPE_EXT_CMD, XLinkHSExtCmdOpenTcpChannel.Result::class.java).apply {
            key = EXT_OPEN_TCP_CHANNEL
            payload = XLinkHSExtCmdOpenTcpChannel(
                XLinkEndPoint.parse(sourceIp), sourcePort, XLinkEndPoint.parse(targetIp), targetPort
            ).buffer
        }

    private fun read(type: Int, offset: Int, count: Int, dataOnly: Boolean): XLinkHSCommand<RawBuffer> =
        XLinkHSCommand(type, RawBuffer::class.java).apply {
            key = offset
            this.dataOnly = dataOnly
            this.count = count
            if (type != XLinkHSPack.TYPE_READ_CONFIG) payload = byteArrayOf(offset.toByte(), count.toByte())
        }
}
