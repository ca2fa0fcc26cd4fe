package com.ralranix.support.algorithm.route

import com.ralranix.support.algorithm.route.model.InterpolationInfo
import com.ralranix.support.algorithm.route.model.RouteConfig
import com.ralranix.support.algorithm.route.model.WayPoint
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.floor
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Terrain following for a route: samples a DSM map (rows north to south, columns west to east,
 * `resolution` metres a sample, origin at the north-west corner) along every segment of the route
 * from its start point on, and gives the terrain height of each sample relative to the reference
 * altitude, raised where needed so that climbing or descending between two samples never needs more
 * than the maximum climb speed at the segment's speed. Use: init, setMaxClimbSpeed, setGeometry,
 * setWaypointInfo, setMapInfo, calWaypointInterpolation, then read the tables; a false result
 * leaves the reason in errorString.
 */
class AltitudeInterpolator {

    /** One interpolation point: height in steps of 0.02 m over the reference altitude, distance from the previous point in 0.1 m. */
    class HeightPoint(val height: Int, val distance: Int) {
        /** S16 height then U16 distance, little-endian. */
        val data: ByteArray
            get() = byteArrayOf(
                height.toByte(), (height shr 8).toByte(),
                distance.toByte(), (distance shr 8).toByte()
            )
    }

    var errorString = ""
        private set

    var waypointInterpolationInfo = InterpolationInfo()
        private set

    /** For each waypoint the index of its point in interpolationHeightTable, -1 before the start point. */
    var waypointToInterpolationTable = IntArray(0)
        private set

    var interpolationHeightTable: Array<HeightPoint> = emptyArray()
        private set

    private var bilinear = true
    private var maxClimbSpeed = DEFAULT_CLIMB_SPEED
    private var latE7 = 0
    private var lngE7 = 0
    private var refAltitude = 0.0
    private var mapHeight = 0.0
    private var mapWidth = 0.0
    private var resolution = 0.0
    private var config: RouteConfig? = null
    private var waypoints: List<WayPoint> = emptyList()
    private var map: FloatArray? = null
    private var rows = 0
    private var cols = 0

    /** Clears every input and result; [bilinear] false reads the nearest map sample instead of blending four. */
    fun init(bilinear: Boolean) {
        this.bilinear = bilinear
        maxClimbSpeed = DEFAULT_CLIMB_SPEED
        latE7 = 0; lngE7 = 0; refAltitude = 0.0
        mapHeight = 0.0; mapWidth = 0.0; resolution = 0.0
        config = null; waypoints = emptyList()
        map = null; rows = 0; cols = 0
        errorString = ""
        waypointInterpolationInfo = InterpolationInfo()
        waypointToInterpolationTable = IntArray(0)
        interpolationHeightTable = emptyArray()
    }

    fun setMaxClimbSpeed(speed: Double) {
        maxClimbSpeed = if (speed > 0) speed else DEFAULT_CLIMB_SPEED
    }

    /** Map origin (north-west corner) in degrees x 1e7, reference altitude, map size and sample size in metres. */
    fun setGeometry(latE7: Int, lngE7: Int, refAltitude: Double, mapHeight: Double, mapWidth: Double, resolution: Double) {
        this.latE7 = latE7
        this.lngE7 = lngE7
        this.refAltitude = refAltitude
        this.mapHeight = mapHeight
        this.mapWidth = mapWidth
        this.resolution = resolution
    }

    fun setWaypointInfo(config: RouteConfig, waypoints: List<WayPoint>): Boolean {
        if (waypoints.isEmpty()) return fail("no waypoint")
        if (config.waypointNumber != waypoints.size) {
            return fail("waypoint number ${config.waypointNumber} != ${waypoints.size}")
        }
        if (config.startPointIndex < 0 || config.startPointIndex >= waypoints.size) {
            return fail("start point ${config.startPointIndex} out of 0..${waypoints.size - 1}")
        }
        this.config = config
        this.waypoints = waypoints
        return true
    }

    /** [map] holds rows x cols terrain altitudes, row by row from the north edge. */
    fun setMapInfo(map: FloatArray, rows: Int, cols: Int): Boolean {
        if (rows <= 0 || cols <= 0 || map.size < rows * cols) {
            return fail("map of ${map.size} samples is not $rows x $cols")
        }
        this.map = map
        this.rows = rows
        this.cols = cols
        return true
    }

