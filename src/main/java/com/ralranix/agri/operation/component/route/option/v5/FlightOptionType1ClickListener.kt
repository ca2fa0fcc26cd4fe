/*
 * Opens the flight option dialog in type 1 mode for the vector's project and attaches a listener
 * that rebuilds the route once the user completes an edit.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteFlightOptionDialog

class FlightOptionType1ClickListener(
	val vector: RoutePlanningContentVector
) : View.OnClickListener {

	override fun onClick(v: View?) {
		VectorRouteFlightOptionDialog().also { dlg ->
			dlg.routeContext = vector.project
			dlg.type = 1
			dlg.setOnValueChangedListener(FlightOptionType1ChangedListener(this))
			dlg.show(vector.childFragmentManager)
		}
	}
}
