/*
 * On click, opens the flight option dialog in type 2 mode for the given UAV, with the standard's
 * option and project context. It is shown through the child fragment manager. A completed value
 * change goes to a listener that corrects options, refreshes views and rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogFlight

internal class FlightTypeTwoClickListener(val standard: RoutePlanningContentStandard, private val uav: Uav) : View.OnClickListener {
    override fun onClick(v: View?) {
        StandardRouteOptionDialogFlight().apply {
            this.uav = this@FlightTypeTwoClickListener.uav
            option = standard.option
            type = 2
            setRoutePlanContext(standard.project)
            setOnValueChangedListener(FlightTypeTwoValueListener(this@FlightTypeTwoClickListener))
        }.show(standard.childFragmentManager)
    }
}
