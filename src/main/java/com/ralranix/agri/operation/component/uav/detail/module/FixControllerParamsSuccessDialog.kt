/*
 * Run through module.postUI by FixControllerParamsSuccessHandler, it shows a success dialog with
 * the module's parent fragment manager.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R

class FixControllerParamsSuccessDialog(private val handler: FixControllerParamsSuccessHandler) :
    () -> Unit {
    override fun invoke() {
        Dialogs
            .successOK(Res.getString(R.string.operation_module_fix_controller_params_ok))
            .show(handler.module.parentFragmentManager)
    }
}
