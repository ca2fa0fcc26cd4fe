/*
 * Parses a list of remote controller module records from a buffer; each record is 9 bytes, one
 * type byte followed by unsigned 32-bit hardware and software versions.
 */
package com.ralranix.agri.mapping.rover.model.rc

import com.ralranix.agri.common.utils.BufferConverter
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

//type 1字节 + hardwareVersion 4字节 + softwareVersion 4字节，共9字节
class RCModule : BufferDeserializable {

    var list = arrayListOf<RCModuleBean>()

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        // Only whole records are read, so a 20-byte buffer yields 2 records and its last 2 bytes
        // are ignored.
        val len = buffer.size / 9
        // A buffer shorter than 9 bytes leaves the previous list untouched instead of clearing it.
        if (len == 0) {
            return
        }
        list!!.clear()
        for (i in 0 until len) {
            val bean = RCModuleBean()
            bean.type = converter.getU8()
            bean.hardwareVersion = converter.getU32()
            bean.softwareVersion = converter.getU32()
            list!!.add(bean)
        }
    }


    class RCModuleBean {
        var type = 0
        var hardwareVersion: Long = 0 // uint32
        var softwareVersion: Long = 0  // uint32
    }

}
