package com.ralranix.agri.operation.session.protocol.emu.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferBuilder

/**
 * A command to the emulated drone (codes in fc.constant.EmuConstant: 0x3001 set position, 0xF001
 * reset, 0xF002 save): the code (U16) followed by its data, if any.
 */
class Emulator(val command: Int, val data: ByteArray?) : BufferSerializable {
    override fun getBuffer(): ByteArray = BufferBuilder().putU16(command).putBytes(data ?: ByteArray(0)).buffer()
}
