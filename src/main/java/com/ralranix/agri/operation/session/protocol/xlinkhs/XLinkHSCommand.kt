package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.AbstractCommand

/**
 * A command of frame type `type`: 0x80 sends payload as a message to the target device (the reply
 * is the device's message payload); the module types (XLinkHSPack) send payload as the frame's
 * data, and `key` (the configuration offset or extended command id) tells their answers apart; a
 * configuration read asks for `count` bytes. When `dataOnly`, a read's result is the bytes read;
 * otherwise the whole answering frame.
 */
open class XLinkHSCommand<RESULT>(val type: Int, resultType: Class<RESULT>) : AbstractCommand<RESULT>(), IPack {
    var payload: ByteArray = ByteArray(0)
    var key: Int = 0
    var dataOnly: Boolean = false
    var count: Int = 0

    init {
        returnType = resultType
    }

    override fun getBuffer(): ByteArray = payload

    override fun setBuffer(buffer: ByteArray) {
        payload = buffer
    }

    override fun onResult(buffer: ByteArray?): RESULT? {
        if (dataOnly && buffer != null && XLinkHSPack.isModuleFrame(buffer)) {
            return super.onResult(XLinkHSReadPack.from(buffer).payload)
        }
        return super.onResult(buffer)
    }

    /**
     * The frame of this module command to the module at address; a local configuration read or
     * write names its offset instead of an address.
     */
    fun pack(address: ByteArray): XLinkHSPack =
        if (type == XLinkHSPack.TYPE_READ_CONFIG || type == XLinkHSPack.TYPE_WRITE_CONFIG) XLinkHSPack.config(type, key, count, payload)
        else XLinkHSPack(type, address, payload)

    override fun toString(): String = "XLinkHSCommand(type=$type, key=$key, payload=${payload.size} bytes)"
}
