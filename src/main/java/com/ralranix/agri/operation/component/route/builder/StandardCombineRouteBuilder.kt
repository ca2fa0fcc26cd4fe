/*
 * Plans one combined flight route over several lands by running a separate standard route build
 * for each land and joining the results. setRouteProject must be called before build. build first
 * turns every land's obstacles into projected polygons around one origin. It then plans the lands
 * in order: each land takes off from the last waypoint of the land before it and uses that land's
 * transfer guide points, height and speed. Return-home waypoints are kept only for the final land,
 * and waypoints are renumbered as they are appended, with one section recorded per land.
 */
package com.ralranix.agri.operation.component.route.builder

import com.vividsolutions.jts.geom.Polygon
import com.ralranix.agri.operation.base.algorithm.AvoidPathAlgorithm
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.route.model.BreakPoint
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.StandardCombineRout
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.agri.operation.component.route.model.build.RouteProject
import com.ralranix.agri.operation.component.route.util.RouteUtil
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.LatLngAlt
import com.dorravia.support.geo.SimpleProjection
import kotlin.math.max

class StandardCombineRouteBuilder : AbstractRouteBuilder<StandardCombineRout>() {

    /**
     * Holds the lands, the shared option, per-field options and the UAV; it is set by
     * setRouteProject, and build throws without it.
     */
    private var project: RouteProject? = null
    private var roundPoints: List<LatLng>? = null
    private var refLines: List<IRefLine>? = null
    var breakPoint: BreakPoint? = null
    var hasStereo = false;

    private var algorithmAvoidance: AvoidPathAlgorithm =
        AvoidPathAlgorithm(RouteGeometryUtil.getGeometryFactory())
    private val mNoSprayZones = ArrayList<Polygon>()
    /**
     * Projected obstacle polygons from every land; they are rebuilt on each build and handed both
     * to the avoidance algorithm and to every per-land builder.
     */
    private var obstacles = ArrayList<Polygon>()

