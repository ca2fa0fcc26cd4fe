/*
 * Stores any firmware updates found under a UAV_ key in FirmwareUpgradeManager and marks the
 * device as having updates.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.component.upgrade.FirmwareUpgradeManager
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo

internal class UavUpgradeResult(
    private val device: Device,
) : (List<FirmwareUpgradeInfo>) -> Unit {
    override fun invoke(infoList: List<FirmwareUpgradeInfo>) {
        // An empty list changes nothing. Example: sn A1 with one update gives the key UAV_A1.
        if (infoList.isNotEmpty()) {
            FirmwareUpgradeManager.add("UAV_${device.sn}", infoList)
            device.hasNew = true
        }
    }
}
