/*
 * Body of a SingleTask: builds a new UavUpgradeChecker for the UAV on every call and returns its
 * checkUpdate list, so any exception from the check propagates to the task.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo
import com.ralranix.agri.operation.component.upgrade.v2.uav.UavUpgradeChecker

internal class UpdateFromServerTaskAction(private val uav: Uav) :
    (SingleTask<*>) -> List<FirmwareUpgradeInfo> {
    override fun invoke(p1: SingleTask<*>): List<FirmwareUpgradeInfo> {
        val checker = UavUpgradeChecker(uav)
        return checker.checkUpdate()
    }
}
