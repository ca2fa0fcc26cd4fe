/*
 * Error callback for the click task: shows a fixed toast and discards the Throwable.
 */
package com.ralranix.agri.operation.component.uav.detail.module

import com.ralranix.agri.operation.base.util.kit.KitUtil

internal object InitListenerErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        KitUtil.showErrorToast("Read Params Fail")
    }
}
