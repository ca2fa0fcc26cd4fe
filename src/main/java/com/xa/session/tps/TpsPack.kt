/*
 * Frames payloads for the TPS link; request builds the outgoing frame, and the instance fields
 * hold the parts of one pack.
 */
package com.xa.session.tps

import com.ralranix.agri.operation.session.util.BufferConverter

class TpsPack  {
    companion object {
        const val PREFIX_M1:Int = 0x314D
        const val PREFIX_R1:Int = 0x3152
        const val PREFIX_X1:Int = 0x3158
        /**
         * Lays out a 28-byte header (prefix 2, sequence 2, skipped 4, payload length 4, skipped
         * 16) before the payload, so a 10-byte payload yields a 38-byte frame.
         */
        fun request( sequence:Int, payload:ByteArray  ) : ByteArray {
            val buf:BufferConverter = BufferConverter(28+payload.size)
            buf.putU16(PREFIX_X1)
            buf.putU16(sequence)
            buf.skip(4)
            buf.putU32(payload.size)
            buf.skip(16)
            buf.putBytes(payload)
            return buf.buffer()
        }
    }

    var prefix:Int = PREFIX_M1
    var sequence:Int = 0
    var port:Int = 0
    var address = ByteArray(4)
    var length:Long = 0
    var payload = ByteArray(0)
    var checksum:Long = 0
}
