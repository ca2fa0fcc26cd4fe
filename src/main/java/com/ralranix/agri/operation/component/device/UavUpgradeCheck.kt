/*
 * Runs a firmware update query for the given Uav through UavUpgradeChecker and returns its list
 * unchanged. The SingleTask argument is never read.
 */
package com.ralranix.agri.operation.component.device

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeChecker

internal class UavUpgradeCheck(
    private val uav: Uav,
) : (SingleTask<*>) -> List<FirmwareUpgradeInfo> {
    override fun invoke(task: SingleTask<*>): List<FirmwareUpgradeInfo> {
        return UavUpgradeChecker(uav).checkUpdate()
    }
}
