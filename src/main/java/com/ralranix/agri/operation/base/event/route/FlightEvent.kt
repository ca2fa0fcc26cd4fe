/*
 * Event that pairs an integer status with the Uav it concerns and an optional Route with any type
 * argument, which may be null.
 */
package com.ralranix.agri.operation.base.event.route

import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.component.route.model.Route

class FlightEvent(val status : Int, val uav : Uav, val route: Route<*>?) {
    /**
     * Each prefix has its own numeric range: 12 to 18 for the plain flight codes, 101 to 103 for
     * obstacle codes, 201 and 202 for RC, 301 to 304 for tap-and-go, 501 for spray and 8001 and
     * 8002 for QA. No two codes share a value, so a status identifies exactly one case.
     */
    companion object {
        const val START = 12
        const val PROGRESS = 13
        const val COMPLETED = 15
        const val COMPLETED_GOHOME = 17
        const val FAULT = 18

        const val OBSTACLE_AVOIDING = 101
        const val OBSTACLE_FINISHED = 102
        const val OBSTACLE_FAILED = 103

        const val QA_MAX_DISTANCE = 8001
        const val QA_OBSTACLE_HOVER = 8002

        const val RC_IN = 201
        const val RC_OUT = 202

        const val SPRAY_CONTAINER_EMPTY_ACTION = 501

        const val TAPANDGO_RUNNING = 301
        const val TAPANDGO_DONE = 302
        const val TAPANDGO_FAULT = 303
        const val TAPANDGO_STOPPED = 304
    }
}
