package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.protocol.AbstractCommand

/**
 * Asks every device on the mesh (sent to the broadcast address) or one device to tell its address,
 * type and description; each answer is a DLSFindPack, decoded as the result type (RawBuffer keeps
 * its bytes).
 */
class DLSFindCommand<RESULT>(resultType: Class<RESULT>) : AbstractCommand<RESULT>(), IPack {
    init {
        returnType = resultType
    }

    override fun getBuffer(): ByteArray = DLSFindPack().buffer

    override fun setBuffer(buffer: ByteArray) {
    }

    override fun toString(): String = "DLSFindCommand"
}
