/*
 * Builds and parses the task summary message: a tag byte of 1, a WPTaskHead, four 16-bit counts
 * and record lengths, a loop mode byte, three mode type bytes and a 16-byte RouteTask block, 33
 * bytes in all. Parsing skips the tag byte and reads the rest in the same order.
 */
package com.ralranix.agri.operation.session.protocol.rover.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class WPTaskInfo : BufferDeserializable, BufferSerializable {
    var head: WPTaskHead = WPTaskHead()
    var WpNum = 0
    var WpLen =0
    var TaskNum = 0
    var TaskLen =0
    var LoopMode = 1
    var ModeType1 =0
    var ModeType2 =0
    var ModeType3 =0
    var RouteTask = ByteArray(16)



    init {
        // The default message is 33 bytes, so Len becomes 33 / 4 = 8 by integer division.
        head.Len = (getBuffer().size / 4)
        // Defaults to the 20-byte waypoint record size; setBuffer overwrites it with the received
        // value.
        WpLen = WP().getBuffer().size
        TaskLen = Task().getBuffer().size
    }

    override fun setBuffer(buffer: ByteArray) {
        if (buffer.isEmpty()) return
        val convert = BufferConverter(buffer)
        convert.skip(1)
        val headBuff = convert.getBytes(4)
        head.setBuffer(headBuff)
        WpNum = convert.getU16()
        WpLen = convert.getU16()
        TaskNum = convert.getU16()
        TaskLen = convert.getU16()
        LoopMode = convert.getU8()
        ModeType1 = convert.getU8()
        ModeType2 = convert.getU8()
        ModeType3 = convert.getU8()
        RouteTask = convert.getBytes(16)
    }

    override fun getBuffer(): ByteArray {
        // Here 12 covers the four 16-bit fields plus the four one-byte mode fields, and 1 is the
        // leading tag byte.
        val convert = BufferConverter(head.getBuffer().size
                + 12
                + 1
                + 16)

        convert.putU8(1)
        convert.putBytes(head.getBuffer())
        convert.putU16(WpNum)
        convert.putU16(WpLen)
        convert.putU16(TaskNum)
        convert.putU16(TaskLen)
        convert.putU8(LoopMode)
        convert.putU8(ModeType1)
        convert.putU8(ModeType2)
        convert.putU8(ModeType3)
        convert.putBytes(RouteTask)

        return convert.buffer()
    }


}
