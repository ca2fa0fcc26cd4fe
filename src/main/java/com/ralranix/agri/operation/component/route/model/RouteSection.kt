/*
 * Plain holder tying a run of waypoints, from indexOfWayPoint for wayPointCount points, to a land
 * and an optional summary.
 */
package com.ralranix.agri.operation.component.route.model

import com.ralranix.agri.operation.base.model.route.RouteSummary

class RouteSection {
    var id: Long = 0
    var guid: String? = null
    var landId: Long = 0
    var landGuid: String? = null
    var indexOfWayPoint = 0
    var wayPointCount = 0
    var summary: RouteSummary? = null
}
