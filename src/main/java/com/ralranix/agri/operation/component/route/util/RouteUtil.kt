/*
 * Gives route helpers for an agricultural field app: debug logging, route length and sprayed area
 * up to a waypoint index, saving progress, and generating parallel reference lines across a land
 * together with their heading. Length and area read a route's waypoint list in order, up to a
 * clamped index. Area projects the waypoints onto a local plane and either buffers the sprayed
 * segments or sums circles. Reference-line generation shrinks and rotates the boundary and sweeps
 * lines spaced one spray width apart. It then rotates them back, splits them around obstacles and
 * no-spray regions, and reverses every second line so the passes alternate direction.
 */
package com.ralranix.agri.operation.component.route.util

import android.util.Log

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.LinearRing
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.geom.util.AffineTransformation
import com.vividsolutions.jts.operation.buffer.BufferOp
import com.vividsolutions.jts.operation.buffer.BufferParameters
import com.ralranix.agri.operation.base.algorithm.AvoidPathAlgorithm
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.interfaces.land.IRefPoint
import com.ralranix.agri.operation.base.util.RouteGeometryUtil
import com.ralranix.agri.operation.component.route.model.CustomRoute
import com.ralranix.agri.operation.component.route.model.Route
import com.ralranix.agri.operation.component.route.model.SpiralRoute
import com.ralranix.agri.operation.component.route.model.StandardRoute
import com.ralranix.agri.operation.component.route.model.VectorRoute
import com.ralranix.agri.operation.component.route.model.WayPoint
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.Point
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.geo.util.SphericalUtil
import com.dorravia.support.math.jts.JtsHelper
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Holds no fields, so every function depends only on its arguments and on the database or library
 * calls it makes.
 */
object RouteUtil {

    /**
     * Logs each section's toString under the DEBUG tag, in list order.
     */
    fun printRouteSection(route: Route<*>) {
        Log.d("DEBUG", "===== ROUTE SECTION =====")
        route.sections.forEach {
            Log.d("DEBUG", "SECTION: $it")
        }
    }

    /**
     * Logs the id, take-off point, options and every waypoint in index order, then the summary.
     */
    fun printRoute(route: Route<*>) {
        Log.d("DEBUG", "===== ROUTE ${route.id} =====")
        Log.d("DEBUG", "TAKEOFF: ${route.takeOffPoint}")
        Log.d("DEBUG", "OPTION: ${route.option}")
        Log.d("DEBUG", "OPTION.START: ${route.option.start}")
        Log.d("DEBUG", "OPTION.GOHOME: ${route.option.goHome}")
        Log.d("DEBUG", "WAYPOINTS:")
        for (index in 0 until route.wayPoints.size) {
            Log.d("DEBUG", "    ${route.wayPoints[index]}")
        }
        Log.d("DEBUG", "SUMMARY: ${route.summary}")
    }

    fun printRouteWayPoints(waypoints: List<WayPoint>) {
        for (w in waypoints) {
            Log.d("DEBUG", "    $w")
        }
    }

    /**
     * Scans the sections from last to first and returns the first one whose start index is at or
     * below currentPoint. When the sections are stored in ascending start order, this is the
     * section that contains the point. For example, with sections starting at 0, 5 and 12, a
     * currentPoint of 7 returns the section starting at 5. Returns null when there are no sections
     * or currentPoint is below every start index.
     */
    fun getRouteSectionByWayPointIndex(route: Route<*>, currentPoint: Int): Route.RouteSection? {
        for (index in route.sections.size - 1 downTo 0) {
            val section = route.sections[index]
            if (currentPoint >= section.indexOfWayPoint) {
                return section
            }
        }
        return null
    }


