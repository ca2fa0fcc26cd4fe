/*
 * Projects a land's obstacle outlines onto a plane and adjusts tap-and-go moves so they do not run
 * into them. init builds the projection, the raw polygons, copies with a 2.0-unit margin, and the
 * unions of each set, and fills displayObstacles with copies of the outlines. correct then tests a
 * model's route against those unions. correct dereferences pj and both unions without checks, so
 * it needs init to have found usable obstacles first, which isEmpty reports.
 */
package com.ralranix.agri.operation.component.uav.mission.tapandgo

import com.vividsolutions.jts.geom.Geometry
import com.vividsolutions.jts.operation.buffer.BufferOp
import com.vividsolutions.jts.operation.buffer.BufferParameters
import com.vividsolutions.jts.operation.overlay.OverlayOp
import com.ralranix.agri.operation.base.algorithm.GeometryUtil
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.osmdroid.overlay.tapandgo.ITapAndGoModel
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection

class ObstacleInfo {
    private var obstacleGeometries: MutableList<Geometry>? = null
    private var bufferedObstacleGeometries: MutableList<Geometry>? = null
    private var unionObstacleGeometry: Geometry? = null
    private var unionBufferedObstacleGeometry: Geometry? = null

    private var pj: SimpleProjection? = null

    private var empty = true

    var displayObstacles: MutableList<List<ILatLng>> = mutableListOf()

    fun init(land: ILand?) {
        if (land == null || land.obstacles.isEmpty()) {
            empty = true
            return
        } else {
            // pj is overwritten on each pass, so the plane is centred on the first point of the
            // last obstacle that has any points.
            for (iObstacle in land.obstacles) {
                if (iObstacle.points.isNotEmpty()) {
                    pj = SimpleProjection(iObstacle.points[0])
                }
            }
            if (pj == null) {
                empty = true
                return
            }
            displayObstacles.clear()
            obstacleGeometries = mutableListOf()
            bufferedObstacleGeometries = mutableListOf()
            for (iObstacle in land.obstacles) {
                // Outlines with fewer than three points cannot form a polygon and are left out of
                // both the geometry and the display list.
                if (iObstacle.points.size > 2) {
                    val polygon = GeometryUtil.toPolygon(pj!!, iObstacle.points)
                    this.obstacleGeometries!!.add(polygon)
                    bufferedObstacleGeometries!!.add(GeometryUtil.buffer(polygon, 2.0))
                    val list = ArrayList<ILatLng>()
                    for (iPoint in iObstacle.points) {
                        list.add(iPoint)
                    }
                    displayObstacles.add(list)
                }
            }
            unionObstacleGeometry = GeometryUtil.union(obstacleGeometries)
            unionBufferedObstacleGeometry = GeometryUtil.union(bufferedObstacleGeometries)
            empty = false
        }
    }

    fun correct(model: ITapAndGoModel) {
        // Only a model in state 1 is examined; any other state returns untouched.
        if (model.state != 1) {
            return
        }
        val start: ILatLng = model.start
        val target = model.target


        val string = GeometryUtil.toLineString(pj!!, start, target)

        //得到路线缓冲区，用于判断是否与障碍物有交叉
        val parameters = BufferParameters()
        parameters.endCapStyle = BufferParameters.CAP_FLAT
        parameters.joinStyle = BufferParameters.JOIN_MITRE
        parameters.mitreLimit = 1.5
        // The route becomes a corridor 1.5 units either side of the start–target line, with flat
        // ends so it stops at both endpoints.
        val pathBuffer = BufferOp.bufferOp(
            string as Geometry?,
            1.5,
            parameters
        )

        // When the target lies inside the margin, the move is cancelled only if the corridor also
        // touches a real obstacle: the target goes back to start and the state becomes -3.
        if (string.endPoint.intersects(unionBufferedObstacleGeometry!!)) {
            //超出安全距离，进入危险区（实)
            if (pathBuffer.intersects(unionObstacleGeometry!!)) {
                model.target = start
                model.state = -3
            }
        } else {
            //穿入安全区（虚）
            if (pathBuffer.intersects(unionBufferedObstacleGeometry!!)) {
                //直线在缓冲区外的部分
                val intersection = OverlayOp.overlayOp(
                    string,
                    unionBufferedObstacleGeometry!!,
                    OverlayOp.DIFFERENCE
                )
                if (string.numGeometries > 0) {
                    // When the target is outside the margin but the corridor crosses it, the first
                    // piece of the line left after removing the buffered union is used.
                    val geometryN = intersection.getGeometryN(0)
                    val coordinates = geometryN.coordinates
                    if (coordinates.size > 1) {
                        // Its second coordinate becomes the target. For example, with start (0,0),
                        // target (10,0) and a margin spanning x 4 to 6, a first piece (0,0)-(4,0)
                        // moves the target to (4,0).
                        val iPoint = com.dorravia.support.geo.Point(
                            coordinates[1].x,
                            coordinates[1].y
                        )
                        val target1 = pj!!.Point2GeoPoint(iPoint)
                        model.target = target1
                        model.state = 2
                    }
                }
            }
        }
    }

    fun isEmpty(): Boolean {
        return empty
    }
}
