/*
 * Error callback that only prints the Throwable's stack trace.
 */
package com.ralranix.agri.operation.component.uav.detail.module

internal object LoadControllerParamsErrorHandler : (Throwable) -> Unit {
    override fun invoke(p1: Throwable) {
        p1.printStackTrace()
    }
}
