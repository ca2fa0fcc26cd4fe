/*
 * Opens the flight option dialog in type 2 mode for the vector's project and attaches a listener
 * that rebuilds the route once an edit completes.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import com.ralranix.agri.operation.component.route.drawer.vector.v2.VectorRouteFlightOptionDialog

class FlightOptionType2ClickListener(
	val vector: RoutePlanningContentVector
) : View.OnClickListener {

	override fun onClick(v: View?) {
		VectorRouteFlightOptionDialog().also { dlg ->
			dlg.routeContext = vector.project
			dlg.type = 2
			dlg.setOnValueChangedListener(FlightOptionType2ChangedListener(this))
			dlg.show(vector.childFragmentManager)
		}
	}
}
