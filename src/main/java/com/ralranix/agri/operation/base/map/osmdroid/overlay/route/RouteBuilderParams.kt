/*
 * Holds one route-building option, obstacle avoidance, which starts enabled.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

class RouteBuilderParams {
    var isObstacleAvoid: Boolean = true
}
