/*
 * Turns a byte array into hex text through HexString, with a null array giving an empty string.
 */
package com.ralranix.agri.common.utils

object ByteUtil {
    @JvmStatic
    fun hex2HexString(data: ByteArray?): String = if (data == null) "" else HexString.valueOf(data)
}
