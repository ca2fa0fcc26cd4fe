/*
 * Receives route build errors and hands each one to safeUI, wrapped in an action that reports it.
 */
package com.ralranix.agri.operation.component.route.option.v5

internal class RouteBuildErrorHandler(val standard: RoutePlanningContentStandard):
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        standard.safeUI(RouteBuildErrorAction(this, error))
    }

}
