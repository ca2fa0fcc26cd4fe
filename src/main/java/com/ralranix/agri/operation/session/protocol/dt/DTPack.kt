/*
 * Base for DT frames. It holds the frame prefix and shared byte-level helpers.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.core.IPack

abstract class DTPack : IPack {

    open var prefix = PREFIX_NONE


    companion object {

        const val PREFIX_NONE = 0x00
        const val PREFIX_MESSAGE = 0x80
        const val PREFIX_WRITE = 0x81
        const val PREFIX_READ = 0x82
        const val PREFIX_UNKNOWN = 0x83

        /**
         * Adds bytes as unsigned values and keeps the low 8 bits. For example, 0x80 + 0x90 = 0x110
         * gives 0x10.
         */
        fun checksum(buffer: ByteArray, offset: Int, length: Int): Int {
            val end = offset + length
            var checksum = 0
            for (idx in offset until end) {
                checksum += buffer[idx].toInt() and 0xff
            }
            return checksum and 0xff
        }


        /**
         * Writes each byte as two lowercase hex digits separated by spaces, so {0x0A, 0xFF} gives
         * "0a ff". Null input gives null.
         */
        fun toHexString(buffer: ByteArray?): String? {
            buffer ?: return null
            val sBuf = StringBuilder()
            for (i in buffer.indices) {
                val hexString = Integer.toHexString(buffer[i].toInt() and 0xFF)
                if (hexString.length < 2) sBuf.append("0")
                sBuf.append(hexString)
                if (i < buffer.size - 1) sBuf.append(' ')
            }
            return sBuf.toString()
        }
        /**
         * The value is masked to one byte, so a sign-extended -128 still counts as 0x80.
         * PREFIX_NONE is not valid.
         */
        fun isValidPrefix(prefix: Int): Boolean {
            return when (prefix and 0xFF) {
                PREFIX_MESSAGE, PREFIX_READ, PREFIX_UNKNOWN, PREFIX_WRITE -> true
                else -> false
            }
        }
    }

}
