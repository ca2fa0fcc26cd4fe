/*
 * Asks a WGUpgradeChecker for firmware updates over a UsbEndPoint built from the device's address.
 * The SingleTask argument is never read, and the checker's list is returned unchanged.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.wg.WGUpgradeChecker
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint

internal class WgUpgradeCheck(
    private val device: Device,
) : (SingleTask<*>) -> List<FirmwareUpgradeInfo> {
    override fun invoke(task: SingleTask<*>): List<FirmwareUpgradeInfo> {
        return WGUpgradeChecker(
            UsbEndPoint(device.address),
        ).checkUpdate()
    }
}
