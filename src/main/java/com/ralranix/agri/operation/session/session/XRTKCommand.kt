package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.AbstractCommand
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKPack
import java.lang.reflect.Type

/**
 * A command to an XRTK device (rover, base station, or the XRTK board of a remote controller): its
 * frame is an XRTKPack with this id and data; the reply is decoded by the result type.
 */
open class XRTKCommand<RESULT>(returnType: Type?) : AbstractCommand<RESULT>(), IPack {
    var id: Int = 0
    var data: ByteArray = ByteArray(0)

    init {
        this.returnType = returnType
    }

    override fun getBuffer(): ByteArray = XRTKPack(id, data).buffer

    override fun setBuffer(buffer: ByteArray) {
        val pack = XRTKPack.from(buffer)
        id = pack.cmd
        data = pack.payload
    }

    override fun toString(): String = "XRTKCommand(id=$id, data=${data.size} bytes)"
}
