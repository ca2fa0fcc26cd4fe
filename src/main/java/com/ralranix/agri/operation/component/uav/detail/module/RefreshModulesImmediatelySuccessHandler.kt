/*
 * Success callback for the module refresh: inside module.safeUI, ends the spinner and redraws from
 * the UAV's module manager, ignoring the ModuleInfo list passed in.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.ModuleInfo
import com.ralranix.agri.operation.base.model.uav.Uav

internal class RefreshModulesImmediatelySuccessHandler(
    private val module: DetailFragmentModule,
    private val uav: Uav
) : (List<ModuleInfo>) -> Unit {
    override fun invoke(p1: List<ModuleInfo>) {
        module.safeUI {
            module.view!!.findViewById<BGARefreshLayout>(R.id.refresh_layout)
                .endRefreshing()
            module.updateModuleListView(uav.moduleManager.all)
            // Only a successful refresh goes on to check the server for updates.
            module.updateFromServer()
        }
    }
}
