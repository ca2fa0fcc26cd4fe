package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.upgrade.FirmwareUpgradeManager
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo

internal class UpdateFromServerSuccessHandler(
    private val module: DetailFragmentModule,
    private val uav: Uav
) : (List<FirmwareUpgradeInfo>) -> Unit {
    override fun invoke(p1: List<FirmwareUpgradeInfo>) {
        // Kept under the UAV's key, where the module list looks for its new-version badges.
        FirmwareUpgradeManager.add("UAV_${uav.sn}", p1)
        module.safeUI {
            module.updateModuleListView(uav.moduleManager.all)
        }
    }
}
