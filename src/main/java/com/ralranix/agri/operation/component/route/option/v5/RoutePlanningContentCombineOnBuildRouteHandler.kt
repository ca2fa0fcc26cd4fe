/*
 * Route-build error callback. It hands each error to combine.safeUI, wrapped in the action that
 * reports it and shows the warning.
 */
package com.ralranix.agri.operation.component.route.option.v5

internal class RoutePlanningContentCombineOnBuildRouteHandler(val combine: RoutePlanningContentCombine) : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        combine.safeUI(RoutePlanningContentCombineBuildRouteErrorAction(this, error))
    }

}
