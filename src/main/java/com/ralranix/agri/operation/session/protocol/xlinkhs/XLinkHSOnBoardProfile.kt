package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The first 12 bytes of an XLink module's configuration: mesh channel, configuration mode (1 on),
 * two reserved bytes, the module's mesh address and the mesh id.
 */
class XLinkHSOnBoardProfile(buffer: ByteArray? = null) {
    var channel: Int = 0
    var configMode: Int = 0
    var meshAddress: ByteArray = ByteArray(4)
    var meshId: ByteArray = ByteArray(4)

    init {
        if (buffer != null && buffer.size >= SIZE) {
            val c = BufferConverter(buffer)
            channel = c.getU8()
            configMode = c.getU8()
            c.skip(2)
            meshAddress = c.getBytes(4)
            meshId = c.getBytes(4)
        }
    }

    val buffer: ByteArray
        get() = BufferConverter(SIZE).putU8(channel).putU8(configMode).offset(2)
            .putBytes(meshAddress, 0, 4).putBytes(meshId, 0, 4).buffer()

    companion object {
        const val SIZE = 12
        const val OFFSET_CONFIG_MODE = 1
        const val OFFSET_MESH_ADDRESS = 4
        const val OFFSET_VERSION = 0x24
    }
}