    override fun build(): StandardCombineRout {
        project ?: throw NullPointerException("no project")

        val lands = project!!.lands
        val sectionList = ArrayList<StandardRoute.Option.Section>()
        val uav = project!!.uav
        val collisions = ArrayList<Any>()

        // This must run before the projection check below, because it is what assigns projection.
        initAvoidPathAlgorithm()

        val projection = projection ?: throw NullPointerException("Projection is null")

        val combineRoute = StandardCombineRout()
        val takeOffPoint = LatLngAlt(
            uav.fcData.latitude, uav.fcData.longitude,
            uav.fcData.altitude
        )//起飞点

        // This is the take-off point handed to each per-land builder; after each land it moves to
        // that land's last waypoint.
        var builderFlyHome = LatLngAlt(
            uav.fcData.latitude, uav.fcData.longitude,
            uav.fcData.altitude
        )

        combineRoute.takeOffPoint = takeOffPoint

        // This starts at the first land and is updated only for lands that are actually planned,
        // so transfers are looked up from the previous planned land. An empty land list throws
        // here.
        var lastLand: ILand = lands.first()

        // 对每块地都要进行路线的规划
        lands.forEachIndexed { index, land ->
            val routeBuilder = StandardRouteBuilder()

            // The shared option is cloned so that per-land index, reverse and start changes do not
            // leak between lands.
            val oneOption = project!!.option.clone() as StandardRoute.Option
            // A land with no StandardRoute.Option under its guid is skipped entirely: it gets no
            // waypoints and no section, and it does not become lastLand.
            val field = project!!.fieldOptions[land.guid] as? StandardRoute.Option

            /**
             * 在进行航线规划之前，首先复制和配置option
             */
            if (field != null) {
                oneOption.startIndex = field.startIndex
                oneOption.endIndex = field.endIndex
                oneOption.reverse = field.reverse

                if (land == lands.last()) {
                    // This writes to the shared project option, not to the clone; that shared
                    // option is the one attached to the combined route after the loop.
                    project!!.option.goHome.homePoint.latitude = takeOffPoint.latitude
                    project!!.option.goHome.homePoint.longitude = takeOffPoint.longitude
                }

                if (land != lands.first()) {

                    val lastId = lastLand.id
                    val currentId = land.id

                    //初始化guidePoints
                    oneOption.start.guidePoints.clear()

                    //地块转移点
                    if (lastId != currentId) {
                        // Only the first transfer entry matching the previous land and the current
                        // land is used; if there is none, the start has no guide points.
                        val transferOption =
                            oneOption.fieldTransfer.options.filter {
                                it.fromFieldId == lastId
                                        && it.toFieldId == currentId
                            }.getOrNull(0)

                        if (transferOption != null) {
                            oneOption.start.guidePoints.addAll(transferOption.guidePoints)
                        }
                    }

                    // For every land after the first, the start leg flies at the field-transfer
                    // height and speed instead of the normal start values.
                    oneOption.start.height = oneOption.fieldTransfer.height
                    oneOption.start.speed = oneOption.fieldTransfer.speed
                    oneOption.start.terrainEnabled = oneOption.fieldTransfer.terrainEnabled
                }

                routeBuilder.projection = projection
                routeBuilder.setMultiObstacles(obstacles)
                routeBuilder.setLand(land)
                routeBuilder.option = oneOption
                routeBuilder.setTakeOffPoint(
                    builderFlyHome.latitude,
                    builderFlyHome.longitude,
                    builderFlyHome.altitude
                )

                val route = routeBuilder.build()
                val wayPointList = route.wayPoints

                //一架飞机多地块执行过程中，只在最后一个地块执行完后才会返航
                if (land != lands.last()) {
                    // Removal runs over a copy so that the real list can be changed without
                    // breaking the iteration. Every land except the last loses its GOHOME
                    // waypoints, so the aircraft goes on to the next land.
                    val cloneWayPointList = ArrayList<WayPoint>()
                    cloneWayPointList.addAll(wayPointList)
                    cloneWayPointList.forEach {
                        if (it.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)) {
                            wayPointList.remove(it)
                        }
                    }
                }

                //从二块地开始，每块地的第一个航段的高度规划和速度规划需要飞手自行选择
                if (land != lands.first()) {
                    wayPointList.forEach { wayPoint ->
                        if (wayPoint.isRefType(WayPoint.REF_TYPE_FLAG_START)) {

                            wayPoint.height = oneOption.fieldTransfer.height
                            wayPoint.speed = oneOption.fieldTransfer.speed
                            wayPoint.heightType =
                                routeBuilder.getHeightType(
                                    oneOption.terrain.mode,
                                    oneOption.fieldTransfer.terrainEnabled
                                )
                            if (wayPoint.isRefType(WayPoint.REF_TYPE_GUIDE))
                                // The START flag is replaced by WORK plus SHIFT, and the GUIDE bit
                                // is carried over when it was set.
                                wayPoint.ref_type =
                                    (WayPoint.REF_TYPE_FLAG_WORK) or (WayPoint.REF_TYPE_SHIFT) or (WayPoint.REF_TYPE_GUIDE)
                            else
                                wayPoint.ref_type =
                                    (WayPoint.REF_TYPE_FLAG_WORK) or (WayPoint.REF_TYPE_SHIFT)

                            if (wayPoint.isRefType(WayPoint.REF_TYPE_SHIFT))
                                wayPoint.param0 =
                                    (WayPoint.PARAM0_TYPE_SHIFT) or 0x10
                            else if (wayPoint.isRefType(WayPoint.REF_TYPE_AVOID))
                                wayPoint.param0 =
                                    (WayPoint.PARAM0_TYPE_AVOID) or 0x10
                            else if (wayPoint.isRefType(WayPoint.REF_TYPE_TASK) || wayPoint.isRefType(
                                    WayPoint.REF_TYPE_UNSPRAY
                                )
                            )
                                wayPoint.param0 = 0x10
                            else
                                wayPoint.param0 = 0x10
                        }
                    }
                }

                //下一块地的起点位置为上一块地的终点位置
                builderFlyHome = wayPointList.last().run {
                    // The latitude and longitude come from the land's last waypoint, but the
                    // altitude stays at the take-off altitude. An empty waypoint list throws here.
                    LatLngAlt(this.lat, this.lng, takeOffPoint.altitude)
                }

                wayPointList.forEach {
                    it.ref_land = land.id
                }

                // This is the first working task waypoint with a real ref_index; if there is none,
                // it falls back to 0.
                val startIndex =
                    wayPointList.indexOfFirst {
                        it.isRefType(WayPoint.REF_TYPE_FLAG_WORK)
                                && it.isRefType(WayPoint.REF_TYPE_TASK)
                                && it.ref_index != -1
                    }.coerceAtLeast(0)

                var endIndex = wayPointList.indexOfFirst {
                    it.isRefType(WayPoint.REF_TYPE_FLAG_GOHOME)
                }
                endIndex = if (endIndex == -1) 0 else max(endIndex - 1, 0)
                if (endIndex == 0) endIndex = wayPointList.size - 1

                // This is computed before buildCombineRoute appends, so it is an offset into the
                // combined list. For example, with 30 existing points and startIndex 2, it is 32;
                // with endIndex 17, pointCount is 16.
                val indexOfWayPoint = combineRoute.wayPoints.size + startIndex
                val pointCount = max(endIndex - startIndex + 1, 0)

                // This appends the land's waypoints and renumbers their index fields to continue
                // the combined numbering.
                buildCombineRoute(combineRoute, wayPointList)

                //设置每个地块生使用的参数
                val section = StandardRoute.Option.Section()
                section.landId = land.id
                section.start = routeBuilder.option!!.startIndex
                section.end = routeBuilder.option!!.endIndex
                section.isReverse = routeBuilder.option!!.reverse
                sectionList.add(section)

                //规划完成后，设置section信息
                val sectionRoute = Route.RouteSection()
                // The id is the land's position in the full lands list, so skipped lands leave
                // gaps.
                sectionRoute.id = index.toLong()
                sectionRoute.guid = combineRoute.guid
                sectionRoute.landId = land.id
                sectionRoute.landGuid = land.guid
                sectionRoute.indexOfWayPoint = indexOfWayPoint
                sectionRoute.wayPointCount = pointCount
                combineRoute.sections.add(sectionRoute)

                lastLand = land
            }
        }

