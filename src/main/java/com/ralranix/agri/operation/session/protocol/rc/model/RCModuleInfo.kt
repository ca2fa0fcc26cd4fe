/*
 * Splits the module-list reply into 9-byte items (a type byte and two 32-bit versions), building a
 * new list on each call.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * The remote controller's modules (command 0x10): 9 bytes each, type, hardware and software
 * version.
 */
class RCModuleInfo : BufferDeserializable {
    class Item {
        var type = 0
        var hardwareVersion = 0L
        var softwareVersion = 0L
    }

    var list: MutableList<Item> = mutableListOf()

    override fun setBuffer(buffer: ByteArray) {
        val converter = BufferConverter(buffer)
        list = mutableListOf()
        // Trailing bytes fewer than 9 are ignored; for example, 20 bytes give 2 items with 2 bytes
        // left over.
        while (converter.remaining() >= 9) {
            list.add(Item().apply {
                type = converter.getU8()
                hardwareVersion = converter.getU32()
                softwareVersion = converter.getU32()
            })
        }
    }
}
