package com.ralranix.agri.operation.session.protocol.iot

import com.ralranix.agri.operation.session.core.IPack

/**
 * One JSON text on the IoT link.
 */
open class IotPack(private var buffer: ByteArray = ByteArray(0)) : IPack {
    override fun getBuffer(): ByteArray = buffer

    override fun setBuffer(buffer: ByteArray) {
        this.buffer = buffer
    }
}
