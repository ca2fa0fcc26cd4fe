/*
 * Records firmware updates found for a device. A non-empty list is stored in
 * FirmwareUpgradeManager under an XSTATION_ key and flags the device as having updates.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.component.upgrade.FirmwareUpgradeManager
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo

internal class DtUpgradeResult(
    private val device: Device,
) : (List<FirmwareUpgradeInfo>) -> Unit {
    override fun invoke(infoList: List<FirmwareUpgradeInfo>) {
        // An empty list leaves both the manager and hasNew untouched.
        if (infoList.isNotEmpty()) {
            // Example: sn A1 gives the key XSTATION_A1.
            FirmwareUpgradeManager.add("XSTATION_${device.sn}", infoList)
            device.hasNew = true
        }
    }
}
