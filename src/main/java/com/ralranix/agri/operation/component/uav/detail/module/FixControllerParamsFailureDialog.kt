/*
 * Run through module.postUI by FixControllerParamsFailureHandler, it shows a failure dialog with
 * the module's parent fragment manager.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R

class FixControllerParamsFailureDialog(private val handler: FixControllerParamsFailureHandler) :
    () -> Unit {
    override fun invoke() {
        Dialogs.failureOK(Res.getString(R.string.operation_module_fix_controller_params_fail))
            .show(handler.module.parentFragmentManager)
    }
}
