/*
 * Keeps a list of lands, draws them on an osmdroid map and reports taps and long presses on them
 * to listeners. Below zoom 13 draw marks each land with a thumbnail point; at zoom 13 and above it
 * culls off-screen lands and hands the rest to LandDrawUtil by type. Selection and focus are
 * stored as field_guid strings and are looked up in the current list on every query. Hit testing
 * projects each bound to pixels and asks JTS whether the polygon contains the touch point. getLand
 * relies on the projection saved by the last draw, so it must not run before the first draw.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.view.MotionEvent

import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.GeometryFactory
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.route.LandDrawUtil
import com.dorravia.support.geo.ILatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class MultiLandOverlay() : OsmdroidOverlay(), IMultiLandOverlay {

    companion object {
        private const val DEBUG = false

        /**
         * Shared by every instance through the companion object; draw only ever resets it to
         * false.
         */
        var layoutChange = false
    }


    override fun isClickable(): Boolean {
        return isClickable
    }

    override fun setClickable(clickable: Boolean) {
        isClickable = clickable
    }

    private var isClickable = true
    /**
     * -1 means no land is being edited; the land whose id matches is left out of the high-quality
     * pass only, not the thumbnail pass.
     */
    private var editLandId: Long = -1

    /**
     * Stored but never read; selection queries go through selectedIds instead.
     */
    private var selectedLand: ILand? = null

    var boundColor: Int = Color.WHITE
    var boundSelectedColor: Int = Color.GREEN
    var refLineColor: Int = 0x40FFFF00
    /**
     * The literal is above Int.MAX_VALUE, so Kotlin types it as Long and it needs toInt to become
     * an ARGB Int.
     */
    var barrierColor: Int = 0xFFAA0000.toInt()
    var boundWidth: Float = 2f
    private val refLineWidth = 2f

    private val geometryFactory = GeometryFactory()
    /**
     * Both paints take boundColor and boundWidth at construction; only geometryPaint is refreshed
     * from them on each high-quality draw.
     */
    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL_AND_STROKE
        color = boundColor
    }
    private val geometryPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = boundColor
        strokeWidth = boundWidth
    }

    private val landDrawUtil = LandDrawUtil()

    /**
     * Owned by the overlay; setLands copies entries into it rather than keeping the caller's list.
     */
    private val lands = mutableListOf<ILand>()
    private val selectedIds = mutableListOf<String>()

    /**
     * Scratch point reused by getCoordinates, so each projected value is copied into a new
     * Coordinate before the next call overwrites it.
     */
    private val reusePoint = Point()

    private var onClickListener: IMultiLandOverlay.OnClickListener? = null
    private var onLongClickListener: IMultiLandOverlay.OnLongClickListener? = null

    // 相关于地图的投影
    private lateinit var projection: Projection

    // 屏幕矩形
    private var screenBound: Rect? = null

    /**
     * Returns true only when a land is hit and a click listener is set; otherwise false so the
     * event can reach other overlays.
     */
    override fun onSingleTapConfirmed(e: MotionEvent, mapView: MapView): Boolean {
        if (!this.isVisible) {
            return false
        }
        if (!isClickable) {
            return false
        }
        if (hitTest(e, mapView)) {
            // The return inside run exits onSingleTapConfirmed itself, so true is reached only
            // when the listener is non-null.
            onClickListener?.run {
                onClick(touchDownLands)
                return true
            }
        }
        return false
    }


    /**
     * A hit consumes the long press even with no listener; the listener gets the first hit land in
     * list order.
     */
    override fun onLongPress(e: MotionEvent, mapView: MapView): Boolean {
        if (!this.isVisible) {
            return false
        }
        if (!isClickable) {
            return false
        }
        if (hitTest(e, mapView)) {
            onLongClickListener?.run {
                onLongClick(touchDownLands[0])
            }
            return true
        }
        return super.onLongPress(e, mapView)
    }


    /**
     * Does not clear selectedIds or focusId, so a guid selected earlier matches again if a land
     * with it is in the new list.
     */
    override fun setLands(lands: List<ILand>?) {
        this.lands.clear()
        if (lands?.isNotEmpty() == true) {
            this.lands.addAll(lands)
        }
    }

    /**
     * Returns the internal list itself, so later setLands calls change what the caller holds.
     */
    override fun getLands(): List<ILand> {
        return lands
    }

    override fun getSelectedLand(): ILand? {
        if (lands.size == 0) {
            return null
        }
        if (selectedIds.size == 0) {
            return null
        }
        // Returns the first land in list order whose guid is selected. This match is
        // case-sensitive, while setSelectedLand checks presence ignoring case but stores the
        // argument's guid.
        return lands.find { land ->
            selectedIds.contains(land.field_guid)
        }
    }

    override fun getSelectedLands(): List<ILand> {
        val selectedLands = mutableListOf<ILand>()
        if (lands.size == 0) {
            return selectedLands
        }
        if (selectedIds.size == 0) {
            return selectedLands
        }
        selectedLands.addAll(lands.filter { land ->
            selectedIds.contains(land.field_guid)
        })
        return selectedLands
    }

    private var focusId: String? = null

    override fun getFocusLand(): ILand? {
        if (lands.size == 0) {
            return null
        }
        if (focusId == null) {
            return null
        }
        return lands.find { land ->
            land.field_guid == focusId
        }
    }

    /**
     * focusId is set only if a land with the same guid is in the current list; an unknown land
     * clears the focus, as null does.
     */
    override fun setFocusLand(focusLand: ILand?) {
        if (focusLand != null) {
            focusId = lands.find { land ->
                land.field_guid == focusLand.field_guid
            }?.field_guid
        } else {
            focusId = null
        }
    }

    /**
     * Editing is tracked by numeric id, not by guid; null maps to -1.
     */
    override fun setEditLand(editLand: ILand?) {
        this.editLandId = editLand?.id ?: -1
    }

    override fun setOnClickListener(listener: IMultiLandOverlay.OnClickListener?) {
        onClickListener = listener
    }

    override fun setOnLongClickListener(listener: IMultiLandOverlay.OnLongClickListener?) {
        onLongClickListener = listener
    }

    /**
     * The parameter named shadow is the projection for this frame.
     */
    override fun draw(canvas: Canvas, mapView: MapView, shadow: Projection) {

        if (layoutChange) {
            layoutChange = false
        }

        landDrawUtil.init(mapView.context)

        // Zoom 12.5 takes the thumbnail path and zoom 13 takes the boundary path.
        if (shadow.zoomLevel < 13) {
            /**
             * 地块过多，仅显示地块缩略点
             */
            drawLowQuality(canvas, mapView, shadow)
        } else {
            /**
             * 显示农田边界、名称
             */
            drawHighQuality(canvas, mapView, shadow)
        }

    }

    private fun drawLowQuality(canvas: Canvas, mapView: MapView, shadow: Projection) {

        // Saved before the empty check, so getLand has a projection even when no lands were drawn.
        this.projection = shadow

        if (lands.isEmpty()) {
            return
        }

        screenBound = shadow.screenRect

        val screenBound = Rect(this.screenBound!!)

        for (index in 0 until lands.size) {
            val land = lands[index]
            if (land.bounds.isEmpty()) {
                continue
            }
            if (land.bounds[0].points.isEmpty()) {
                continue
            }
            // 以第一条边界的首点作为缩略点位置
            val point0 = land.bounds[0].points[0]
            val point = projection.toPixels(GeoPoint(point0.latitude, point0.longitude), null)

            // Only the first point of the first bound is tested, so a land whose area is on screen
            // but whose first point is off screen gets no thumbnail.
            if (screenBound.contains(point.x, point.y)) {
                landDrawUtil.drawThumbnailPoint(canvas, point)
            }
        }
    }

    private fun drawHighQuality(canvas: Canvas, mapView: MapView, shadow: Projection) {
        this.projection = shadow

        if (lands.isEmpty()) {
            return
        }

        screenBound = shadow.screenRect

        // Re-read each frame so changes to boundColor or boundWidth show on the next draw.
        geometryPaint.color = boundColor
        geometryPaint.strokeWidth = boundWidth
        val screenRectF = RectF(screenBound!!)
        val boundRectF = RectF()
        val tempRectF = RectF()

        for (index in 0 until lands.size) {
            val land = lands[index]
            if (land == null) {
                continue
            }

            if (land.id == editLandId) {
                continue
            }

            val selected = selectedIds.contains(land.field_guid)
            val focused = focusId == land.field_guid
            geometryPaint.strokeWidth = refLineWidth

            // 首先判断 边界有效点是否存在并且是否在屏幕显示范围内
            var needDraw = true
            if (land.bounds.isNotEmpty()) {
                val path = getBoundPath(shadow, land.bounds[0].points)
                if (null != path) {
                    path.computeBounds(boundRectF, false)
                    tempRectF.setEmpty()
                    val needDraw1 = tempRectF.setIntersect(screenRectF, boundRectF)
                    val needDraw2 = screenRectF.contains(boundRectF) || boundRectF.contains(screenRectF)
                    needDraw = needDraw1 || needDraw2
                }
            }
            if (!needDraw) {
                continue
            }

            // Lands of any other type are skipped without drawing.
            if (land.type == ILand.LAND_STANDARD) {
                landDrawUtil.drawLand(canvas, mapView, land, focused, selected)
            } else if (land.type == ILand.LAND_SPIRAL) {
                landDrawUtil.drawSpiralLand(canvas, mapView, land, focused, selected)
            } else if (land.type == ILand.LAND_VECTOR) {
                landDrawUtil.drawVectorLand(canvas, mapView, land, focused, selected)
            }
        }
    }

    /**
     * Uses the projection from the last draw, not the live map one. A land is added once for each
     * bound that contains the point, so a land can appear more than once.
     */
    override fun getLand(x: Float, y: Float): List<ILand> {
        val x1 = x.toInt()
        val y1 = y.toInt()
        val projection = projection
        val touchLands = mutableListOf<ILand>()
        for (land in lands) {
            for (bound in land.bounds) {
                val boundPoints = bound.points
                // Three points plus the closing copy give the four coordinates a JTS ring needs;
                // fewer are skipped.
                if (boundPoints.isEmpty() || boundPoints.size < 3) {
                    continue
                }
                val contains = geometryFactory.createPolygon(
                        getCoordinates(projection, boundPoints)
                ).contains(
                        geometryFactory.createPoint(
                                Coordinate(x1.toDouble(), y1.toDouble())
                        )
                )
                if (contains) {
                    touchLands.add(land)
                }
            }
        }
        return touchLands
    }

    /**
     * Single selection: any earlier guid is dropped, and the new one is kept only if the list
     * holds a land with that guid.
     */
    override fun setSelectedLand(land: ILand?) {
        this.selectedLand = land
        if (land != null) {
            selectedIds.clear()
            if (lands.find { it.field_guid.equals(land.field_guid, true) } != null) {
                selectedIds.add(land.field_guid)
            }
        } else {
            selectedIds.clear()
        }
    }


    // 边缘路径
    private var tempPath = Path()

    /**
     * Returns the shared tempPath, so the result is overwritten by the next call; an empty bound
     * yields null.
     */
    private fun getBoundPath(pj: Projection, bound: List<ILatLng>): Path? {
        val size = bound.size
        if (size == 0) {
            return null
        }
        val path = tempPath
        val point = pj.toPixels(bound[0].run { GeoPoint(latitude, longitude) }, null)
        path.rewind()
        path.moveTo(point.x.toFloat(), point.y.toFloat())
        for (i in 1 until size) {
            val point1 = pj.toPixels(bound[i].run { GeoPoint(latitude, longitude) }, null)
            path.lineTo(point1.x.toFloat(), point1.y.toFloat())

        }
        // Closes the ring back to the first point so the computed bounds cover the whole outline.
        path.close()
        return path
    }

    /**
     * Returns one more slot than there are points; for 3 points the result is [p0, p1, p2, p0].
     * Each pixel also passes through rotateAndScalePoint, which getBoundPath does not do.
     */
    private fun getCoordinates(pj: Projection, latLngs: List<ILatLng>): Array<Coordinate> {
        val coordinates = Array(latLngs.size + 1) {
            Coordinate()
        }

        val reusePoint = reusePoint
        for (i in 0 until latLngs.size) {
            val latLng = latLngs[i]
            pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), reusePoint)
            pj.rotateAndScalePoint(reusePoint.x, reusePoint.y, reusePoint)
            coordinates[i] = Coordinate(
                    reusePoint.x.toDouble(),
                    reusePoint.y.toDouble()
            )
        }
        // 首尾闭合
        coordinates[latLngs.size] = (coordinates[0])
        return coordinates
    }

    private var touchDownX = 0
    private var touchDownY = 0

    /**
     * Filled by hitTest and read by the tap handlers right after it; every hitTest clears it
     * first.
     */
    private val touchDownLands = mutableListOf<ILand>()
    /**
     * Checks isEnabled as well as isClickable and uses the map's current projection. lng and lat
     * hold the event's pixel x and y. Breaking after the first containing bound adds each land at
     * most once, unlike getLand.
     */
    private fun hitTest(event: MotionEvent, mapView: MapView): Boolean {
        touchDownLands.clear()
        if (isEnabled && isClickable && lands.isNotEmpty()) {
            val lng = event.x.toInt()
            val lat = event.y.toInt()
            val projection = mapView.projection
            for (land in lands) {
                for (bound in land.bounds) {
                    val boundPoints = bound.points
                    if (boundPoints.isEmpty() || boundPoints.size < 3) {
                        continue
                    }
                    val contains = geometryFactory.createPolygon(
                            getCoordinates(projection, boundPoints)
                    ).contains(
                            geometryFactory.createPoint(
                                    Coordinate(lng.toDouble(), lat.toDouble())
                            )
                    )
                    if (contains) {
                        touchDownLands.add(land)
                        break
                    }
                }
            }
        }
        return touchDownLands.isNotEmpty()
    }

}
