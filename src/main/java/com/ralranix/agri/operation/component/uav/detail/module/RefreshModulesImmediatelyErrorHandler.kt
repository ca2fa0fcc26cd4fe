/*
 * Failure callback for the module refresh: inside module.safeUI, ends the BGARefreshLayout spinner
 * and redraws the list from the UAV's module manager, so the modules it already holds stay
 * visible.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.model.uav.Uav

import cn.bingoogolapple.refreshlayout.BGARefreshLayout

internal class RefreshModulesImmediatelyErrorHandler(
    private val module: DetailFragmentModule,
    private val uav: Uav
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        module.safeUI {
            module.view!!.findViewById<BGARefreshLayout>(R.id.refresh_layout)
                .endRefreshing()
            module.updateModuleListView(uav.moduleManager.all)
        }
    }
}
