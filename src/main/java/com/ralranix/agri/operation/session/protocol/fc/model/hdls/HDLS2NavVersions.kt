package com.ralranix.agri.operation.session.protocol.fc.model.hdls

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Sub-command 1 of the HDLS2 navigation module (command 79): its software and hardware versions.
 */
class HDLS2NavVersions : BufferDeserializable {
    var subCmd: Int = 0
    var software: Long = 0
    var hardware: Long = 0

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        subCmd = converter.getU8()
        software = converter.getU32()
        hardware = converter.getU32()
    }
}
