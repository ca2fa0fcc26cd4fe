/*
 * Decides from the last route whether the current vector route starts fresh or may continue. When
 * the previous vector option has an end index of -1, or it completed through its final waypoint,
 * the current selection and range are cleared and the route is rebuilt at once. Otherwise a
 * continue point is seeded, from the UAV spray exception when there is one. A dialog that cannot
 * be cancelled then asks the user to continue or renew, and passes the choice to
 * ContinueRouteCallback or RenewRouteCallback.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.util.Log
import com.xa.xdk.common.Res
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.constant.RouteState
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.RouteOption
import com.ralranix.agri.operation.component.route.model.VectorRoute

class LastRouteCallback(
	val vector: RoutePlanningContentVector
) : (Route<*>) -> Unit {

	override fun invoke(lastRoute: Route<*>) {
		Log.d("XYQ", "last land route: ${lastRoute}")
		val prevOption = lastRoute.option
		if (prevOption is VectorRoute.Option) {
			val currOption = vector.option
			// With 10 full-route waypoints, an end index of 9 on a COMPLETED route counts as
			// finished, while 9 in any other state, or an end index of 5, offers continuation.
			if (-1 == prevOption.wpRangeEnd || (prevOption.wpRangeEnd == lastRoute.fullRoute.wayPoints
					.size - 1 && lastRoute.state == RouteState.COMPLETED)
			) {
				currOption.selectedIndexes.clear()
				currOption.wpRangeStart = -1
				currOption.wpRangeEnd = -1
				vector.updateOptionViews()
				vector.buildRoute()
			} else {
				// The continue point is reset first, so with no spray exception it stays in its
				// default state.
				currOption.continuePoint = RouteOption.ContinuePointOption()
				if (vector.project.uav.sprayData.hasException()) {
					var lat = vector.project.uav.sprayData.exception.latitude
					var lng = vector.project.uav.sprayData.exception.longitude
					var wpIndex = vector.project.uav.sprayData.exception.waypointIndex
					currOption.continuePoint.enabled = true
					// Coordinates are reported in units of 1e-7 degrees
					currOption.continuePoint.latitude = lat * 1e-7
					currOption.continuePoint.longitude = lng * 1e-7
					// Scans forward from the exception's waypoint to the first waypoint whose
					// object and point refs are both above -1, and takes that object and point
					// index; an out-of-range index leaves them unset.
					if (wpIndex in 0..<lastRoute.wayPoints.size) {
						for (i in wpIndex..<lastRoute.wayPoints.size) {
							val wp = lastRoute.wayPoints[i]
							if (wp.ref_index > -1 && wp.ref_point_index > -1) {
								currOption.continuePoint.objectId = wp.ref_index
								currOption.continuePoint.objectPointIndex = wp.ref_point_index
								break
							}
						}
					}
				}
				Dialogs.warningYesNo(Res.getString(R.string.operation_route_continue_route_quest))
					.also {
						it.isCancelable = false
						it.setYesText(Res.getString(R.string.operation_route_continue_route_next))
						it.setNoText(Res.getString(R.string.operation_route_renew))
						it.setOnYesClick(ContinueRouteCallback(this, currOption, prevOption))
						it.setOnNoClick(RenewRouteCallback(this, currOption))
						it.show(vector.parentFragmentManager)
					}
			}
		}
	}
}
