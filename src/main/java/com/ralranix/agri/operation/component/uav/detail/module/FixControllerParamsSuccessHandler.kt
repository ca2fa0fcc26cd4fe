/*
 * Success callback for the parameter write. It does not inspect the result and posts the success
 * dialog through module.postUI.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.operation.session.protocol.fc.model.ControllerConfig

class FixControllerParamsSuccessHandler(val module: DetailFragmentModule) :
    (ControllerConfig.Set.Result) -> Unit {
    override fun invoke(result: ControllerConfig.Set.Result) {
        module.postUI(FixControllerParamsSuccessDialog(this))
    }
}