    /**
     * 计算航线指定索引的长度
     */
    fun computeRouteLength(route: Route<*>?, wayPointIndex: Int): Double {
        // A null route contributes no length.
        if (route == null) {
            return 0.0;
        }
        if (route.wayPoints.size == 0) {
            return 0.0;
        }
        var index = wayPointIndex
        // Clamps the index to the waypoint count, so an oversized index measures the whole route.
        // A zero or negative index leaves the loop empty and returns 0.
        if (index >= route.wayPoints.size) {
            index = route.wayPoints.size;
        }
        var length = 0.0;
        var pre: WayPoint? = null;
        // Sums the spherical distances between consecutive waypoints 0..index-1. With 4 waypoints
        // and index 3, only segments 0-1 and 1-2 are counted.
        for (i in 0 until index) {
            val next = route.wayPoints[i];
            // A segment ending at a waypoint flagged REF_TYPE_FLAG_START is left out, but that
            // point still becomes the start of the next segment.
            if (pre != null && next.ref_type != WayPoint.REF_TYPE_FLAG_START) {
                length += SphericalUtil.computeDistanceBetween(next, pre);
            }
            pre = next;
        }
        return length;
    }

    /**
     * 计算航线指定索引的长度，current 不参与计算
     */
    fun computeRouteLength(route: Route<*>?, wayPointIndex: Int, current: ILatLng): Double {
        if (route == null) {
            return 0.0;
        }
        if (route.wayPoints.size == 0) {
            return 0.0;
        }
        // Clamping and summation match the two-argument overload exactly, so both return the same
        // value for the same route and index.
        var index = wayPointIndex
        if (index >= route.wayPoints.size) {
            index = route.wayPoints.size;
        }
        var length = 0.0;
        var pre: WayPoint? = null;
        for (i in 0 until index) {
            val next = route.wayPoints[i];
            if (pre != null && next.ref_type != WayPoint.REF_TYPE_FLAG_START) {
                length += SphericalUtil.computeDistanceBetween(next, pre);
            }
            pre = next;
        }
        return length;
    }

    /**
     * 计算整个航线的长度
     */
    fun computeRouteLength(route: Route<*>?): Double {
        if (route == null) {
            return 0.0;
        }
        // Passing the waypoint count covers every segment of the route.
        return computeRouteLength(route, route.wayPoints.size);
    }

    /**
     * 计算整个航线的面积
     */
    fun computeAreaSize(route: Route<*>?): Double {
        if (route == null) {
            return 0.0;
        }
        if (route.wayPoints.size == 0) {
            return 0.0;
        }
        // A single waypoint has no segment, so the area is zero.
        if (route.wayPoints.size < 2) {
            return 0.0;
        }
        return computeAreaSize(route, route.wayPoints.size);
    }

