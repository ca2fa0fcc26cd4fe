package com.ralranix.agri.operation.component.route.builder

import com.ralranix.agri.operation.component.route.model.Route

/**
 * Estimates how long a route takes to fly, in seconds: the climb from the take-off point, each leg
 * at the speed of the waypoint it flies to, height changes at the vertical speed, the work time
 * spent at waypoints, and the descent at the end.
 */
class RouteFlightComputer {

    companion object {
        /**
         * Climb and descent speed (m/s).
         */
        const val VERTICAL_SPEED = 2.0
    }

    fun compute(route: Route<*>): Double {
        val wayPoints = route.wayPoints
        if (wayPoints.isEmpty()) {
            return 0.0
        }
        var time = wayPoints.first().height / VERTICAL_SPEED
        for (i in 1 until wayPoints.size) {
            val from = wayPoints[i - 1]
            val to = wayPoints[i]
            time += BuilderUtil.getFlightTime(from, to, to.speed)
            time += Math.abs(to.height - from.height) / VERTICAL_SPEED
        }
        for (wp in wayPoints) {
            time += wp.workTime
        }
        time += wayPoints.last().height / VERTICAL_SPEED
        return time
    }
}