        // The combined route carries the shared project option, which includes the home point set
        // for the last land, together with the per-land sections.
        val option = project!!.option as StandardRoute.Option
        combineRoute.option = option
        combineRoute.option.sections = sectionList

        val computeTime = RouteFlightComputer().compute(combineRoute)

        // Bit 1 marks a route that canFinish accepts for the computed time, and bit 2 marks
        // recorded collisions.
        var state = if (canFinish(computeTime)) 1 else 0

        if (collisions.size > 0) {
            state = state or 2
            combineRoute.summary["collisions"] = collisions
        }

        combineRoute.apply {
            summary["build_state"] = state
            summary["start_index"] = option.startIndex
            summary["end_index"] = option.endIndex

            val computeAreaSize = RouteUtil.computeAreaSize(combineRoute)
            summary["area_size"] = computeAreaSize
            summary["estimate_time"] = computeTime.toInt()//预计飞行时间
            // The dosage estimate is the computed area multiplied by the option's sprayDosage.
            summary["estimate_dosage"] = computeAreaSize * option.sprayDosage
            multiLand = true
        }

        return combineRoute
    }

    fun setRouteProject(project: RouteProject) {
        this.project = project
    }

    private fun buildCombineRoute(route: Route<*>, wayPointList: MutableList<WayPoint>) {
        // Numbering continues from the current size, so the waypoint objects themselves get new
        // index values as they are added.
        var index = route.wayPoints.size

        wayPointList.forEach {
            route.wayPoints.add(it.apply {
                this.index = index++
            })
        }
    }

    /**
     * The heading type is chosen once, when the builder is created, from the debug flag.
     */
    private val DEFAULT_HEAD_TYPE_FORWARD =
        if (AppConfig.DEBUG.ENABLED_HEAD_TYPE_X) WayPoint.HEAD_TYPE_GO_AND_TURN else WayPoint.HEAD_TYPE_FORWARD


    private fun initAvoidPathAlgorithm() {
        val land = project!!.getLand()
        // The projection origin is the first point of the first boundary of project.getLand(); an
        // empty boundary list or point list throws.
        val start = land.bounds[0].run { this.points[0] }
        projection = SimpleProjection(start.latitude, start.longitude)

        // The list is cleared so that repeated builds do not pile up obstacles from earlier runs.
        obstacles.clear()

        project!!.lands.forEach { land ->
            land.obstacles.forEach { obstacle ->
                if (obstacle.points.isEmpty()) return@forEach
                obstacles.add(RouteGeometryUtil.toPolygon(projection!!, obstacle.points))
            }
        }

        algorithmAvoidance.setObstacles(obstacles)
        // The safe offset comes from getLand() alone, even though obstacles are gathered from all
        // lands.
        algorithmAvoidance.setObstacleOffset(land.barrierSafeDistance)
    }

    fun getProject(): RouteProject {
        // This throws when setRouteProject has not been called.
        if (project == null) throw RuntimeException("project is null")
        return project as RouteProject
    }
}