    /**
     * 计算航点前index个航点航线的面积
     */
    fun computeAreaSize(route: Route<*>?, index: Int): Double {
        if (route == null) {
            return 0.0;
        }
        if (route.wayPoints.size == 0) {
            return 0.0;
        }
        if (route.wayPoints.size < 2) {
            return 0.0;
        }
        // The route subtype decides how the area is built: buffered strips for standard, vector
        // and custom routes, and summed circles for spiral routes.
        val fac = RouteGeometryUtil.getGeometryFactory()
        if (route is StandardRoute) {
            val sprayWidth = route.option.sprayWidth;
            // Returns before any geometry work when the spray width is zero, because a
            // zero-distance buffer has no area.
            if (sprayWidth == 0.0) {
                return 0.0;
            }
            val wayPoints = route.wayPoints;
            // Projects onto a plane centred on the first waypoint, so the area is in the
            // projection's planar units squared.
            val projection = SimpleProjection(wayPoints[0]);
            val lineList: MutableList<LineString> = ArrayList();
            var prePoint: IPoint? = null;
            var index_ = index
            if (index_ >= wayPoints.size) {
                index_ = wayPoints.size;
            }
            for (i in 0 until index_) {
                val wayPoint = wayPoints[i];
                val point = projection.GeoPoint2Point(wayPoint);
                // Only the segment ending at a waypoint with spray > 0 is sprayed. prePoint still
                // advances past non-spraying points, so the next sprayed segment starts there.
                if (prePoint != null && wayPoint.spray > 0) {
                    val line = fac.createLineString(
                        arrayOf(
                            Coordinate(
                                prePoint.x,
                                prePoint.y
                            ), Coordinate(point.x, point.y)
                        )
                    )
                    lineList.add(line);
                }
                prePoint = point;
            }
            // Collects the sprayed segments into one geometry so a single buffer merges
            // overlapping strips and shared area is counted once.
            val multiLineString = fac.createMultiLineString(lineList.toTypedArray());
            //以喷幅宽度的一半为半径对航线做buffer
            val bufferParameters = BufferParameters();
            // Square end caps extend each strip by half the width past its ends. For example, one
            // 100-unit segment with width 4 buffers to a 104 × 4 rectangle, giving an area of 416.
            bufferParameters.endCapStyle = BufferParameters.CAP_SQUARE;
            // Mitre joins with limit 5 keep corners sharp instead of rounded, unless a corner is
            // so acute that the mitre would exceed five times the buffer distance.
            bufferParameters.joinStyle = BufferParameters.JOIN_MITRE;
            bufferParameters.mitreLimit = 5.0;
            val geometry = BufferOp.bufferOp(
                multiLineString,
                sprayWidth / 2.0,
                bufferParameters
            );
            return geometry.area;
        } else if (route is SpiralRoute) {
            // Spiral areas are summed circle by circle with no union, so overlapping circles count
            // more than once.
            var areaSize = 0.0;
            val wayPoints = route.wayPoints;
            var index_ = index
            if (index_ >= wayPoints.size) {
                index_ = wayPoints.size;
            }
            for (i in 0 until index_) {
                val wayPoint = wayPoints[i];
                // Only waypoints with ref_index above -1 that also spray add a circle. For
                // example, param1 = 50 gives r = 5 and adds about 78.54.
                if (wayPoint.ref_index > -1) {
                    if (wayPoint.spray > 0) {
                        //param1 指代半径，单位分米
                        val r = wayPoint.param1 / 10.0;
                        areaSize += (Math.PI * r * r);
                    }
                }
            }
            return areaSize;
        } else if (route is VectorRoute) {
            // Uses the same strip-buffer method as the standard-route branch.
            val sprayWidth = route.option.sprayWidth;
            if (sprayWidth == 0.0) {
                return 0.0;
            }
            val wayPoints = route.wayPoints;
            val projection = SimpleProjection(wayPoints[0]);
            val lineList: MutableList<LineString> = ArrayList();
            var prePoint: IPoint? = null;
            var index_ = index
            if (index_ >= wayPoints.size) {
                index_ = wayPoints.size;
            }
            for (i in 0 until index_) {
                val wayPoint = wayPoints[i];
                val point = projection.GeoPoint2Point(wayPoint);
                if (prePoint != null && wayPoint.spray > 0) {
                    val line = fac.createLineString(
                        arrayOf(
                            Coordinate(
                                prePoint.x,
                                prePoint.y
                            ), Coordinate(point.x, point.y)
                        )
                    );
                    lineList.add(line);
                }
                prePoint = point;
            }
            val multiLineString = fac.createMultiLineString(lineList.toTypedArray());
            //以喷幅宽度的一半为半径对航线做buffer
            val bufferParameters = BufferParameters();
            bufferParameters.endCapStyle = BufferParameters.CAP_SQUARE;
            bufferParameters.joinStyle = BufferParameters.JOIN_MITRE;
            bufferParameters.mitreLimit = 5.0;
            val geometry = BufferOp.bufferOp(
                multiLineString,
                sprayWidth / 2.0,
                bufferParameters
            );
            return geometry.area;
        } else if (route is CustomRoute) {
            // Uses the same strip-buffer method as the standard-route branch.
            val sprayWidth = route.option.sprayWidth;
            if (sprayWidth == 0.0) {
                return 0.0;
            }
            val wayPoints = route.wayPoints;
            val projection = SimpleProjection(wayPoints[0]);
            val lineList: MutableList<LineString> = ArrayList();
            var prePoint: IPoint? = null;
            var index_ = index
            if (index_ >= wayPoints.size) {
                index_ = wayPoints.size;
            }
            for (i in 0 until index_) {
                val wayPoint = wayPoints[i];
                val point = projection.GeoPoint2Point(wayPoint);
                if (prePoint != null && wayPoint.spray > 0) {
                    val line = fac.createLineString(
                        arrayOf(
                            Coordinate(
                                prePoint.x,
                                prePoint.y
                            ), Coordinate(point.x, point.y)
                        )
                    );
                    lineList.add(line);
                }
                prePoint = point;
            }
            val multiLineString = fac.createMultiLineString(lineList.toTypedArray());
            //以喷幅宽度的一半为半径对航线做buffer
            val bufferParameters = BufferParameters();
            bufferParameters.endCapStyle = BufferParameters.CAP_SQUARE;
            bufferParameters.joinStyle = BufferParameters.JOIN_MITRE;
            bufferParameters.mitreLimit = 5.0;
            val geometry = BufferOp.bufferOp(
                multiLineString,
                sprayWidth / 2.0,
                bufferParameters
            );
            return geometry.area;
        }
        // Any other route subtype reports zero area.
        return 0.0;
    }

