/*
 * Builds spray routes over a field. It shrinks the boundary held by pathRoute by its safety
 * distance, then offsets the direction line in steps of the spray width and clips each copy to
 * that shrunk boundary. Every second line is reversed so the route goes back and forth. Each line
 * then runs through AvoidObstaclePathBuilder, and segments tagged 1 are split against the buffered
 * no-spray zones. Finally every coordinate is projected to latitude and longitude as
 * SurveyLand.RefLine objects. The bound, safety distance and direction line must be set on
 * pathRoute before calling asyncGenerate, which works on the disk IO executor and reports on the
 * main executor, or syncGenerate, which works and reports on the caller's thread.
 */
package com.ralranix.agri.mapping.path

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.geom.GeometryFactory
import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.MultiLineString
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.operation.buffer.BufferParameters
import com.vividsolutions.jts.operation.buffer.OffsetCurveBuilder
import com.vividsolutions.jts.operation.overlay.OverlayOp
import com.ralranix.agri.algorithm.path.AvoidObstaclePathBuilder
import com.ralranix.agri.algorithm.path.GeometryUtil
import com.ralranix.agri.algorithm.path.LogListener
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.mapping.mapping.PathUtils
import com.ralranix.agri.mapping.model.RefPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.server.ServerRegistry
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.math.jts.JtsHelper

import java.util.concurrent.Executor
import kotlin.math.abs

/**
 * 航线生成器
 */
