/*
 * Draws obstacle points on an osmdroid map as squares on a fixed Web Mercator grid whose world
 * width is 2^25 cells, with optional grid lines and a base-point square. Points arrive through
 * addPoint and are kept in a list, with a string-keyed map used to drop duplicates. At each draw
 * the list is copied under the instance lock. Each point is converted from lat/lng to a grid cell
 * with LatLngToXY and back with XYToLatLng, which snaps it to a cell corner before it is projected
 * to screen pixels.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.util.Log
import com.ralranix.agri.operation.base.map.interfaces.IXSenseObstacleOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin

class XSenseObstacleOverlay : OsmdroidOverlay(), IXSenseObstacleOverlay {

    companion object {

        /**
         * Web Mercator forward projection onto a square of mapSize cells. Adding 0.5 before toInt
         * rounds non-negative values to the nearest integer. Example: lat 0, lon 0 with mapSize
         * 2^25 gives x = y = 16777216, and y grows southward.
         */
        fun LatLngToXY(
            latitude: Double,
            longitude: Double,
            mapSize: Long
        ): IPoint {
            val x: Int = (mapSize * ((longitude + 180.0) / 360.0) + 0.5).toInt()
            val y: Int = (mapSize * (0.5 - ln((1 + sin(latitude * PI / 180.0)) / (1 - sin(latitude * PI / 180.0))) / (4 * PI)) + 0.5).toInt()
            return com.dorravia.support.geo.Point(x, y)
        }

        fun XYToLatLng(
            pixelX: Int,
            pixelY: Int,
            mapSize: Long
        ): ILatLng {
            // Inverse of LatLngToXY for an integer cell corner, so a round trip snaps a position
            // onto the grid. Example: pixelY = mapSize/2 gives exp(0) = 1 and atan(1) = π/4, so
            // latitude is 90 − 90 = 0, and pixelX = mapSize/2 gives longitude 0.
            return LatLng(
                90.0 - 360.0 * atan(
                    exp(-(0.5 - (pixelY.toDouble() / mapSize.toDouble())) * 2 * Math.PI)
                ) / PI,
                360.0 * (((pixelX.toDouble() / mapSize) - 0.5)),
            )
        }

    }

    var isShowGrid = false
    var isShowBasePoint = false


    private val EARTH_RADIUS = 6378137.0
    /**
     * Ground size in meters of one grid cell at the equator: the equatorial circumference of about
     * 40075017 m divided by 2^25, which is about 1.194 m.
     */
    private val mResolution = EARTH_RADIUS * 2 * PI / 2.0.pow(25)

    private var mVisible = true
    private val mPaint = Paint()

    /**
     * Insertion-ordered obstacle list, guarded by the instance lock together with mPointHash; draw
     * reads only a copy.
     */
    private val mPoints = ArrayList<ILatLng>()
    private val basePoint = LatLng()

    val points: List<ILatLng>
        get() = mPoints

    /**
     * Keyed by the point's toString, so two points with the same string form count as duplicates.
     */
    private val mPointHash = HashMap<String, ILatLng>()

    /**
     * Reused buffers handed to toPixels, so the projection writes into them instead of new Point
     * objects.
     */
    private val mReusedPoint = Point()
    private val tempPoint = Point()

    private val mPaintStroke = Paint()

    init {
        mPaint.isAntiAlias = true
        mPaint.style = Paint.Style.FILL
        mPaint.color = -0x5f010000

        mPaintStroke.isAntiAlias = true
        mPaintStroke.style = Paint.Style.STROKE
        mPaintStroke.strokeWidth = 1f
        mPaintStroke.color = 0x80000000.toInt()
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // Below zoom 18 nothing is drawn, not even the grid.
        if (pj.zoomLevel < 18) return

        // 当前视野
        val northeast = pj.northEast // 东北
        val southwest = pj.southWest // 西南

        // Converts one cell's size in meters to screen pixels; the result is the side length of
        // every drawn square.
        val mapPixel = pj.metersToPixels(mResolution.toFloat())


        val rect = pj.screenRect

        val southwestMercator = LatLngToXY(southwest.latitude, southwest.longitude, (1L shl 25))
        val northeastMercator = LatLngToXY(northeast.latitude, northeast.longitude, (1L shl 25))


        // Number of cells the visible area spans in each direction. Height subtracts northeast
        // from southwest because Mercator y grows southward.
        val width = (northeastMercator.x - southwestMercator.x).toInt()
        val height = (southwestMercator.y - northeastMercator.y).toInt()


        // Draws one full-height vertical line per cell column, starting at the southwest corner,
        // and one full-width horizontal line per row, starting at the northeast corner.
        if (isShowGrid) {
            // 画网格
            for (i in 0 until width) {
                // 选择屏幕范围内的点
                val lat_lng = XYToLatLng(
                    southwestMercator.x.toInt() + i,
                    southwestMercator.y.toInt(),
                    (1L shl 25)
                )
                pj.toPixels(GeoPoint(lat_lng.latitude, lat_lng.longitude), mReusedPoint)
                canvas.drawLine(mReusedPoint.x.toFloat(), rect.top.toFloat(), mReusedPoint.x.toFloat(), (rect.top + rect.height()).toFloat(), mPaintStroke)
            }
            for (i in 0 until height) {
                val lat_lng = XYToLatLng(
                    northeastMercator.x.toInt(),
                    northeastMercator.y.toInt() + i,
                    (1L shl 25)
                )
                pj.toPixels(GeoPoint(lat_lng.latitude, lat_lng.longitude), mReusedPoint)
                canvas.drawLine(rect.left.toFloat(), mReusedPoint.y.toFloat(), (rect.left + rect.width()).toFloat(), mReusedPoint.y.toFloat(), mPaintStroke)
            }
        }

        // Reset to the obstacle color on every frame because the base-point step below switches
        // mPaint to yellow.
        mPaint.color = -0x5f010000

        // Copies the list under the same lock as addPoint and clearPoints, so the loop iterates
        // without holding the lock.
        val snapshot = synchronized(this) { ArrayList(mPoints) }
        val count = snapshot.size
        for (i in 0 until count) {
            val p0 = snapshot[i]
            // 转墨卡托坐标
            val mercatorPoint = LatLngToXY(p0.latitude, p0.longitude, (1L shl 25))
            val lat_lng = XYToLatLng(mercatorPoint.x.toInt(), mercatorPoint.y.toInt(), (1L shl 25))
            val pixel = pj.toPixels(GeoPoint(lat_lng.latitude, lat_lng.longitude),  tempPoint)
            // The square starts at the cell corner nearest the point and extends mapPixel to the
            // right and down.
            canvas.drawRect(
                pixel.x.toFloat(),
                pixel.y.toFloat(),
                pixel.x + mapPixel,
                pixel.y + mapPixel,
                mPaint
            )
        }

        if (isShowBasePoint) {
            mPaint.color = Color.YELLOW
            // 转墨卡托坐标
            val mercatorPoint = LatLngToXY(basePoint.latitude, basePoint.longitude, (1L shl 25))
            val lat_lng = XYToLatLng(mercatorPoint.x.toInt(), mercatorPoint.y.toInt(), (1L shl 25))
            val basePixel = pj.toPixels(GeoPoint(lat_lng.latitude, lat_lng.longitude), tempPoint)
            canvas.drawRect(
                basePixel.x.toFloat(),
                basePixel.y.toFloat(),
                basePixel.x + mapPixel,
                basePixel.y + mapPixel,
                mPaint
            )
        }

    }

    /**
     * Ignores a point whose toString is already stored; otherwise appends it, keeping first-seen
     * order.
     */
    fun addPoint(data: ILatLng) {
        synchronized(this) {
            if (!mPointHash.containsKey(data.toString())) {
                mPoints.add(data)
                mPointHash[data.toString()] = data
                Log.d("DEBUG", "add obstacle point: $data")
            }
        }
    }

    /**
     * Empties both collections under one lock, so the dedup map never keeps keys for points no
     * longer in the list.
     */
    fun clearPoints() {
        synchronized(this) {
            mPoints.clear()
            mPointHash.clear()
        }
    }

}