    /**
     * Writes the route's progress through the DAO on the caller's thread, using an entity freshly
     * built from the route.
     */
    fun saveChanged(route: Route<*>){
        PrivateDB.getDatabase().routeDao().updateProgress(RouteEntity.create(route))
    }

    fun getStandardRouteRefLine(land: ILand, angle: Double): List<LandBean.RefLineBean> {
        //region 1、数据类型转换
        val lp = land.bounds[0].points[0] as ILatLng
        val pj = SimpleProjection(lp)
        // Shrinks the boundary inward by the boundary safe distance. The cast requires the result
        // to remain a single polygon.
        val zonePolygon = RouteGeometryUtil.toPolygon(pj, land.bounds[0].points).buffer(-land.boundSafeDistance) as Polygon
        val obstaclesPolygons: MutableList<Polygon> = land.obstacles.map { RouteGeometryUtil.toPolygon(pj, it.points) }.toMutableList()
        // Each no-spray area is enlarged by the no-spray safe distance before use.
        val nosprayRegions = land.nospray.map {
            RouteGeometryUtil.toPolygon(pj, it.points).let { geometry ->
                GeometryUtil.buffer(geometry, land.unSpraySafeDistance)
            }
        }
        // Keeps only the ring outlines, so subtracting them from a line later splits it at each
        // crossing rather than removing whole areas.
        val nosprayRings: MutableList<Geometry> = nosprayRegions.map { it.boundary}.toMutableList()
        //endregion

        //region 2、创建算法实例
        val centroid = zonePolygon.centroid
        val f = RouteGeometryUtil.getGeometryFactory()
        // The algorithm receives the shrunk boundary, both safe distances and the raw obstacle
        // polygons before computeAcross is called on each sweep line.
        val avoidPathAlgorithm = AvoidPathAlgorithm(f)
        avoidPathAlgorithm.setBoundary(zonePolygon)
        avoidPathAlgorithm.setBoundarySafeDistance(land.boundSafeDistance)
        avoidPathAlgorithm.setObstacleOffset(land.barrierSafeDistance)
        avoidPathAlgorithm.setObstacles(obstaclesPolygons)
        //endregion

        //region 3、以形心为中心旋转场地，使其正北向
        val rotateTransformation = AffineTransformation()
        // JTS rotates counter-clockwise for positive angles. In the rotated frame every sweep line
        // is vertical (constant x), and after the inverse rotation the lines follow the requested
        // angle.
        val rotatedZonePolygon = rotateTransformation
            .rotate(
                Math.toRadians(angle),
                centroid.x,
                centroid.y
            ).transform(zonePolygon)
        if (rotatedZonePolygon.coordinates.isEmpty()) {
            throw RuntimeException("geometry can not be transformed ")
        }
        //endregion

        //region 4、求旋转后场地的外包范围
        var westestPoint = rotatedZonePolygon.coordinates[0].x
        var eastestPoint = rotatedZonePolygon.coordinates[0].x
        var southestPoint = rotatedZonePolygon.coordinates[0].y
        var northestPoint = rotatedZonePolygon.coordinates[0].y
        rotatedZonePolygon.coordinates.forEach {
            westestPoint = min(westestPoint, it.x)
            eastestPoint = max(eastestPoint, it.x)
            southestPoint = min(southestPoint, it.y)
            northestPoint = max(northestPoint, it.y)
        }
        val inverseTransformation = AffineTransformation()
        // Rotating by -angle about the same centroid undoes the forward rotation exactly.
        inverseTransformation.rotate(Math.toRadians(-angle), centroid.x, centroid.y)
        //endregion

        //region 5、以喷幅为间隔，迭代计算
        var currentSX: Double
        // Sweep lines are spaced one spray width apart.
        val deltaS = land.sprayWidth.toDouble()
        // Each sweep line extends ten box-heights beyond the south and north edges, so it crosses
        // the whole zone.
        val dSouthestPoint = abs(northestPoint - southestPoint)
        // Intersections are taken against a copy shrunk by 0.05 units, so the results stay just
        // inside the rotated boundary.
        val internalRotatedZonePolygon = rotatedZonePolygon.buffer(-1.0 / 20)
        // The first line sits one spacing east of the west edge, and lines continue while strictly
        // west of the east edge. For a box 20 wide with spacing 5, lines fall at +5, +10 and +15.
        currentSX = westestPoint + deltaS
        val refLineList: MutableList<LandBean.RefLineBean> = ArrayList()
        while (currentSX < eastestPoint) {
            val lineCX =
                internalRotatedZonePolygon.intersection(
                    JtsHelper.getGeometryFactory().createLineString(
                        arrayOf(
                            Coordinate(
                                currentSX,
                                southestPoint - 10*dSouthestPoint
                            ), Coordinate(currentSX, northestPoint + 10*dSouthestPoint)
                        )
                    )
                )
            // A sweep line that misses the zone produces no reference line, and the sweep still
            // advances.
            if (lineCX.coordinates.isEmpty()) {
                currentSX += deltaS
                continue
            }
            val axLine = inverseTransformation.transform(lineCX)
            // Keeps only the first and last intersection coordinates. If a concave zone cuts the
            // sweep line into several parts, the result is one line spanning the gaps.
            val linef = JtsHelper.getGeometryFactory().createLineString(
                arrayOf(
                    axLine.coordinates.first(),
                    axLine.coordinates.last()
                )
            )
            val zeroDegreeNotSpraySection = avoidPathAlgorithm.computeAcross(linef)
            // A very thin buffer around the straight line tests whether each returned piece lies
            // along it.
            val zeroDegreeNotSpraySectionExpandZone = GeometryUtil.buffer(linef, 0.00001)

            for (notSpraySection in zeroDegreeNotSpraySection) {
                // Reads coordinates in pairs (0,1), (2,3) and so on, and each pair becomes its own
                // reference line. An odd trailing coordinate is not used.
                for (index in 0..notSpraySection.coordinates.size - 2 step 2) {
                    val lineString = JtsHelper.getGeometryFactory().createLineString(
                        arrayOf(
                            notSpraySection.coordinates[index], notSpraySection.coordinates[index + 1]
                        )
                    )
                    val refLineBean = newRefLineBean()
                    // Pieces that leave the straight line are stored as type 2 points.
                    if (!zeroDegreeNotSpraySectionExpandZone.contains(lineString)) {
                        for (coord in lineString.coordinates) {
                            val lat = pj.Point2GeoPoint(
                                Point(
                                    coord.x, coord.y
                                )
                            )
                            LandBean.RefPointBean().apply {
                                this.lat = lat.latitude
                                this.lng = lat.longitude
                                this.type = 2
                                refLineBean.points.add(this)
                            }
                        }
                    } else {
                        // With no no-spray rings, every on-line piece is stored as type 1.
                        if (nosprayRings.isEmpty()){
                            for (coord in lineString.coordinates) {
                                val lat = pj.Point2GeoPoint(
                                    Point(
                                        coord.x, coord.y
                                    )
                                )
                                LandBean.RefPointBean().apply {
                                    this.lat = lat.latitude
                                    this.lng = lat.longitude
                                    this.type = 1
                                    refLineBean.points.add(this)
                                }
                            }
                        }else {

                            // Subtracting each ring in turn splits the cloned segment wherever it
                            // crosses a ring, leaving pieces that alternate between outside and
                            // inside.
                            var sprayLineString: Geometry = lineString.clone() as Geometry

                            // 遍历所有禁喷环，逐个进行差集操作
                            for (noFlyRing in nosprayRings) {
                                val difference = sprayLineString.difference(noFlyRing)

                                if (difference != null) {
                                    difference.numPoints
                                    // 如果差集结果不为空，更新任务线
                                    sprayLineString = difference
                                }
                            }

                            // 提取所有坐标点
                            val coordinates = sprayLineString.coordinates
                            // The first split piece is tested against every ring polygon to find
                            // out whether the alternation begins inside a no-spray region.
                            val firstCoord = coordinates[0]
                            val lastCoord = coordinates[1]
                            var isNfzNum = false
                            val RoutefactoryWC = JtsHelper.getGeometryFactory()
                            val RouteExtent = RoutefactoryWC.createLineString(
                                arrayOf(
                                    firstCoord, lastCoord
                                )
                            )
                            for (noFlyRing in nosprayRings) {
                                noFlyRing as LinearRing
                                isNfzNum = isNfzNum || inNoSprayRegion(noFlyRing,RouteExtent)
                            }

                            // 循环遍历并以两个坐标点为一组添加到列表中
                            for (idx in 0..sprayLineString.coordinates.size - 2 step 2) {
                                val BefRefPointBean_1 = LandBean.RefPointBean()
                                val BefRefPointBean_2 = LandBean.RefPointBean()
                                // 添加两个坐标点到列表中
                                val LatLonTemp = pj.Point2GeoPoint(
                                    Point(
                                        sprayLineString.coordinates[idx].x, sprayLineString.coordinates[idx].y
                                    )
                                )
                                val LatLonTemp2 = pj.Point2GeoPoint(
                                    Point(
                                        sprayLineString.coordinates[idx + 1].x, sprayLineString.coordinates[idx + 1].y
                                    )
                                )
                                BefRefPointBean_1.lng = LatLonTemp.longitude
                                BefRefPointBean_1.lat = LatLonTemp.latitude

                                BefRefPointBean_2.lng = LatLonTemp2.longitude
                                BefRefPointBean_2.lat = LatLonTemp2.latitude
                                if (isNfzNum) {
                                    BefRefPointBean_1.type = 4
                                    BefRefPointBean_2.type = 4
                                } else {
                                    BefRefPointBean_1.type = 1
                                    BefRefPointBean_2.type = 1
                                }

                                refLineBean.points.add(BefRefPointBean_1)
                                refLineBean.points.add(BefRefPointBean_2)
                                isNfzNum = !isNfzNum
                            }




                        }
                    }
                    // The bean is added even if no point was added to it.
                    refLineList.add(refLineBean)
                }
            }
            currentSX += deltaS
        }
        // Must run after all lines are collected, because it alternates direction by list
        // position.
        optionalRefLine(refLineList)
        //endregion
        return refLineList
    }