class PathBuilder(
    private val pathRoute:IPathRoute
) {
    companion object{
        /**
         * Fine-tuning distance in the same units as the projected coordinates. It is added back
         * when shrinking the boundary, and it is added to every reference line offset so that no
         * line lies exactly on an edge.
         */
        private const val ADJUST_SAFE_DISTANCE =  0.05 //额外减少边界安全距离
        /**
         * Lives in the companion object, so it is shared by every PathBuilder instance; it gates
         * printLog and the per-line dump in obstacleAvoidance.
         */
        var DEBUG = true //调试模式，log打印为调试模式
    }
    /**
     * All geometries created here come from this one factory, so they share its precision model.
     */
    private val geometryFactory: GeometryFactory = JtsHelper.getGeometryFactory()
    /**
     * Executors are looked up from ServerRegistry once, at construction; asyncGenerate runs the
     * whole computation on ioExecutor.
     */
    private val ioExecutor: Executor = ServerRegistry.getInstance().appExecutors.diskIO()
    /**
     * Every progress update goes through mainExecutor, even during syncGenerate, so those updates
     * arrive asynchronously there.
     */
    internal val mainExecutor: Executor = ServerRegistry.getInstance().appExecutors.mainThread()
   //回调接口
    var callBack: OnRouteGenerationCallback?=null

    /**
     * Every call to this interface goes through callBack?., so leaving callBack null silently
     * drops all results, errors and progress.
     */
    interface OnRouteGenerationCallback {
        /**
         * 生成航线成功
         *
         * @param refLines
         */
        fun onGenerateRouteSuccess(refLines: List<SurveyLand.RefLine>)

        /**
         * 生成航线失败
         *
         * @param e 错误
         */
        fun onGenerateRouteFail(e: Exception)

        /**
         * 更新航线生成进度
         * @param progress 进度
         */
        fun onProgressUpdate( progress: Int)
        /**
         * 喷幅修正
         *
         * @param sprayWidth 修正之后的喷幅
         */
        fun onSprayWidthAdjust(sprayWidth:Double)
    }

    /**
     * Delegates straight to pathRoute. The bound, safety distance and direction line are read only
     * when a generate method runs, so they must be set first.
     */
    fun setBound(bound: List<ILatLng>){
        pathRoute.setBound(bound)
    }

    fun setBoundSafeDistance(boundSafeDistance: Double) {
        pathRoute.boundSafeDistance = boundSafeDistance
    }

    fun setDirectLine(directLine: List<ILatLng>) {
        pathRoute.setDirectLine(directLine)
    }

    /**
     * The order of steps matters. Reference lines are alternated before obstacle avoidance, so the
     * builder's output keeps the back-and-forth direction. The no-spray step relies on the
     * userData tags on the segments the builder returns. The println calls here are not gated by
     * DEBUG.
     */
    internal fun computePath():List<List<LineString>>{
        val result = ArrayList<List<LineString>>()
        val referenceLineList = computeReferenceLinesNew()
        println("TAG refLine number:${referenceLineList.size}")
        // Lines at odd indices are reversed, giving the boustrophedon order before the detours are
        // computed.
        val reserveReferenceLine = reserveReferenceLine(referenceLineList)
        println("TAG reverse refLine number:${reserveReferenceLine.size}")
        // Posted rather than called directly, so the 70% update can arrive after later work has
        // already finished on this thread.
        mainExecutor.execute {
            callBack?.onProgressUpdate(70)
        }
        //生成避障航线
        val obstacleAvoidanceLines = obstacleAvoidance(reserveReferenceLine)
        // Returns one list of typed segments per route line; its size can be smaller than the
        // reference line count because obstacleAvoidance drops empty results.
        val noSprayAvoidance = noSprayAvoidance(obstacleAvoidanceLines)
        println("TAG result refLine number:${noSprayAvoidance.size}")
        return noSprayAvoidance
    }

    //避开非喷洒区
    private fun noSprayAvoidance(referenceLines: List<List<LineString>>): List<List<LineString>> {
        // Each no-spray polygon is buffered by noSpraySafeDistance, and the buffers are folded
        // into one geometry by successive UNION overlays. With no zones, the fold stays null and
        // the routes are returned as a shallow copy.
        val allNoSpray = pathRoute.noSpray;
        var noSprayGeometry: Geometry? = null;
        allNoSpray.forEach {
        val noSprayBufferGeometry =
            GeometryUtil.buffer(it, pathRoute.noSpraySafeDistance) as Polygon
            if (noSprayGeometry == null) {
                noSprayGeometry = noSprayBufferGeometry;
            } else {
                noSprayGeometry = OverlayOp.overlayOp(noSprayGeometry, noSprayBufferGeometry, OverlayOp.UNION);
            }
        }
        printLog("非喷洒区安全区域=${noSprayGeometry?.toText()}")
        val result = ArrayList<List<LineString>>()
        if (noSprayGeometry == null) {
            result.addAll(referenceLines)
            return result
        }
        // Builds a new segment list per route. Segments keep their travel order, and split
        // segments are replaced in place by their pieces, so the route stays continuous.
        referenceLines.forEach {
            val r = ArrayList<LineString>()
            // Segments that are empty or have fewer than two coordinates are dropped from the
            // output entirely, not passed through.
            it.forEach lineSegment@{ segment ->
                if (segment.isEmpty || segment.coordinates.size < 2) {
                    return@lineSegment
                }

                val lineType = segment.userData
                // Taken together, this condition lets only the Int value 1 go on to be split; any
                // other tag, or no tag at all, keeps the segment unchanged.
                if (lineType == null || lineType !is Int || lineType == 2 || lineType != 1) {
                    //只处理类型为1的航段
                    r.add(segment)
                    return@lineSegment
                }
                val geometry_intersection: Geometry
                val geometry_difference: Geometry

                // There are three outcomes. A segment that does not touch the zones is kept as is.
                // One wholly inside is kept whole with tag 4. One partly inside is cut into inside
                // pieces, tagged 4, and outside pieces, tagged 1.
                if (noSprayGeometry!!.intersects(segment)) {
                    val noSprayArea = noSprayGeometry!!.contains(segment)
                    if (noSprayArea) {
                        segment.userData = 4 //已知线段是非喷洒区
                        r.add(segment)
                    }else {
                        // intersection gives the parts inside the zones and difference gives the
                        // parts outside. Each can come back as one LineString or as a
                        // MultiLineString, and that choice picks the branch below.
                        geometry_intersection = segment.intersection(noSprayGeometry)
                        geometry_difference = segment.difference(noSprayGeometry)
                        if (geometry_intersection is LineString &&
                            geometry_difference is LineString
                        ) {
                            printLog("避开非喷洒区方式1 航段=${segment.toText()}")
                            geometry_difference.userData = 1
                            geometry_intersection.userData = 4
                            //喷洒区 > 非喷洒区
                            val start = segment.startPoint
                            // If the segment's start lies in the zone, the inside piece is emitted
                            // first; otherwise the outside piece is. Pieces alternate, so this
                            // keeps them in travel order.
                            val point = geometryFactory.createPoint(Coordinate(start.x, start.y))
                            val contains = noSprayGeometry!!.contains(point)
                            if (contains) {
                                r.add(geometry_intersection)
                                r.add(geometry_difference)
                            } else {
                                //喷洒区 < 非喷洒区
                                r.add(geometry_difference)
                                r.add(geometry_intersection)
                            }
                        } else if (geometry_intersection is MultiLineString && geometry_difference is LineString) {
                            printLog("避开非喷洒区方式2 航段=${segment.toText()}")
                            // This interleaves inside, outside, inside. Example: with 2 inside
                            // pieces, num is 3; i=0 adds inside piece 0, i=1 adds the outside
                            // piece, and i=2 adds inside piece 1.
                            val num = geometry_intersection.numGeometries + 1
                            for (i in 0 until num) {
                                if (i == 1) {
                                    val g = geometry_difference
                                    g.userData = 1
                                    r.add(g)
                                    continue
                                }
                                val lineString =
                                    geometry_intersection.getGeometryN(if (i > 1) i - 1 else i) as LineString
                                lineString.userData = 4
                                r.add(lineString)
                            }
                        } else if (geometry_intersection is MultiLineString && geometry_difference is MultiLineString) {
                            printLog("避开非喷洒区方式3 航段=${segment.toText()}")
                            val count1 = geometry_intersection.numGeometries
                            val count2 = geometry_difference.numGeometries
                            // The longer of the two piece counts drives the loop, and the i <
                            // count checks skip the shorter list once it runs out. Pieces
                            // alternate, starting from whichever kind holds the start point.
                            val maxCount = if (count1 > count2) count1 else count2
                            val start = segment.startPoint
                            val point = geometryFactory.createPoint(Coordinate(start.x, start.y))
                            val contains = noSprayGeometry!!.contains(point)
                            if (contains) {
                                //喷洒区 > 非喷洒区
                                for (i in 0 until maxCount) {
                                    if (i < count1) {
                                        val g = geometry_intersection.getGeometryN(i) as LineString
                                        g.userData = 4
                                        r.add(g)
                                    }
                                    if (i < count2) {
                                        val g = geometry_difference.getGeometryN(i) as LineString
                                        g.userData = 1
                                        r.add(g)
                                    }
                                }
                            } else {
                                //喷洒区 < 非喷洒区
                                for (i in 0 until maxCount) {
                                    if (i < count2) {
                                        val g = geometry_difference.getGeometryN(i) as LineString
                                        g.userData = 1
                                        r.add(g)
                                    }
                                    if (i < count1) {
                                        val g = geometry_intersection.getGeometryN(i) as LineString
                                        g.userData = 4
                                        r.add(g)
                                    }
                                }
                            }
                        } else if (geometry_intersection is LineString && geometry_difference is MultiLineString) {
                            printLog("避开非喷洒区方式4 航段=${segment.toText()}")
                            // This mirrors the earlier branch with the roles swapped. Example:
                            // with 2 outside pieces, the output is outside piece 0, the inside
                            // piece, then outside piece 1, tagged 1, 4 and 1.
                            val num = geometry_difference.numGeometries + 1
                            for (i in 0 until num) {
                                if (i == 1) {
                                    val g = geometry_intersection
                                    g.userData = 4
                                    r.add(g)
                                    continue
                                }
                                val lineString =
                                    geometry_difference.getGeometryN(if (i > 1) i - 1 else i) as LineString
                                lineString.userData = 1
                                r.add(lineString)
                            }
                        } else {
                            // Any other pairing, such as a point or mixed collection, ends the
                            // whole generation; the generate methods catch it and report it
                            // through onGenerateRouteFail.
                            throw RuntimeException("can not handle the data")
                        }
                    }

                } else {
                    r.add(segment)
                }
            }
            result.add(r);
        }
        return result;
    }

    /**
     * Returns the clipped reference lines ordered across the field, from the farthest line on the
     * negative-offset side to the farthest on the positive side.
     */
    private fun computeReferenceLinesNew():List<LineString>{
        mainExecutor.execute {
            callBack?.onProgressUpdate(10)
        }
        val lineList = ArrayList<LineString>()
        val lineStringBuilder = OffsetCurveBuilder(geometryFactory.precisionModel, BufferParameters())
        // The direction line is first passed through PathUtils.lineExtend. Every offset copy below
        // is built from this extended line, so its clipped pieces can span the boundary.
        var  directLine = PathUtils.lineExtend(pathRoute.directLine,3,30000.0)
        val boundarySafe = getSafeBound()
        val sprayWidth = pathRoute.sprayWidth
        val safeDistance = pathRoute.boundSafeDistance

        //如果 directLine向里偏移，则相交，如果向外偏移，则不相交，为 directLine  取相交的
        var double = -safeDistance - ADJUST_SAFE_DISTANCE - 0.01
        var tmpLineString = geometryFactory.createLineString(lineStringBuilder.getOffsetCurve(directLine.coordinates,double))
        if(boundarySafe.intersects(tmpLineString )){
            directLine = tmpLineString
        }else{
            double = safeDistance + ADJUST_SAFE_DISTANCE + 0.01
            tmpLineString = geometryFactory.createLineString(lineStringBuilder.getOffsetCurve(directLine.coordinates,double))
            if(boundarySafe.intersects(tmpLineString)){
                directLine = tmpLineString
            }
        }
        println("TAG directLine:${directLine.toText()}")
        println("TAG boundary:${boundarySafe.toText()}")

        // tryCount counts misses across the whole loop and is not reset by a hit. Starting at 2,
        // the first and second misses let the loop continue, and the third miss drops it below 0
        // and stops the loop.
        var tryCount = 2
        val forwardLineList = ArrayList<LineString>()
        var endWhileLoop = false  //为了跳出while循环
        var idx = 0;
        do{
            // Example: with sprayWidth 4, the copies are offset by -0.05, -4.05, -8.05 and so on;
            // the side is fixed by the sign, while magnitude grows by one spray width per step.
            val lineString = geometryFactory.createLineString(lineStringBuilder.getOffsetCurve(directLine.coordinates, -sprayWidth * idx - ADJUST_SAFE_DISTANCE))
            idx += 1;
            //只要与边界安全区域相交可不停止迭代
            if (boundarySafe.intersects(lineString)) {
                // Only the part inside the safe boundary is kept. Any result that is neither a
                // LineString nor a MultiLineString, such as a single touch point, adds nothing,
                // but it still counts as a hit.
                val intersectionSafeBoundLineString: Geometry = boundarySafe.intersection(lineString)
                if (intersectionSafeBoundLineString is LineString) {
                    forwardLineList.add(intersectionSafeBoundLineString)
                } else if (intersectionSafeBoundLineString is MultiLineString) {
                    // When a line crosses the boundary in several pieces, their coordinates are
                    // joined into one LineString, so the gaps between pieces become straight
                    // links.
                    val coord = intersectionSafeBoundLineString.coordinates
                    forwardLineList.add(geometryFactory.createLineString(coord))
                }
                endWhileLoop = true
            } else {
                //如果不相交，累计超过尝试次数后跳出该循环
                if (--tryCount < 0) {
                    endWhileLoop = false
                } else {
                    endWhileLoop = true
                }
            }
        }while (endWhileLoop)
        mainExecutor.execute {
            callBack?.onProgressUpdate(30)
        }
        val reversedForwardLineList = ArrayList<LineString>()
        tryCount = 2
        // When the first loop already produced a line near offset 0, index 0 is skipped here.
        // Example: with sprayWidth 4, this side then starts at +4.05, then +8.05.
        idx = if(forwardLineList.size > 0){ 1}else{ 0}
        do {
            val lineString = geometryFactory.createLineString(
                lineStringBuilder.getOffsetCurve(
                    directLine.coordinates,
                    sprayWidth * idx.toDouble() + ADJUST_SAFE_DISTANCE
                )
            )
            idx += 1;
            //只要与边界安全区域相交可不停止迭代
            if (boundarySafe.intersects(lineString)) {
                val intersectionSafeBoundLineString: Geometry =
                    boundarySafe.intersection(lineString)
                if (intersectionSafeBoundLineString is LineString) {
                    reversedForwardLineList.add(intersectionSafeBoundLineString)
                } else if (intersectionSafeBoundLineString is MultiLineString) {
                    val coordinates = intersectionSafeBoundLineString.coordinates
                    reversedForwardLineList.add(geometryFactory.createLineString(coordinates))
                }
                endWhileLoop = true
            } else {
                //如果不相交，累计超过尝试次数后跳出该循环
                if (--tryCount < 0) {
                    endWhileLoop = false
                } else {
                    endWhileLoop = true
                }
            }
        }while (endWhileLoop)
        // The negative side was collected moving outward. Reversing it before appending the
        // positive side puts all lines in spatial order, which reserveReferenceLine depends on to
        // alternate directions correctly.
        forwardLineList.reverse();
        lineList.addAll(forwardLineList)
        lineList.addAll(reversedForwardLineList)
        return  lineList
    }

    private fun computeReferenceLines(): List<LineString> {
        val lineList = ArrayList<LineString>()
        mainExecutor.execute {
            callBack?.onProgressUpdate(10)
        }
        //构建安全边界
        val safeBoundGeometry = getSafeBound();
        printLog("safe bound=${safeBoundGeometry.toText()}");
        //求生命线到Bound上距离最大的点 A
        val theFarthestPointA = getTheFarthestPoint(safeBoundGeometry, pathRoute.directLine);
        val theFarthestPointPointA = geometryFactory.createPoint(theFarthestPointA);
        printLog("theFarthestPointA=${theFarthestPointPointA}");
        //判断点 A 在生命线哪侧
        val side = lineSide(theFarthestPointA, pathRoute.directLine);
        //判断点 A到生命线的距离
        val distanceA = pathRoute.directLine.distance(theFarthestPointPointA);
        //生成一条偏移直线，偏移距离为直线到A的距离
        val lineString =
            lineStringOffset(pathRoute.directLine, distanceA, side)
        printLog("pathRoute.directLine=${pathRoute.directLine}")
        printLog("lineString=${lineString}");

        //延长直线
        val extendLine = PathUtils.lineExtend(lineString, 3, 30000.0)

        //求新直线，到Bound上距离最大的点 B
        val theFarthestPointB = getTheFarthestPoint(safeBoundGeometry, extendLine)
        val theFarthestPointPointB = geometryFactory.createPoint(theFarthestPointB)
        printLog("theFarthestPointB=${theFarthestPointPointB}")
        //判断点 B 在 extendLine哪侧
        val side2 = lineSide(theFarthestPointB, extendLine)
        //获取直线 extendLine和点 B  的距离
        val distanceB = extendLine.distance(theFarthestPointPointB)
        //生成一条距离直线 extendLine 偏移0.05米的直线
        val reserveDistance = 0.05;
        val baseLine = lineStringOffset(extendLine, reserveDistance, side2)
        //平分AB两点的距离,然后以依次以baseLine为基础线生成航线
        var spraySpan = (distanceB - reserveDistance);
        var sprayWidth = pathRoute.sprayWidth
        var realDis = spraySpan / sprayWidth;
        var maxNum = Math.floor(realDis).toInt()
        var needAdjust = false
        if (pathRoute.isSprayWidthSelfAdjust) {
            //修正喷幅到合适的值
            mainExecutor.execute {
                callBack?.onProgressUpdate(20)
            }
            //方式1:加大喷幅
            val rounded = FloatFormat.f2(spraySpan / (maxNum )).toDouble();
            var sprayWidthOffset = abs(rounded - sprayWidth) / sprayWidth;
            printLog("开启喷幅修正 加大喷幅，实际偏差=${sprayWidthOffset}");
            if (sprayWidthOffset < 0.1 && rounded < 6) {
                sprayWidth = rounded; //微调
                needAdjust = true;
                mainExecutor.execute {
                    callBack?.onSprayWidthAdjust(sprayWidth)
                }
            } else {
                val reduceNum = maxNum + 1
                //方式2:减小喷幅
                val rounded1 = FloatFormat.f2(spraySpan / (reduceNum )).toDouble();
                sprayWidthOffset = abs(rounded1 - sprayWidth) / sprayWidth;
                printLog("开启喷幅修正 减小喷幅，实际偏差=${sprayWidthOffset}");
                if (sprayWidthOffset < 0.1 && rounded1 > 2) {
                    sprayWidth = rounded1; //微调
                    needAdjust = true;
                    mainExecutor.execute {
                        callBack?.onSprayWidthAdjust(sprayWidth)
                    }
                    maxNum = reduceNum
                }
            }
            printLog("航线区间=${spraySpan}")
            printLog("实际喷幅=${sprayWidth}")
            printLog("航段=${maxNum}")
        }

        printLog(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>start generate reference line<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<")
        mainExecutor.execute {
            callBack?.onProgressUpdate(30)
        }
        for (i in 0..maxNum) {
            //原始的喷幅距离
            var spraySpace: Double = i * sprayWidth;
            if (pathRoute.isSprayWidthSelfAdjust && needAdjust && maxNum == i) {
                spraySpace = spraySpan - ADJUST_SAFE_DISTANCE; //实际的喷洒偏移 - 修正距离
            }
            printLog("实际喷幅=${spraySpace}")
            val ls = lineStringOffset(baseLine, spraySpace, side2);
            val intersection = trimLine(safeBoundGeometry, ls);
            if (intersection != null) {
                val startPoint = intersection.startPoint;
                val endPoint = intersection.endPoint;
                if (startPoint != null && endPoint != null && startPoint.distance(endPoint) > 0.5) {
                    //忽略起终点距离不大于0.5米的航线
                    lineList.add(intersection);
                } else {
                    printLog("航线小于1米");
                }
                printLog("${intersection.toText()}");
            } else {
                printLog("生成航线为空");
            }
        }
        return  lineList
    }

    /**
     * 获取安全边界
     * @return 多边形
     */

    private fun getSafeBound(): Geometry {
        // The boundary is buffered inward by the safety distance less ADJUST_SAFE_DISTANCE.
        // Example: with boundSafeDistance 0.5, the buffer distance is -0.45.
        return GeometryUtil.buffer(pathRoute.bound, -pathRoute.boundSafeDistance + ADJUST_SAFE_DISTANCE)
    }

    /**
     * 获取安全边界点
     */
    fun getSafeBoundPoint(): List<ILatLng> {
        // Returns every vertex of the shrunk boundary in getCoordinates order, converted through
        // pathRoute.projection. This includes each ring's repeated closing point and the vertices
        // of any holes.
        val coordinates = getSafeBound().coordinates
        val projection = pathRoute.projection
        val result = ArrayList<ILatLng>()
        coordinates.forEach {
            result.add(projection.Point2GeoPoint(it.x, it.y))
        }
        return result;
    }

    /**
     * 奇数条反向
     *
     * @param lineStringList
     */
    private fun reserveReferenceLine(lineStringList: List<LineString>): List<LineString> {
        val reserveList = ArrayList<LineString>()
        for (i in 0 until lineStringList.size) {
            val lineString = lineStringList[i]
            if (i % 2 == 1) {
                //逆向
                val geometry = lineString.reverse()
                reserveList.add(geometry as LineString)
            } else {
                reserveList.add(lineString)
            }
        }
        return reserveList
    }

    /**
     * 根据直线和安全边界计算避障航线
     *
     * @param referenceLines 参考航线
     */
    private fun obstacleAvoidance(referenceLines: List<LineString>): List<List<LineString>> {
        val listLs = ArrayList<List<LineString>>()
        // One builder is configured once with the boundary, the obstacles and both offsets, then
        // reused for every reference line.
        val builder = AvoidObstaclePathBuilder()
            .setObstacleOffset(pathRoute.obstacleSafeDistance)
            .setBoundaryOffset(pathRoute.boundSafeDistance)
            .setBoundary(pathRoute.bound)
            .setObstacles(pathRoute.obstacle)
            .setLogListener(object : LogListener {
                override fun onLog(tag: String, msg: String) {
                    printLog( "${tag}=${msg}");
                }
            })
        referenceLines.forEach {
            val lss = builder.compute(it)
            // A line whose computation returns nothing is omitted, so later indices shift down and
            // the output no longer lines up with the input one to one.
            if (lss.isNotEmpty()) {
                listLs.add(lss)
            }
            // The debug dump joins the coordinates of all returned segments into one LineString,
            // only so the whole detour can be logged as a single WKT string.
            if (DEBUG) {
                val cds = ArrayList<Coordinate>()
                lss.forEach { s ->
                    val cur = s.coordinates
                    cds.addAll(cur.copyOf())
                }
                val toTypedArray = cds.toTypedArray()
                val lineString = geometryFactory.createLineString(toTypedArray)
                printLog( lineString.toText());
            }
        }
        return listLs
    }


    /**
     * 获取多边形顶点中,距离线段最远的点
     *
     * @param bound      安全边界
     * @param lineString 线段
     * @return 坐标点
     */
    private fun getTheFarthestPoint(bound: Geometry, lineString: LineString): Coordinate {
        // Scans every vertex of the geometry and keeps the first one at the greatest distance from
        // the line. If no vertex has a distance above 0, it returns a default Coordinate().
        val coords = bound.coordinates
        var resultCoordinate = Coordinate()
        var maxDistance = 0.0

        for (coord in coords) {
            val point = geometryFactory.createPoint(coord)
            val distance = lineString.distance(point)
            if(maxDistance < distance){
                maxDistance = distance
                resultCoordinate =coord
            }
        }
        return resultCoordinate
    }

    /**
     * 判断点在直线那个一侧
     *
     * <br></br>X轴是经度：lng
     * <br></br>Y轴是纬度：lat
     * <br></br>右边：true 左边：false
     *
     * @param C          点
     * @param lineString 直线
     * @return true 或 false
     */
    private fun lineSide(C:Coordinate, lineString: LineString):Boolean {
        // Only the start and end points are used, so the test treats the line as the straight line
        // through them. Differences under 0.001 count as parallel to an axis.
        val a = lineString.startPoint
        val b = lineString.endPoint
        // For a near-vertical line, true means C lies at larger x. For a near-horizontal line, the
        // next branch returns true when C lies at larger y.
        if (isEqualF3(a.x , b.x)) {
            //与Y平行
            if (C.x > a.x) {
                return true
            }
        } else if (isEqualF3(a.y , b.y)) {
            //与X平行
            if (C.y > a.y) {
                return true
            }
        } else {
            //斜率
            val k = (a.y - b.y) / (a.x - b.x)
            // 常数项
            val d = a.y - a.x * k
            // This finds the x where the line reaches C's y and compares C.x with it. Example: for
            // a=(0,0) and b=(2,2), k=1 and d=0; for C=(3,1), x is 1, so the result is true.
            val x = (C.y - d) / k
            if (C.x > x) {
                return true
            }
        }
        return false
    }

    /**
     * 生成偏移xm的 LineString
     *
     * @param referenceLine   原始直线
     * @param offset          偏移距离
     * @param rightOrLiftSide true右 false左
     * @return LineString
     */
    private fun lineStringOffset(
        referenceLine:LineString, offset:Double, rightOrLiftSide:Boolean): LineString {
        // A zero offset returns the same LineString instance, not a copy.
        if (offset == 0.0) {
            return referenceLine;
        }

        val parameters =  BufferParameters();
        val lineStringBuilder = OffsetCurveBuilder( geometryFactory.precisionModel, parameters);

        val a = referenceLine.startPoint
        val b = referenceLine.endPoint
        // The sign of the offset depends on which way the line runs between its end points, so
        // that a given side flag picks the same geometric side whichever end comes first.
        val coordinates =  if (!isEqualF3(a.y , b.y)) {
            //不与X平行
            if (a.y > b.y) {
                if (rightOrLiftSide) {
                    lineStringBuilder.getOffsetCurve(referenceLine.coordinates, offset)
                } else {
                    lineStringBuilder.getOffsetCurve(
                        referenceLine.coordinates, -offset)
                }
            } else {
                if (rightOrLiftSide) {
                    lineStringBuilder.getOffsetCurve(referenceLine.coordinates, -offset)
                } else {
                    lineStringBuilder.getOffsetCurve(referenceLine.coordinates, offset)
                }
            }
        } else {
            //与X平行
            if (a.x > b.x) {
                lineStringBuilder.getOffsetCurve(referenceLine.coordinates, offset)
            } else {
                if (rightOrLiftSide) {
                    lineStringBuilder.getOffsetCurve(referenceLine.coordinates, -offset)
                } else {
                    lineStringBuilder.getOffsetCurve(referenceLine.coordinates, offset)
                }
            }
        }
        return geometryFactory.createLineString(coordinates)
    }

    /**
     * 获取交集之后的直线
     *
     * @param plo        Polygon多边形
     * @param lineString 切割线
     * @return 除去非交集之后LineString
     */
    private fun trimLine(plo:Geometry, lineString: LineString):LineString? {
        // All coordinates of the intersection are joined into one LineString, so several clipped
        // pieces become one line with straight links across the gaps.
        val intersectionGeometry = plo.intersection(lineString)
        val coordinates = intersectionGeometry.coordinates
        // An empty intersection, or one that is a single point, cannot form a line, so null is
        // returned.
        if (coordinates.size < 2) {
            printLog( "坐标点数少于2");
            return null
        }
        return geometryFactory.createLineString(coordinates)
    }

    /**
     * 将生成的参考LineString转为航线
     *
     * @param referenceLines 参考航线
     * @return RefLine
     */
    internal fun getReferenceLine(referenceLines: List<List<LineString>>): List<SurveyLand.RefLine> {
        // Each route becomes one RefLine holding the points of all its segments in order. Every
        // point carries the type of the segment it came from.
        val result = ArrayList<SurveyLand.RefLine>()
        referenceLines.forEach {
            val refLine = SurveyLand.RefLine()
            it.forEach{s ->
                val lineType = s.userData
                // Segments tagged Int 1 or 4 keep that type; any other or missing tag becomes 2.
                var type = 2
                if (lineType != null && lineType is Int) {
                    if (lineType == 2) {
                        //不做
                    } else if (lineType == 1) {
                        type = 1
                    } else if (lineType == 4) {
                        type = 4
                    }
                }
                // Every coordinate is converted from projected x/y back to latitude and longitude
                // through pathRoute.projection.
                s.coordinates.forEach xx@{ coord ->
                    val lng = pathRoute.projection.Point2GeoPoint(coord.x, coord.y)
                    val point: RefPoint = RefPoint()
                    point.type = type
                    point.latitude = lng.latitude
                    point.longitude = lng.longitude
                    refLine.points.add(point)
                }
            }
            // Routes with fewer than two points are dropped, so the result can be shorter than the
            // input list.
            if (refLine.points.size >= 2) {
                result.add(refLine)
            }
        }
        return result
    }

    /**
     * 异步生成航线
     */
    fun asyncGenerate(){
        // The whole computation runs on ioExecutor. Only Exception is caught; any other Throwable
        // leaves the task without reporting to callBack.
        val task = Runnable {
            try {
                val computePath: List<List<LineString>> = computePath()
                val routeLine = getReferenceLine(computePath)
                // This success callback is posted to the main executor, as are failures.
                mainExecutor.execute {
                    callBack?.onGenerateRouteSuccess(routeLine);
                }
            } catch (e: Exception) {
                e.printStackTrace()
                printLog("XAG message=${e.message}")
                // callBack is read when the posted block runs, not when the error happens, so a
                // callback replaced or cleared in between decides what gets notified.
                mainExecutor.execute {
                    callBack?.onGenerateRouteFail(e)
                }
            }
        }
        ioExecutor.execute(task)
    }
    /**
     * 同步生成航线
     */
    fun syncGenerate(){

        // The work runs on the caller's thread, and success or failure is delivered directly.
        // Progress updates still go through mainExecutor, so they can arrive after the result.
        try {
            val computePath: List<List<LineString>> = computePath()
            val routeLine = getReferenceLine(computePath)
            callBack?.onGenerateRouteSuccess(routeLine)
        } catch (e: Exception) {
            e.printStackTrace()
            printLog("XAG message=${e.message}")
            callBack?.onGenerateRouteFail(e)
        }
    }

    /**
     * Output goes to standard out, and only while the shared DEBUG flag is true.
     */
    internal fun printLog(log:String){
        if(DEBUG){
            println(log)
        }
    }

    /**
     * Two values count as equal when they differ by less than 0.001, in the units of the projected
     * coordinates.
     */
    private fun isEqualF3(v1:Double,v2:Double):Boolean{
        return abs(v1 - v2) < 0.001
    }

}
