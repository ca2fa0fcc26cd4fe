/*
 * Builds a device record from a raw find-packet buffer: from hands the buffer to a DLSFindPack,
 * copies its IP, remaps its type code and keeps the raw bytes. Equality and hashing rest on the IP
 * bytes alone.
 */
package com.ralranix.agri.operation.component.device.model

import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.DescriptionFactory

import java.util.Arrays

class DiscoveryDevice {

    var description: Description? = null
    var ip: ByteArray = ByteArray(4)
    var deviceType = 0
    var tag: Any? = null
    var rawBuffer: ByteArray? = null

    override fun toString(): String {
        return "DiscoveryDevice(ip=${Arrays.toString(ip)}, deviceType=$deviceType, description=$description)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DiscoveryDevice

        // Arrays are compared by content, so two records with the same IP are equal even if type
        // or description differ; hashCode uses the same array to stay consistent.
        if (!Arrays.equals(ip, other.ip)) return false

        return true
    }

    override fun hashCode(): Int {
        return Arrays.hashCode(ip)
    }

    companion object {
        fun from(buffer: ByteArray): DiscoveryDevice {
            val discoverIPPack = DLSFindPack()
            discoverIPPack.buffer = buffer
            val device = DiscoveryDevice()
            device.ip = discoverIPPack.ipAddress
            // Map raw type codes from the find packet to device type values
            when (discoverIPPack.deviceType) {
                // Code 1 becomes 256 and 2 becomes 512, and any other code is kept; the pack's own
                // field is rewritten, so the factory call below sees the mapped value.
                1 -> discoverIPPack.deviceType = 256
                2 -> discoverIPPack.deviceType = 512
                else -> {
                }
            }
            device.deviceType = discoverIPPack.deviceType
            device.rawBuffer = buffer
            // Left null when the packet carries no description.
            device.description = discoverIPPack.description?.let {
                DescriptionFactory.create(discoverIPPack.deviceType, it)
            }
            return device
        }
    }
}
