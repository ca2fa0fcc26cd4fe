/*
 * Joins the spiral routes of several lands into one route. Lands are built one after another, each
 * with a fresh SpiralRouteBuilder starting at the previous land's last waypoint, and their
 * waypoints are appended to a single list with running indexes. After the loop the whole route is
 * timed with RouteFlightComputer, and its summary and progress totals are filled. setRouteProject
 * must be called before build. With no usable land, the route comes back with no waypoints and a
 * time of 0.
 */
package com.ralranix.agri.operation.component.route.builder

import com.dorravia.support.geo.LatLngAlt
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.SpiralCombineRoute
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.ralranix.agri.operation.session.util.JsonUtils

/**
 * Spiral route over several lands: each land is built with [SpiralRouteBuilder] from where the
 * previous one ended, and only the last land flies home.
 */
class SpiralCombineRouteBuilder : AbstractRouteBuilder<SpiralCombineRoute>() {

    private var project: RouteProject? = null

    fun setRouteProject(project: RouteProject) {
        this.project = project
    }

    override fun build(): SpiralCombineRoute {
        val project = project ?: throw RuntimeException("project is null")
        val uav = project.uav
        // Lands without a field option are left out.
        val lands = project.lands.filter { project.fieldOptions[it.guid] != null }
        val takeOffPoint = LatLngAlt(uav.fcData.latitude, uav.fcData.longitude, uav.fcData.altitude)

        val route = SpiralCombineRoute()
        route.type = Route.TYPE_SPIRAL
        route.takeOffPoint = takeOffPoint.clone()
        route.wayPoints = ArrayList()

        var start: LatLngAlt = takeOffPoint
        lands.forEachIndexed { index, land ->
            val last = index == lands.size - 1
            val option = project.fieldOptions[land.guid]!!.clone() as SpiralRoute.Option
            if (last) {
                // The last land returns to where the aircraft is now.
                option.goHome.homePoint.latitude = takeOffPoint.latitude
                option.goHome.homePoint.longitude = takeOffPoint.longitude
            } else {
                option.goHomeEnabled = false
            }
            val builder = SpiralRouteBuilder()
            builder.params = params
            builder.setLand(land)
            builder.setOption(option)
            // Heights stay relative to the real take-off altitude.
            builder.setTakeOffPoint(start.latitude, start.longitude, takeOffPoint.altitude)
            val part = builder.build()

            if (index > 0) {
                // Only the first land has a start leg; later ones are transfers between lands.
                part.wayPoints.forEach { wp ->
                    if (wp.isRefType(WayPoint.REF_TYPE_FLAG_START)) {
                        wp.ref_type = WayPoint.REF_TYPE_FLAG_WORK or WayPoint.REF_TYPE_SHIFT
                    }
                }
            }
            // Indexes run across the whole route: if the first land gave 12 waypoints, the second
            // land's first waypoint gets index 12.
            part.wayPoints.forEach { wp ->
                wp.ref_land = land.id
                wp.index = route.wayPoints.size
                route.wayPoints.add(wp)
            }
            part.wayPoints.lastOrNull()?.let {
                // The next land starts at this land's last waypoint but keeps the take-off
                // altitude, for the same reason the builder is given it above.
                start = LatLngAlt(it.latitude, it.longitude, takeOffPoint.altitude)
            }
        }

        val option = project.option as SpiralRoute.Option
        route.option = option
        val time = RouteFlightComputer().compute(route)
        var cells = 0
        route.wayPoints.forEach {
            if (it.type == WayPoint.TYPE_SPIRAL) {
                cells++
            }
        }
        // This is 1 when canFinish finds the estimate over the battery limit, meaning the route
        // cannot be flown in one go. It is 0 otherwise, including when no limit is set.
        route.summary["build_state"] = if (canFinish(time)) 1 else 0
        route.summary["spiral_point_count"] = cells
        route.summary["spiral_point_indexes"] = JsonUtils.gson.toJson(option.spiralPointIndexes)
        // Area size is written as 0 both here and in the progress totals below.
        route.summary["area_size"] = 0.0
        route.summary["cloumns"] = RouteUtil.computeRouteLength(route)
        route.summary["estimate_time"] = time.toInt()
        // Dosage scales the project option's sprayDosage by the total time, so a sprayDosage of
        // 0.02 and 600 s give 12.
        route.summary["estimate_dosage"] = option.sprayDosage * time
        route.progressInfo?.totalCount = cells
        route.progressInfo?.setTotalAreaSize(0.0)
        route.multiLand = true
        return route
    }
}
