/*
 * Error callback for the parameter write: it ignores the throwable and posts the failure dialog
 * through postUI.
 */
package com.ralranix.agri.operation.component.uav.detail.module

class FixControllerParamsFailureHandler(val module: DetailFragmentModule) :
    (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        module.postUI(FixControllerParamsFailureDialog(this))
    }
}