    fun calWaypointInterpolation(): Boolean {
        val config = config ?: return fail("no waypoint info")
        val map = map ?: return fail("no map info")
        if (resolution <= 0) return fail("no geometry")
        val start = config.startPointIndex

        // Waypoints in map samples (column east, row south of the origin).
        val lat0 = latE7 / 1e7
        val lng0 = lngE7 / 1e7
        val mx = M_PER_DEG * cos(Math.toRadians(lat0))
        val xs = DoubleArray(waypoints.size)
        val ys = DoubleArray(waypoints.size)
        for (i in start until waypoints.size) {
            val w = waypoints[i]
            xs[i] = (w.longitude - lng0) * mx / resolution
            ys[i] = (lat0 - w.latitude) * M_PER_DEG / resolution
            if (xs[i] < 0 || ys[i] < 0 || xs[i] > cols - 1 || ys[i] > rows - 1) {
                return fail("waypoint $i is outside the DSM map")
            }
        }

        var length = 0.0
        for (i in start until waypoints.size - 1) {
            length += hypot(xs[i + 1] - xs[i], ys[i + 1] - ys[i]) * resolution
        }
        // The map table holds 16-bit indexes.
        val step = max(max(resolution, MIN_STEP), length / MAX_POINTS)

        // Points every `step` metres along each segment, then the last waypoint; each point keeps
        // the slope allowed on the segment that leads away from it.
        val px = ArrayList<Double>()
        val py = ArrayList<Double>()
        val slopes = ArrayList<Double>()
        val table1 = IntArray(waypoints.size) { -1 }
        for (i in start until waypoints.size) {
            table1[i] = px.size
            val speed = waypoints[i].speed
            val slope = maxClimbSpeed / (if (speed > 0) speed else 1.0)
            if (i == waypoints.size - 1) {
                px.add(xs[i]); py.add(ys[i]); slopes.add(slope)
                break
            }
            val dx = xs[i + 1] - xs[i]
            val dy = ys[i + 1] - ys[i]
            val n = max(1, ceil(hypot(dx, dy) * resolution / step).toInt())
            for (k in 0 until n) {
                px.add(xs[i] + dx * k / n); py.add(ys[i] + dy * k / n); slopes.add(slope)
            }
        }
        val h = DoubleArray(px.size)
        val gaps = DoubleArray(px.size)
        for (j in h.indices) {
            h[j] = terrain(map, px[j], py[j]) ?: return fail("no DSM data near point $j")
            if (j > 0) gaps[j] = hypot(px[j] - px[j - 1], py[j] - py[j - 1]) * resolution
        }

        // Climb ahead of rising ground, then keep descents inside the same slope.
        for (j in h.size - 2 downTo 0) {
            h[j] = max(h[j], h[j + 1] - slopes[j] * gaps[j + 1])
        }
        for (j in 1 until h.size) {
            h[j] = max(h[j], h[j - 1] - slopes[j - 1] * gaps[j])
        }

        interpolationHeightTable = Array(h.size) { j ->
            HeightPoint(
                ((h[j] - refAltitude) / HEIGHT_UNIT).roundToInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()),
                (gaps[j] * 10).roundToInt().coerceIn(0, 0xFFFF)
            )
        }
        waypointToInterpolationTable = table1
        waypointInterpolationInfo = InterpolationInfo().apply {
            waypointNumber = config.waypointNumber
            startPointIndex = start
            pointNumber = h.size
            latE7 = this@AltitudeInterpolator.latE7
            lngE7 = this@AltitudeInterpolator.lngE7
            refAltitude = this@AltitudeInterpolator.refAltitude
            resolution = this@AltitudeInterpolator.resolution
            this.step = step
            custom = config.custom
        }
        errorString = ""
        return true
    }

    /** Terrain altitude at a map position; samples below NO_DATA are left out, null when none is left. */
    private fun terrain(map: FloatArray, x: Double, y: Double): Double? {
        if (!bilinear) {
            val v = map[min(rows - 1, y.roundToInt()) * cols + min(cols - 1, x.roundToInt())]
            return if (v.isNaN() || v < NO_DATA) null else v.toDouble()
        }
        val x0 = floor(x).toInt().coerceIn(0, cols - 1)
        val y0 = floor(y).toInt().coerceIn(0, rows - 1)
        val x1 = min(x0 + 1, cols - 1)
        val y1 = min(y0 + 1, rows - 1)
        val fx = x - x0
        val fy = y - y0
        var sum = 0.0
        var weight = 0.0
        for ((cx, cy, w) in listOf(
            Triple(x0, y0, (1 - fx) * (1 - fy)), Triple(x1, y0, fx * (1 - fy)),
            Triple(x0, y1, (1 - fx) * fy), Triple(x1, y1, fx * fy)
        )) {
            val v = map[cy * cols + cx]
            if (v.isNaN() || v < NO_DATA) continue
            sum += v * w
            weight += w
        }
        if (weight > 0) return sum / weight
        // Only empty samples weigh in here: take any valid corner.
        for ((cx, cy) in listOf(x0 to y0, x1 to y0, x0 to y1, x1 to y1)) {
            val v = map[cy * cols + cx]
            if (!v.isNaN() && v >= NO_DATA) return v.toDouble()
        }
        return null
    }

    private fun fail(message: String): Boolean {
        errorString = message
        return false
    }

    companion object {
        const val HEIGHT_UNIT = 0.02
        const val DEFAULT_CLIMB_SPEED = 1.5
        const val MIN_STEP = 1.0
        const val MAX_POINTS = 60000.0
        const val NO_DATA = -9000f
        private const val M_PER_DEG = 6378137.0 * Math.PI / 180
    }
}
