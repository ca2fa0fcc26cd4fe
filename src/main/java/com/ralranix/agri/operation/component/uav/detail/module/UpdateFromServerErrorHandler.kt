/*
 * Failure callback for the server check: inside module.safeUI, redraws the module list from the
 * UAV's module manager and stores no upgrade info.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.operation.base.model.uav.Uav

internal class UpdateFromServerErrorHandler(
    private val module: DetailFragmentModule,
    private val uav: Uav
) : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        module.safeUI {
            module.updateModuleListView(uav.moduleManager.all)
        }
    }
}
