/*
 * On click, opens the flight option dialog in type 1 mode for the given UAV, with the standard's
 * option and project context. It is shown through the child fragment manager, unlike the advanced
 * dialog. A completed value change goes to a listener that corrects options, refreshes views and
 * rebuilds the route.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.drawer.standard.v2.StandardRouteOptionDialogFlight

internal class FlightTypeOneClickListener(val standard: RoutePlanningContentStandard, private val uav: Uav) : View.OnClickListener {
    override fun onClick(v: View?) {
        StandardRouteOptionDialogFlight().apply {
            this.uav = this@FlightTypeOneClickListener.uav
            option = standard.option
            type = 1
            setRoutePlanContext(standard.project)
            setOnValueChangedListener(FlightTypeOneValueListener(this@FlightTypeOneClickListener))
        }.show(standard.childFragmentManager)
    }
}
