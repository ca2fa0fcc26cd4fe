package com.ralranix.agri.operation.base.protocol.model.other

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The data of the ESC configuration command: the flight controller's product type, one byte, which
 * sets the ESC to the motors of that airframe.
 */
class SetESCConfigParams(var productType: Int) : BufferSerializable {

    override fun getBuffer(): ByteArray {
        val converter = BufferConverter(1)
        converter.putU8(productType)
        return converter.buffer()
    }
}
