/*
 * Shared upgrade state with a user-cancel flag, a device type defaulting to 4100 and the records
 * chosen for upgrade; the constants are key names.
 */
package com.ralranix.agri.operation.component.upgrade.v2

open class UpgradeContext {
    companion object {
        const val DEVICE_TYPE = "DEVICE_TYPE"
        const val SN = "SN"
        const val ADDRESS = "ADDRESS"
        const val MESHADDRESS = "MESH_ADDRESS"
    }

    var userCancel = false
    var deviceType = 4100
    var selected: MutableList<FirmwareUpgradeInfo> = mutableListOf()
}
