/*
 * Turns a route of geographic waypoints into spray samples priced against a prescription weight
 * grid. At construction, initWayRouter projects consecutive waypoint pairs into planar WayLineData
 * segments, and initGeometry derives the grid's planar bounds from the PrescriptionBean.
 * setSprayDistance must then be called to fill each spraying segment with SparyPoint samples
 * through getGapPoints. For every sample, setPointMaxWeight builds a rotated strip sprayAmplitude
 * wide, records its corners as lat/lng and takes the highest grid weight the strip covers. The
 * merge option joins runs of equal weight and reshapes their strips with reSetPolo, while
 * resetData swaps in new grid data and replays the last spray settings.
 */
package com.ralranix.agri.prescription.util

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.LineSegment
import com.vividsolutions.jts.geom.Point
import com.vividsolutions.jts.geom.Polygon
import com.vividsolutions.jts.geom.util.AffineTransformation
import com.ralranix.agri.prescription.model.PrescriptionBean
import com.ralranix.agri.prescription.model.WayPoint
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.SimpleProjection
import com.dorravia.support.math.jts.JtsHelper

class PrescriptionRouteAlgorithm(
    private val wayPoints: MutableList<WayPoint>?,
    private var simpleProjection: SimpleProjection,
    private var data: PrescriptionBean
) {

    /**
     * Null until at least two waypoints exist; every initWayRouter call replaces it with a fresh
     * list.
     */
    var wayLineDataList: MutableList<WayLineData>? = null
        private set
    private var prescriptionGeometry: Polygon? = null
    /**
     * Planar grid bounds set by initGeometry; prescriptionTop holds the smaller y and
     * prescriptionBottom the larger one, as traced there.
     */
    private var prescriptionRight: Double = 0.toDouble()
    private var prescriptionLeft: Double = 0.toDouble()
    private var prescriptionTop: Double = 0.toDouble()
    private var prescriptionBottom: Double = 0.toDouble()
    private val width: Float
    /**
     * -100 marks that no spray settings have been given yet; resetData replays setSprayDistance
     * only once both this and sprayAmplitude hold real values.
     */
    private var distance: Double = -100.toDouble()
    private var sprayAmplitude: Double = -100.toDouble()
    /**
     * Merge flag from the last setSprayDistance call, replayed by resetData.
     */
    private var merage: Boolean = false

    /**
     * Rebuilds the segments from scratch, which drops any samples already computed, then
     * recomputes them with the stored settings. Until setSprayDistance has run, the segments come
     * back without samples.
     */
    fun resetData(data: PrescriptionBean) {
        this.data = data
        initWayRouter()
        initGeometry()
        if (distance != -100.toDouble() && sprayAmplitude != -100.toDouble()) {
            setSprayDistance(distance, sprayAmplitude, merage)
        }
    }

    /**
     * Builds segments and grid bounds for the constructor's data and leaves samples to
     * setSprayDistance.
     */
    init {
        distance = -100.toDouble()
        sprayAmplitude = -100.toDouble()
        width = data.width
        initWayRouter()
        initGeometry()
    }

    /**
     * Example with resolution 1, width 10 and height 5: the corners start at (-1, -6), giving left
     * -1, right 9, top -6 and bottom -1. The grid therefore lies wholly at negative y, and its top
     * is the lower y value.
     */
    private fun initGeometry() {
        val x = 0.toDouble() - data.resolution
        val y = 0.toDouble() - data.resolution - data.height
        val geometryFactory = JtsHelper.getGeometryFactory()
        val coordinates: Array<Coordinate> = arrayOf(
            Coordinate(x, y),
            Coordinate(x + data.width, y),
            Coordinate(x + data.width, y + data.height),
            Coordinate(x, y + data.height),
            Coordinate(x, y)
        )
        prescriptionGeometry = geometryFactory.createPolygon(coordinates)
        prescriptionGeometry ?: return

        val leftTop: Point = JtsHelper.getGeometryFactory()
            .createPoint(prescriptionGeometry!!.coordinates[0])
        val rightTop: Point = JtsHelper.getGeometryFactory()
            .createPoint(prescriptionGeometry!!.coordinates[1])
        val rightBottom: Point = JtsHelper.getGeometryFactory()
            .createPoint(prescriptionGeometry!!.coordinates[2])
        val leftBottom: Point = JtsHelper.getGeometryFactory()
            .createPoint(prescriptionGeometry!!.coordinates[3])
        prescriptionLeft = Math.min(leftBottom.x, leftTop.x)
        prescriptionRight = Math.max(rightTop.x, leftTop.x)
        prescriptionTop = Math.max(rightTop.y, leftTop.y)
        prescriptionBottom = Math.min(leftBottom.y, rightBottom.y)
    }

    /**
     * Overload without merging: it stores merage as false, so a later resetData replays without
     * merging. Fewer than two waypoints means no segment list exists, hence the early return.
     */
    fun setSprayDistance(distance: Double = 1.0, sprayAmplitude: Double) {
        if (wayPoints == null || wayPoints.isEmpty() || wayPoints.size == 1) {
            return
        }
        this.distance = distance
        this.sprayAmplitude = sprayAmplitude
        this.merage = false
        // wayLineDataList is non-null here because initWayRouter builds it under the same waypoint
        // test.
        for (wayLineData in wayLineDataList!!) {
            if (wayLineData.isUnSpray) {
                continue
            }
            val line: LineSegment = LineSegment(
                Coordinate(wayLineData.startX, wayLineData.startY),
                Coordinate(wayLineData.endX, wayLineData.endY)
            )
            wayLineData.sparyPoints = getGapPoints(line, distance, sprayAmplitude)
        }
    }

    /**
     * Same as the other overload, but when merage is true it collapses runs of equal weight on
     * each segment. Segments flagged isUnSpray keep sparyPoints null.
     */
    fun setSprayDistance(distance: Double = 1.0, sprayAmplitude: Double, merage: Boolean) {
        if (wayPoints == null || wayPoints.isEmpty() || wayPoints.size == 1) {
            return
        }
        this.distance = distance
        this.sprayAmplitude = sprayAmplitude
        this.merage = merage
        for (wayLineData in wayLineDataList!!) {
            if (wayLineData.isUnSpray) {
                continue
            }
            val line: LineSegment = LineSegment(
                Coordinate(wayLineData.startX, wayLineData.startY),
                Coordinate(wayLineData.endX, wayLineData.endY)
            )
            val currentSparyPoints = getGapPoints(line, distance, sprayAmplitude)
            if (merage) {
                wayLineData.sparyPoints = merageSparyPoints(currentSparyPoints, sprayAmplitude, line)
            } else {
                wayLineData.sparyPoints = currentSparyPoints
            }
        }
    }

    /**
     * Joins consecutive samples of equal weight into the first sample of each run, summing their
     * distances, and changes those SparyPoint objects in place. Example: weights 2, 2, 3 with
     * distances 1, 1, 0.5 give two samples, the first covering 2 and the second 0.5. Needs a
     * non-empty list, which getGapPoints always returns.
     */
    private fun merageSparyPoints(
        currentSparyPoints: ArrayList<SparyPoint>,
        sprayAmplitude: Double,
        line: LineSegment
    ): List<SparyPoint> {
        val newSparyPoints: MutableList<SparyPoint> = ArrayList()
        var prePoint = currentSparyPoints.get(0)
        for (i in 1 until currentSparyPoints.size) {
            val point = currentSparyPoints.get(i)
            if (prePoint.weight == point.weight) {
                prePoint.distance += point.distance
                // A run that reaches the final sample is closed here, since no later weight change
                // will close it.
                if (i == currentSparyPoints.size - 1) {
                    reSetPolo(prePoint.point, -prePoint.distance, sprayAmplitude, line, prePoint)
                    newSparyPoints.add(prePoint)
                }
            } else {
                reSetPolo(prePoint.point, -prePoint.distance, sprayAmplitude, line, prePoint)
                newSparyPoints.add(prePoint)
                prePoint = point

            }
        }
        // The identity check stops a run already closed inside the loop from being added twice. It
        // also adds the lone sample of a one-item list and a final sample that began a new run.
        if (newSparyPoints.lastOrNull() !== prePoint) {
            reSetPolo(prePoint.point, -prePoint.distance, sprayAmplitude, line, prePoint)
            newSparyPoints.add(prePoint)
        }
        return newSparyPoints
    }


    /**
     * Recomputes a merged sample's corners over its whole run. It is called with a negative
     * distance, so maxY lies below point.y and minY equals point.y. After the turn by π/2 plus the
     * line angle, the strip runs forward from point toward p1 for the merged length,
     * sprayAmplitude wide and centred on the line.
     */
    private fun reSetPolo(
        point: Point,
        distance: Double,
        sprayAmplitude: Double,
        line: LineSegment,
        sp: SparyPoint
    ) {
        val minX = point.x - sprayAmplitude / 2f
        val maxY = point.y + distance
        val maxX = minX + sprayAmplitude
        val minY = maxY - distance
        val polygon = JtsHelper.getGeometryFactory().createPolygon(
            arrayOf(
                Coordinate(minX, maxY),
                Coordinate(maxX, maxY),
                Coordinate(maxX, minY),
                Coordinate(minX, minY),
                Coordinate(minX, maxY)
            )
        )
        // Rotate the rectangle around the point so it lies perpendicular to the route line
        val reTransformation = AffineTransformation.rotationInstance(
            Math.PI * 0.5f + line.angle(),
            point.x,
            point.y
        )
        val geometry = reTransformation.transform(polygon)
        val leftTop: Point = JtsHelper.getGeometryFactory().createPoint(geometry.coordinates[0])
        val rightTop: Point = JtsHelper.getGeometryFactory().createPoint(geometry.coordinates[1])
        val rightBottom: Point = JtsHelper.getGeometryFactory().createPoint(geometry.coordinates[2])
        val leftBottom: Point = JtsHelper.getGeometryFactory().createPoint(geometry.coordinates[3])
        // Corner labels follow the polygon's vertex order, not where each corner sits after
        // rotation.
        sp.leftTopLatLng = simpleProjection.Point2GeoPoint(leftTop.x, leftTop.y)
        sp.rightTopLatLng = simpleProjection.Point2GeoPoint(rightTop.x, rightTop.y)
        sp.rightBottomLatLng = simpleProjection.Point2GeoPoint(rightBottom.x, rightBottom.y)
        sp.leftBottomLatLng = simpleProjection.Point2GeoPoint(leftBottom.x, leftBottom.y)
    }

    /**
     * Sets sp's corners and its weight, which is the highest grid weight under a strip of length
     * distance from point. With a positive distance the unrotated strip runs along +y, so after
     * rotation it points back from point toward p0. A strip whose corner bounds leave the grid on
     * any side gets weightMax.
     */
    private fun setPointMaxWeight(
        point: Point,
        distance: Double,
        sprayAmplitude: Double,
        line: LineSegment,
        sp: SparyPoint
    ) {
        val minX = point.x - sprayAmplitude / 2f
        val maxY = point.y + distance
        val maxX = minX + sprayAmplitude
        val minY = maxY - distance
        val polygon = JtsHelper.getGeometryFactory().createPolygon(
            arrayOf(
                Coordinate(minX, maxY),
                Coordinate(maxX, maxY),
                Coordinate(maxX, minY),
                Coordinate(minX, minY),
                Coordinate(minX, maxY)
            )
        )
        val reTransformation = AffineTransformation.rotationInstance(
            Math.PI * 0.5f + line.angle(),
            point.x,
            point.y
        )
        val geometry = reTransformation.transform(polygon)
        println("\n" + geometry)
        val leftTop: Point = JtsHelper.getGeometryFactory().createPoint(geometry.coordinates[0])
        val rightTop: Point = JtsHelper.getGeometryFactory().createPoint(geometry.coordinates[1])
        val rightBottom: Point = JtsHelper.getGeometryFactory().createPoint(geometry.coordinates[2])
        val leftBottom: Point = JtsHelper.getGeometryFactory().createPoint(geometry.coordinates[3])
        // Bounds come from fixed corner pairs of the rotated polygon and are compared with the
        // grid bounds from initGeometry.
        val rectLeft = Math.min(leftBottom.x, leftTop.x)
        val rectRight = Math.max(rightTop.x, rightBottom.x)
        sp.leftTopLatLng = simpleProjection.Point2GeoPoint(leftTop.x, leftTop.y)
        sp.rightTopLatLng = simpleProjection.Point2GeoPoint(rightTop.x, rightTop.y)
        sp.rightBottomLatLng = simpleProjection.Point2GeoPoint(rightBottom.x, rightBottom.y)
        sp.leftBottomLatLng = simpleProjection.Point2GeoPoint(leftBottom.x, leftBottom.y)
        val rectTop = Math.max(rightTop.y, leftTop.y)
        val rectBottom = Math.min(leftBottom.y, rightBottom.y)
        if (rectLeft < prescriptionLeft) {
            sp.weight = data.weightMax
            return
        }
        if (rectRight > prescriptionRight) {
            sp.weight = data.weightMax
            return

        }
        // All grid y values are at or below prescriptionBottom, so a strip reaching above it
        // counts as off the grid.
        if (rectTop > prescriptionBottom) {
            sp.weight = data.weightMax
            return

        }
        // Past this check, rectBottom lies strictly inside the grid's y range.
        if (rectBottom >= prescriptionBottom || rectBottom <= prescriptionTop) {
            sp.weight = data.weightMax
            return
        }

        // Grid cells covered by the rotated spray rectangle
        val minXDistance = rectLeft


        // First column: with resolution 1, a rectLeft of 2.5 gives 3 and a rectLeft of 3.0 gives
        // 2. Anything at or left of 0 starts at column 0.
        val minXGroup = minXDistance / data.resolution
        val xStart: Int
        if (minXDistance <= 0) {
            xStart = 0
        } else {
            if (minXDistance % data.resolution == 0.0) {
                xStart = minXGroup.toInt() - 1
            } else {
                xStart = minXGroup.toInt() + 1
            }
        }
        var xStart2 = if (xStart < 0.toInt()) 0 else xStart
        val rectWidth = rectRight - rectLeft
        // The last column adds the strip's width in cells plus one, then clamps to the final
        // column; for example, xStart 3 with width 1.2 gives 5.
        var xEnd2 = (if (rectWidth > 0) (rectWidth / data.resolution).toInt() + 1 else 0) + xStart2
        if (xEnd2 >= data.columns){
            xEnd2= (data.columns - 1).toInt()
        }

        // rectTop is at most prescriptionBottom here, so this distance down from the grid's upper
        // y edge is zero or positive and picks the first row.
        val minYDDistance = prescriptionBottom - rectTop
        println("minYDistance:" + minYDDistance)
        val yMinGroup = (minYDDistance / data.resolution).toInt()
        val yStart: Int
        if (minYDDistance <= 0) {
            yStart = 0
        } else {
            if (minYDDistance % data.resolution == 0.0) {
                yStart = (yMinGroup - 1).toInt()
            } else {
                // With resolution 1, a distance of 2.3 gives row 3, 1.5 gives row 1 and 0.7 gives
                // row 0, while an exact 2.0 gives row 1.
                if (yMinGroup > 1) {
                    yStart = (yMinGroup + 1).toInt()
                } else {
                    yStart = (yMinGroup).toInt()
                }
            }
        }
        var yStart2 = if (yStart < 0.toInt()) 0 else yStart

        // For example, a rectBottom of -4.5 gives 4, so the end row is 4. An exact
        // multiple adds one more row.
        val rectBottomGroup = (Math.abs(rectBottom) / data.resolution).toInt()
        val yEnd: Int
        if (Math.abs(rectBottom) % data.resolution == 0.0 && rectBottom != 0.0) {
            yEnd = (rectBottomGroup + 1).toInt()
        } else {
            yEnd = (rectBottomGroup).toInt()
        }
        val yEndGroup = (yEnd).toInt()
        val yEnd2: Int
        // Clamped to the last row index; the loop below scans rows from yStart2 up to, but not
        // including, yEnd2.
        if (yEndGroup >= data.rows) {
            yEnd2 = (data.rows - 1).toInt()
        } else {
            yEnd2 = yEndGroup
        }

        // Highest weight among the covered cells; empty cells count as the maximum weight
        var maxWeight = 0.0f
        var row = yStart2
        // Columns are scanned inclusively from xStart2 to xEnd2. If no cell is visited, the weight
        // stays 0.
        while (row < yEnd2) {
            if (xStart2 <= xEnd2) {
                var col = xStart2
                var index: Int
                while (true) {
                    index = data.columns * row + col
                    // Row-major index; cells beyond the weights array are skipped rather than
                    // read.
                    if (index < data.weights.size) {
                        val weightTemp = data.weights.get(index)
                        val weight: Float = if (weightTemp == data.weightNull) {
                            data.weightMax
                        } else {
                            weightTemp
                        }

                        val mmWeight = Math.max(maxWeight, weight)
                        maxWeight = mmWeight
                    }
                    if (col == xEnd2) {
                        break
                    }
                    col++
                }
            }
            row++
        }

        sp.weight = maxWeight
    }


    /**
     * Samples a segment every distance units from p0, and setPointMaxWeight weights each
     * SparyPoint. Example: length 3.5 with distance 1 gives count 4, samples at 0, 1, 2 and 3
     * along the line, then a tail at p1. An exact length of 3 gives samples at 0, 1 and 2 plus a
     * tail at 3 with distance 1. A zero-length segment yields only the p0 sample.
     */
    fun getGapPoints(
        line: LineSegment,
        distance: Double = 1.toDouble(), sprayAmplitude: Double
    ): ArrayList<SparyPoint> {
        val count = (line.length / distance).toInt() + if (line.length % distance > 0) 1 else 0
        var first = JtsHelper.getGeometryFactory().createPoint(line.p0)
        val latLng = simpleProjection.Point2GeoPoint(first.x, first.y)
        val sp = SparyPoint(0f, first, latLng, distance)
        val points = ArrayList<SparyPoint>()
        setPointMaxWeight(first, distance, sprayAmplitude, line, sp)

        points.add(sp)
        for (idx in 1 until count) {
            // pointAlong takes a fraction of the length, so idx times distance over length puts
            // sample idx at idx times distance from p0.
            val seg = line.pointAlong(distance / line.length * idx)
            first = JtsHelper.getGeometryFactory().createPoint(seg)
            val latLng = simpleProjection.Point2GeoPoint(first.x, first.y)
            val sp = SparyPoint(0f, first, latLng, distance)
            setPointMaxWeight(first, distance, sprayAmplitude, line, sp)
            points.add(sp)
        }

        // The tail sample at p1 is added whenever x or y differs from the last sample. Its
        // distance is the leftover length, 0.5 in the example above.
        if (line.p1.x != first.x || line.p1.y != first.y) {
            val newLine = LineSegment(first.x, first.y, line.p1.x, line.p1.y)
            val last = JtsHelper.getGeometryFactory().createPoint(line.p1)
            val latLngEnd = simpleProjection.Point2GeoPoint(last.x, last.y)
            // The tail strip's length is the leftover span, but its angle still comes from the
            // full line.
            val sp = SparyPoint(0f, last, latLngEnd, newLine.length)
            setPointMaxWeight(last, newLine.length, sprayAmplitude, line, sp)
            points.add(sp)
        }
        return points
    }

    /**
     * One sample on a segment: its planar point and lat/lng, the grid weight it drew, and the
     * length of route it covers, which merging can grow. setPointMaxWeight fills the four corner
     * fields, and reSetPolo overwrites them after merging.
     */
    class SparyPoint(
        var weight: Float,
        val point: Point,
        val latLng: ILatLng,
        var distance: Double
    ) {
        var leftTopLatLng: ILatLng? = null
        var rightTopLatLng: ILatLng? = null
        var rightBottomLatLng: ILatLng? = null
        var leftBottomLatLng: ILatLng? = null
    }

    /**
     * Each waypoint after the first closes a segment from the previous projected position, so n
     * waypoints give n - 1 segments. A segment is non-spraying when its end waypoint has spray 0.
     * Example: waypoints with spray 1, 0, 1 give a non-spraying first segment and a spraying
     * second one.
     */
    private fun initWayRouter() {
        if (wayPoints == null || wayPoints.isEmpty() || wayPoints.size == 1) {
            return
        }
        wayLineDataList = ArrayList()

        var startX = 0.toDouble()
        var startY = 0.toDouble()
        var endX: Double
        var endY: Double
        var isUnSpray: Boolean
        val wayPointSize = wayPoints.size
        for (id in 0 until wayPointSize) {
            val wayPoint = wayPoints[id]
            val pointBeam = simpleProjection.GeoPoint2Point(wayPoint)
            if (id == 0) {
                startX = pointBeam.x
                startY = pointBeam.y
                continue
            }
            isUnSpray = (wayPoint.spray == 0)
            endX = pointBeam.x
            endY = pointBeam.y
            wayLineDataList?.add(
                WayLineData(
                    isUnSpray, startX, startY, endX, endY,
                    simpleProjection.Point2GeoPoint(startX, startY),
                    simpleProjection.Point2GeoPoint(endX, endY)
                )
            )
            // The end becomes the next start, chaining segments end to end.
            startX = endX
            startY = endY
        }
    }


    /**
     * Planar endpoints and their lat/lng for one route leg between two consecutive waypoints.
     */
    class WayLineData(
        val isUnSpray: Boolean,
        val startX: Double,
        val startY: Double,
        val endX: Double,
        val endY: Double,
        val startLatLng: ILatLng,
        val endLatLng: ILatLng
    ) {
        /**
         * Stays null until setSprayDistance runs, and always stays null for isUnSpray segments.
         */
        var sparyPoints: List<SparyPoint>? = null
    }

}
