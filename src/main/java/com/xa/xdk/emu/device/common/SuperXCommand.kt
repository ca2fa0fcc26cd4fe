/*
 * Encodes a two-byte header of command byte and address byte, followed by a data payload. The
 * command byte's top bit marks no-response and CMD strips it. The address byte packs the module
 * type in its upper five bits and the index in its lower three.
 */
package com.xa.xdk.emu.device.common

import com.ralranix.agri.operation.session.core.IPack

open class SuperXCommand: IPack {
    var cmd = 0
    val CMD: Int
        get() = cmd and 0x7F
    val CMDRaw: Int
        get() = cmd

    fun setCMD(cmd: Int, noResponse: Boolean = false) {
        // For example, cmd 0x05 with noResponse gives 0x85. A cmd that already has bit 0x80 keeps
        // it even when noResponse is false.
        this.cmd = cmd or if (noResponse) 0x80 else 0x00
    }

    var toFrom = 0
    fun setToFrom(moduleType: Int, moduleIndex: Int) {
        // Type 3 with index 2 gives 0x1A. An index above 7 or a type above 31 overflows into the
        // neighbouring bits or past the byte.
        toFrom = (moduleType shl 3) + moduleIndex
    }

    val isNoResponse: Boolean
        get() = (cmd and 0x80) == 0x80

    var data = byteArrayOf()

    override fun getBuffer(): ByteArray {
        val target = ByteArray(data.size + 2)
        target[0] = ((cmd and 0xFF).toByte())
        target[1] = ((toFrom and 0xFF).toByte())
        if (data.size > 0) {
            System.arraycopy(data, 0, target, 2, data.size)
        }
        return target
    }

    override fun setBuffer(buffer: ByteArray) {
        // Fewer than two bytes cannot hold the header.
        if (buffer.size < 2) throw java.lang.RuntimeException("invalid buffer size: ${buffer.size}")
        val target = buffer
        var offset = 0
        cmd = target[offset].toInt() and 0xFF
        ++offset
        toFrom = target[offset].toInt() and 0xFF
        ++offset
        // Everything after the two header bytes becomes data, which is empty for a 2-byte buffer.
        data = ByteArray(target.size - 2)
        if (data.isNotEmpty()) {
            System.arraycopy(target, offset, data, 0, data.size)
        }
    }

    val moduleType: Int
        get() {
        return (toFrom shr 3) and 0x1F
    }

    fun getModuleIndex(): Int {
        return toFrom and 0x07
    }

    companion object {
        fun from(buffer: ByteArray): SuperXCommand {
            val command = SuperXCommand()
            command.setBuffer(buffer)
            return command
        }

        fun create(cmd: Int, toFrom: Int, data: ByteArray): SuperXCommand {
            val command = SuperXCommand()
            // setCMD runs without noResponse, so bit 0x80 is set only if cmd already has it.
            command.setCMD(cmd)
            command.toFrom = toFrom
            command.data = data
            return command
        }
    }
}
