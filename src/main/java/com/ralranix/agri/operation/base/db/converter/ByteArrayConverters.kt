/*
 * Converts byte arrays to and from strings through the HexString helper, and JvmStatic exposes
 * both directions as static methods.
 */
package com.ralranix.agri.operation.base.db.converter

import com.ralranix.agri.operation.session.util.HexString

import kotlin.jvm.JvmStatic

object ByteArrayConverters {
    @JvmStatic
    fun stringToArray(data: String): ByteArray {

        return HexString.toBytes(data)

    }

    @JvmStatic
    fun arrayToString(buffer: ByteArray): String {

        return HexString.valueOf(buffer)

    }
}
