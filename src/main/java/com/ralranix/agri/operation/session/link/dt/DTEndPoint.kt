/*
 * Holds a 4-byte address, compared by content and printed as lowercase hex pairs joined by colons.
 */
package com.ralranix.agri.operation.session.link.dt

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.util.HexString

/**
 * A device on the DT radio link, named by its 4-byte address written as hex pairs
 * ("0a:0a:0a:0a").
 */
class DTEndPoint(private val address: ByteArray) : IEndPoint {
    constructor(text: String) : this(parse(text))

    override fun getAddress(): ByteArray = address

    override fun equals(other: Any?): Boolean = other is DTEndPoint && other.address.contentEquals(address)

    override fun hashCode(): Int = address.contentHashCode()

    override fun toString(): String = address.joinToString(":") { HexString.valueOf(it.toInt() and 0xFF, false).lowercase() }

    companion object {
        /**
         * Parts that are missing or not hex become 0 and extra parts are ignored: "1:zz" gives
         * 1,0,0,0. Only the low byte of a value is kept, so "1ff" gives 0xff.
         */
        private fun parse(text: String): ByteArray {
            val parts = text.split(":")
            return ByteArray(4) { i -> parts.getOrNull(i)?.toIntOrNull(16)?.toByte() ?: 0 }
        }
    }
}
