package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.AbstractCommand

/**
 * A command of frame type `type`: 0x80 sends payload as a message to the target device (the reply
 * is the device's message payload); the module types (XLinkHSPack) send payload as the frame's
 * data, and `key` (the configuration offset or extended command id) tells their answers apart.
 * When `dataOnly`, a read's result is the bytes read; otherwise the whole answering frame.
 */
open class XLinkHSCommand<RESULT>(val type: Int, resultType: Class<RESULT>) : AbstractCommand<RESULT>(), IPack {
    var payload: ByteArray = ByteArray(0)
    var key: Int = 0
    var dataOnly: Boolean = false

    init {
        returnType = resultType
    }

    override fun getBuffer(): ByteArray = payload

    override fun setBuffer(buffer: ByteArray) {
        payload = buffer
    }

    override fun onResult(buffer: ByteArray?): RESULT? {
        if (dataOnly && buffer != null && XLinkHSPack.isModuleFrame(buffer)) {
            val data = XLinkHSPack.from(buffer).data
            return super.onResult(if (data.size >= 2) data.copyOfRange(2, data.size) else ByteArray(0))
        }
        return super.onResult(buffer)
    }

    override fun toString(): String = "XLinkHSCommand(type=$type, key=$key, payload=${payload.size} bytes)"
}