    /**
     * Every generated reference line starts with type 1. Only point types differ between pieces.
     */
    private fun newRefLineBean(): LandBean.RefLineBean {
        return LandBean.RefLineBean().also {
            it.type = 1
        }
    }

    private fun optionalRefLine(refLines: List<LandBean.RefLineBean>) {
        for (idx in 1..refLines.size - 1 step 2) {
            refLines[idx].points.reverse()
        }
    }

    /**
     * Containment is true only when the line lies inside the polygon built from the ring and does
     * not lie entirely on its outline.
     */
    private fun inNoSprayRegion(noSprayRing: LinearRing, line: LineString): Boolean {
        val polygon = JtsHelper.getGeometryFactory().createPolygon(noSprayRing)
        return polygon.contains(line)


    }
    /**
     * Estimates the heading in degrees from the land's reference lines, returning 0 when there are
     * none. One to three lines use the first line's endpoints. Longer lists return the first angle
     * shared exactly by three consecutive lines, starting triples at indices 0..size-4. Otherwise
     * they fall back to the first line's angle, which is set on the last loop pass. For example,
     * with 5 lines the triples start at indices 0 and 1.
     */
    fun getRefLineAngle(land: ILand): Float {
        val pj = SimpleProjection(
            LatLng(
                land.bounds[0].points[0].latitude,
                land.bounds[0].points[0].longitude
            )
        )
        val refLine = land.refLine
        if (refLine.isEmpty()) {
            return 0f
        }
        if (refLine.size == 1 || refLine.size == 2 || refLine.size == 3) {
            val point1 = toPoint(pj, refLine[0].points.first())
            val point2 = toPoint(pj, refLine[0].points.last())
            return calculateAngle(point1, point2)
        }
        var firstAngle = 0f
        for (index in 0 until refLine.size - 3) {
            val point1 = refLine[index]
            val point2 = refLine[index + 1]
            val point3 = refLine[index + 2]

            val firstPoint1 = toPoint(pj, point1.points.first())
            val lastPoint1 = toPoint(pj, point1.points.last())
            val angle1 = calculateAngle(firstPoint1, lastPoint1)

            val firstPoint2 = toPoint(pj, point2.points.first())
            val lastPoint2 = toPoint(pj, point2.points.last())
            val angle2 = calculateAngle(firstPoint2, lastPoint2)

            val firstPoint3 = toPoint(pj, point3.points.first())
            val lastPoint3 = toPoint(pj, point3.points.last())
            val angle3 = calculateAngle(firstPoint3, lastPoint3)

            // Float equality is exact, so nearly parallel lines do not count as a match.
            if (angle1 == angle2 && angle2 == angle3) {
                return angle1
            }
            if (index == refLine.size - 4) {
                firstAngle = calculateAngle(
                    toPoint(pj,refLine[0].points.first()),
                    toPoint(pj,refLine[0].points.last())
                )
            }
        }
        return firstAngle
    }

    /**
     * Using absolute differences confines the result to 0 to 90 degrees from the y axis and loses
     * direction. For example, dx = 3 and dy = 4 give asin(0.6), about 36.87 degrees. Identical
     * points divide 0 by 0 and give NaN.
     */
    private fun calculateAngle(point1: IPoint, point2: IPoint): Float {

        val dx = abs(point2.x - point1.x)
        val dy = abs(point2.y - point1.y)
        val angle = asin(dx / sqrt(dx.pow(2) + dy.pow(2)))
        return Math.toDegrees(angle).toFloat()

    }

    /**
     * Projects a reference point into the planar frame of the given projection, so angles are
     * measured in the same frame for every line.
     */
    private fun toPoint(pj: SimpleProjection, point: IRefPoint): IPoint {
        return pj.GeoPoint2Point(point)
    }
}
