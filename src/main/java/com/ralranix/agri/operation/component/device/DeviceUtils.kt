/*
 * Turns raw byte buffers from an RTK device into display strings: a name decoded as UTF-8 up to
 * its first zero byte, and a serial number rendered as hex.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.operation.session.util.HexString

import java.nio.charset.Charset

object DeviceUtils {
    fun getRTKName(bytes: ByteArray): String {
        val len: Int =findStringZero(bytes)
        return if (len > 0) {
            val UTF8: Charset = Charset.forName("UTF8")
            String(bytes, 0, len, UTF8)
        } else {
            ""
        }
    }

    /**
     * Returns the full length when there is no zero byte, and 0 when the first byte is zero, which
     * yields an empty name.
     */
    private fun findStringZero(buf: ByteArray): Int {
        var ret = 0
        while (ret < buf.size && buf[ret].toInt() != 0) {
            ret++
        }
        return ret
    }

    fun getRTKSn(sn: ByteArray,snLength:Int): String {
        return HexString.valueOf(sn,0,snLength,"");
    }
}
