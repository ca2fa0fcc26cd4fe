/*
 * Builds a DiscoveryDevice from a raw reply buffer by parsing it with DLSFindPack. It copies out
 * the IP and device type and, when the pack carries one, a description.
 */
package com.ralranix.agri.mapping.rover.model

import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.DescriptionFactory

class DiscoveryDevice {
    var ip = ByteArray(4)
    var deviceType = 0
    var description: Description? = null

    companion object {
        fun from(buffer: ByteArray): DiscoveryDevice {
            val pack = DLSFindPack().apply {
                this.buffer = buffer
            }
            return DiscoveryDevice().apply {
                ip = pack.getIpAddress()
                deviceType = pack.getDeviceType()
                // DescriptionFactory builds the description from the same device type; if the pack
                // has no description, the field stays null.
                if (pack.getDescription() != null) {
                    description =
                        DescriptionFactory.create(pack.getDeviceType(), pack.getDescription()!!)
                }
            }
        }
    }
}
