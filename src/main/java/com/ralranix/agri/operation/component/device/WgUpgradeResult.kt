/*
 * Stores any firmware updates found in FirmwareUpgradeManager and marks the device as having
 * updates. An empty list changes nothing.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.component.upgrade.FirmwareUpgradeManager
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo

internal class WgUpgradeResult(
    private val deviceType: Int,
    private val device: Device,
) : (List<FirmwareUpgradeInfo>) -> Unit {
    override fun invoke(infoList: List<FirmwareUpgradeInfo>) {
        if (infoList.isNotEmpty()) {
            // The key uses deviceType rather than sn, so devices of one type share a key. Example:
            // deviceType 3 gives WG_3.
            FirmwareUpgradeManager.add("WG_${deviceType}", infoList)
            device.hasNew = true
        }
    }
}
