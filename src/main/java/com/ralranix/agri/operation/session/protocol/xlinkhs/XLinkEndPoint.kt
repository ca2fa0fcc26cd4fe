package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.IEndPoint

/**
 * A device on the XLink network, by its 4-byte address, with the header fields that XLink-HS
 * frames to it carry. Two endpoints are equal when their addresses are.
 */
open class XLinkEndPoint(private val ip: ByteArray) : IEndPoint {
    var dataType: Int = 0
    var hwPort: Int = 0
    var packetType: Int = 0
    var localPort: Int = 0
    var version: Int = 0
    var toPort: Int = 0
    var fromPort: Int = 0

    constructor(ip: String) : this(parse(ip))

    override fun getAddress(): ByteArray = ip

    /**
     * This endpoint with the packet type of the frames sent to it.
     */
    fun packageType(type: Int): XLinkEndPoint = apply { packetType = type }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is XLinkEndPoint) return false
        return ip.contentEquals(other.ip)
    }

    override fun hashCode(): Int = ip.contentHashCode()

    override fun toString(): String = ip.joinToString(".") { (it.toInt() and 0xFF).toString() }

    companion object {
        /**
         * The device that the phone is attached to (its remote controller): a new endpoint at each
         * use, in either form, as callers set its ports for one call.
         */
        val local: XLinkEndPoint
            @JvmName("attached") get() = getLocal()

        @JvmStatic
        fun getLocal(): XLinkEndPoint = XLinkEndPoint(byteArrayOf(0, 0, 0, 0))

        /**
         * "10.99.99.1" or "0a:63:63:01" to 4 bytes.
         */
        @JvmStatic
        fun parse(ip: String): ByteArray {
            val parts = ip.split('.', ':')
            val radix = if (ip.contains(':')) 16 else 10
            val out = ByteArray(4)
            for (i in 0 until minOf(4, parts.size)) out[i] = parts[i].trim().toInt(radix).toByte()
            return out
        }
    }
}
