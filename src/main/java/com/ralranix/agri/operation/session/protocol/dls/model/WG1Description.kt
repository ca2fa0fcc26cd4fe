package com.ralranix.agri.operation.session.protocol.dls.model

/**
 * The discovery description of a WG1 gateway (device type 32): the common layout.
 */
class WG1Description : Description() {
    override fun toString(): String {
        return "WG1" + super.toString()
    }
}
