package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.upgrade.v2.FirmwareUpgradeInfo

internal class UpdateFromServerSuccessHandler(
    private val module: DetailFragmentModule,
    private val uav: Uav
) : (List<FirmwareUpgradeInfo>) -> Unit {
    override fun invoke(p1: List<FirmwareUpgradeInfo>) {
        module.safeUI {
            // The returned upgrade list is not read; the redraw uses the module manager state.
            module.updateModuleListView(uav.moduleManager.all)
        }
    }
}
