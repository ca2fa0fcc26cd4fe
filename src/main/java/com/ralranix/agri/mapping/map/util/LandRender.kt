/*
 * Draws farm plots onto an osmdroid map canvas and picks one of three drawing routines by the
 * plot's type. Each routine converts latitude/longitude vertices to screen pixels through the
 * map's Projection and builds a Path to fill or stroke. It then adds obstacles, no-spray zones,
 * work records, markers and text labels, depending on the zoom level and whether the plot is
 * selected. Every helper shares one Paint, one Path and one Point. So each helper sets the paint
 * fields it relies on, and a path returned by a get*Path helper must be drawn before the next
 * get*Path call rewinds it. The shared state has no locking, so calls on one instance must not
 * overlap.
 */
package com.ralranix.agri.mapping.map.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.utils.UserSharedPreHelper
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * One instance keeps its paint, path and decoded home icon for reuse across frames. Creating a
 * renderer per frame would decode the bitmap again each time.
 */
class LandRender(context: Context) : Renderer {

    /**
     * Shared by every draw helper. Style, color, stroke width, text size and path effect carry
     * over from one call to the next, so each helper sets what it needs before drawing.
     * Anti-aliasing is switched on once in init.
     */
    private val tempPaint = Paint()
    /**
     * Every get*Path helper returns this same object after rewind(). The caller must draw it at
     * once, because the next get*Path call clears its contents.
     */
    private val tempPath = Path()
    /**
     * Receives only the first projected vertex in getBoundPath, getObstaclePath and
     * getNoSprayPath. Later vertices pass null to toPixels and so get a fresh Point each time.
     */
    private val reusedPoint = Point()
    private val uiHelper = UIHelper(context)
    /**
     * Read once when the renderer is created. It turns area values stored in the standard unit
     * into display strings for plot and split-region labels.
     */
    private val areaSizeUnit = AreaUnits.getDefault()
    /**
     * Home icon that drawMarkers draws centered on each marker's first point.
     */
    private val homeBm: Bitmap

    companion object {
        /**
         * Zoom threshold for detail. At or below it, an unselected plot returns early, after its
         * outline (and its split regions for the standard type). Obstacles, no-spray zones and the
         * other layers are drawn only above it or when the plot is selected.
         */
        const val DETAIL_LEVEL = 18.0
    }

    init {
        tempPaint.isAntiAlias = true
        homeBm = BitmapFactory.decodeResource(context.resources, R.drawable.mapping_ic_home)
    }

    /**
     * Overload that always renders the plot as unselected.
     */
    override fun onRender(canvas: Canvas, mapView: MapView, land: LandBean) {
        onRender(canvas, mapView, land, false)
    }

    /**
     * Dispatches on land.type. A type that matches none of STANDER, SPOT or CUSTOM draws nothing.
     * The projection is read once here and passed down, so every helper converts coordinates with
     * the same zoom and offset.
     */
    override fun onRender(canvas: Canvas, mapView: MapView, land: LandBean, isSelected: Boolean) {
        val pj = mapView.projection
        val type = land.type
        if (type == LandEnum.STANDER.type) {
            drawStanderLand(canvas, mapView, pj, land, isSelected)
        } else if (type == LandEnum.SPOT.type) {
            drawSpotRoute(canvas, mapView, pj, land, isSelected)
        } else if (type == LandEnum.CUSTOM.type) {
            drawCustomRoute(canvas, mapView, pj, land, isSelected)
        }
    }

    /**
     * Renders a custom-route plot in layers: all bounds, then (when detailed) obstacles, no-spray
     * zones with vertex dots, and for a selected plot each record as an open polyline with dots
     * plus the markers, and last the text label. Example: an unselected plot at zoom 19 gets
     * bounds, obstacles and no-spray zones, but no records or markers.
     */
    private fun drawCustomRoute(canvas: Canvas, mapView: MapView, pj: Projection, data: LandBean?, selected: Boolean) {
        if (data == null) {
            return
        }
        if (data.bounds.isNullOrEmpty()) {
            return
        }
        // Only the first bound must have at least three vertices, and only its vertices give the
        // label anchor through LatLngBounds.fromPoints(...).center. Later bounds are drawn without
        // that check.
        val bound = data.bounds!![0]!!
        if (bound.points.size < 3) {
            return
        }

        val center = LatLngBounds.fromPoints(bound.points.map {
            val pt = LatLng()
            pt.latitude = it.lat
            pt.longitude = it.lng
            pt
        }).center

        for (boundBean in data.bounds!!) {
            val boundPath = getBoundPath(boundBean.points, pj)
            // The half-transparency preference is read again for every bound, obstacle and
            // no-spray zone. It defaults to true, so fills are drawn unless the user has turned
            // them off.
            drawBound(canvas, boundPath, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true), selected)
        }


        // Early exit at overview zooms: an unselected plot at zoom 18 or below skips obstacles,
        // no-spray zones, records and markers. drawLandInfo is still called, but it returns below
        // 18 and draws text only above 20.
        if (pj.zoomLevel <= DETAIL_LEVEL && !selected) {
            drawLandInfo(canvas, pj, data, center, selected)
            return
        }

        for (obstacle in data.obstacles) {
            // Each obstacle path is drawn before the next getObstaclePath call, because both use
            // tempPath. The isSelected argument is false, so the plain obstacle fill color
            // applies.
            drawBarrier(canvas, getObstaclePath(obstacle.points, pj), false, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawBarrierPoint(canvas, pj, obstacle)
        }

        for (noSpray in data.nosprays) {
            drawNoSpray(canvas, getNoSprayPath(noSpray.points, pj), false, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            // The vertex dots come after the zone outline, so they sit on top of it.
            drawNoSprayPoint(canvas, pj, noSpray)
        }

        if (selected) {
            // Records and markers are drawn only for the selected plot. Each record becomes a
            // route-colored polyline with a dot at every vertex.
            for (record in data.records) {
                val vectorPath = getSegmentPath(pj, record)
                drawSegmentPath(canvas, vectorPath, false)
                drawSegmentPoint(canvas, pj, record)
            }
            drawMarkers(canvas, pj, data.markers)
        }
        // The label is drawn last, so it sits above every other layer.
        drawLandInfo(canvas, pj, data, center, selected)
    }

    /**
     * Same layering and early exit as drawCustomRoute. The difference: a selected plot draws each
     * record as a circle around a center point with a radius in meters, instead of a polyline.
     */
    private fun drawSpotRoute(canvas: Canvas, mapView: MapView, pj: Projection, data: LandBean?, selected: Boolean) {
        if (data == null) {
            return
        }
        if (data.bounds.isNullOrEmpty()) {
            return
        }
        val bound = data.bounds!![0]!!
        if (bound.points.size < 3) {
            return
        }

        val center = LatLngBounds.fromPoints(bound.points.map {
            val pt = LatLng()
            pt.latitude = it.lat
            pt.longitude = it.lng
            pt
        }).center

        for (boundBean in data.bounds!!) {
            val boundPath = getBoundPath(boundBean.points, pj)
            drawBound(canvas, boundPath, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true), selected)
        }
        if (pj.zoomLevel <= DETAIL_LEVEL && !selected) {
            drawLandInfo(canvas, pj, data, center, selected)
            return
        }

        for (obstacle in data.obstacles) {
            drawBarrier(canvas, getObstaclePath(obstacle.points, pj), false, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawBarrierPoint(canvas, pj, obstacle)
        }

        for (noSpray in data.nosprays) {
            drawNoSpray(canvas, getNoSprayPath(noSpray.points, pj), false, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawNoSprayPoint(canvas, pj, noSpray)
        }

        if (selected) {
            for (record in data.records) {
                val vector = record.points
                // drawSpotCircle skips a record whose extends or extends.center is null.
                drawSpotCircle(canvas, pj, record)
            }
            drawMarkers(canvas, pj, data.markers)
        }
        drawLandInfo(canvas, pj, data, center, selected)
    }

    /**
     * Renders a standard plot. Unlike the other two types, it draws reference lines first for a
     * selected plot, draws split regions for each bound regardless of zoom, and adds the direction
     * line after the markers when selected.
     */
    private fun drawStanderLand(canvas: Canvas, mapView: MapView, pj: Projection, data: LandBean?, selected: Boolean) {
        if (data == null) {
            return
        }

        if (data.bounds.isNullOrEmpty()) {
            return
        }
        val bound = data.bounds!![0]!!
        if (bound.points.size < 3) {
            return
        }
        // Reference lines come before the bounds, so the half-transparent bound fill is painted
        // over them. The spray path must be drawn before getNoSprayRefLinesPath runs, since both
        // return tempPath.
        if (selected) {
            val refLines = data.extends.reference_lines
            val sprayRefLinesPath = getSprayRefLinesPath(pj, refLines)
            drawSprayRefLine(canvas, sprayRefLinesPath)

            val noSprayRefLinesPath = getNoSprayRefLinesPath(pj, refLines)
            drawNoSprayRefLine(canvas, noSprayRefLinesPath)
        }
        val center = LatLngBounds.fromPoints(bound.points.map {
            val pt = LatLng()
            pt.latitude = it.lat
            pt.longitude = it.lng
            pt
        }).center

        for (boundBean in data.bounds!!) {
            val boundPath = getBoundPath(boundBean.points, pj)
            drawBound(canvas, boundPath, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true), selected)

            // Split regions are drawn right after their own bound, so their dashed outline lies
            // above that bound's fill and stroke. The position label is 1-based: the third region
            // shows (3). indexOf compares with equals, so two equal entries both show the first
            // one's number.
            val split_regions = boundBean.extends.split_regions
            split_regions.forEach {
                val splitRegionPath = getSplitRegionPath(it.points, pj)
                if (splitRegionPath != null) {
                    // Always called with half-transparency on and unselected. So only disabled
                    // regions get a fill, and enabled regions show just the dashed outline.
                    drawSplitRegion(canvas, splitRegionPath, it, true, false)
                    drawSplitRegionInfo(canvas, pj, it, split_regions.indexOf(it) + 1)
                }
            }
        }


        if (pj.zoomLevel <= DETAIL_LEVEL && !selected) {
            drawLandInfo(canvas, pj, data, center, selected)
            return
        }

        for (obstacle in data.obstacles) {
            drawBarrier(canvas, getObstaclePath(obstacle.points, pj), false, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawBarrierPoint(canvas, pj, obstacle)
        }

        for (noSpray in data.nosprays) {
            drawNoSpray(canvas, getNoSprayPath(noSpray.points, pj), false, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawNoSprayPoint(canvas, pj, noSpray)
        }
        if (selected) {
            drawMarkers(canvas, pj, data.markers)
            // Only the first two points of directLine are used. With fewer than two points,
            // nothing is drawn.
            val directLinePath: Path? = getDirectLinePath(pj, data.extends.directLine)
            drawDirectLine(canvas, directLinePath)
        }
        drawLandInfo(canvas, pj, data, center, selected)
    }

    private fun drawBarrierPoint(canvas: Canvas, projection: Projection, obstacle: LandBean.ObstacleBean) {

    }

    /**
     * Labels a split region at the pixel of its vertices' center with "#id(position)" and, one
     * text-line height below, its formatted area. Hidden below zoom 18. Each line is drawn twice:
     * a thick stroked shadow first, then the fill color over it. textAlign is never changed from
     * the default left, so the text starts at the center pixel.
     */
    private fun drawSplitRegionInfo(canvas: Canvas, pj: Projection, partition: LandBean.SplitRegionBean, position: Int) {
        if (pj.zoomLevel < 18) return
        val paint = tempPaint
        val center = LatLngBounds.fromPoints(partition.points.map { LatLng(it.lat, it.lng) }).center
        val geoPoint = GeoPoint(center.latitude, center.longitude)
        val pt: Point = pj.toPixels(geoPoint, null)
        val areaSizeStr = areaSizeUnit.formatFromStandard(partition.areaSize)
        paint.pathEffect = null
        paint.color = MapObjectRes.color.TEXT_SHADOW
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
        paint.textSize = MapObjectRes.dimen.TEXT_SIZE_3

        // Distance between baselines is descent minus ascent for the current text size. Example:
        // ascent −28 and descent 7 give 35 px.
        val areaSizeTextHeight = paint.descent() - paint.ascent()
        canvas.drawText("#${partition.id}(${position})", pt.x.toFloat(), pt.y.toFloat(), paint)
        canvas.drawText(areaSizeStr, pt.x.toFloat(), pt.y + areaSizeTextHeight, paint)

        paint.color = MapObjectRes.color.TEXT
        paint.style = Paint.Style.FILL
        canvas.drawText("#${partition.id}(${position})", pt.x.toFloat(), pt.y.toFloat(), paint)
        canvas.drawText(areaSizeStr, pt.x.toFloat(), pt.y + areaSizeTextHeight, paint)
    }

    /**
     * Fill rules when half-transparency is on: enabled and selected fills with the disabled fill
     * color; disabled fills with the disabled fill color; enabled and unselected gets no fill, so
     * SPLIT_BOUND_FILL is never painted. The dashed outline is drawn in every case.
     */
    private fun drawSplitRegion(canvas: Canvas, path: Path?, splitRegion: LandBean.SplitRegionBean, isHalfTransparent: Boolean, isSelected: Boolean) {
        if (path == null) return
        val paint = tempPaint
        paint.pathEffect = null

        if (isHalfTransparent) {
            val fillColor = when {
                splitRegion.isEnable -> {
                    if (isSelected) MapObjectRes.color.SPLIT_BOUND_DISABLE_FILL else MapObjectRes.color.SPLIT_BOUND_FILL
                }
                else -> {
                    MapObjectRes.color.SPLIT_BOUND_DISABLE_FILL
                }
            }
            if (isSelected || !splitRegion.isEnable) {
                paint.style = Paint.Style.FILL
                paint.color = fillColor
                canvas.drawPath(path, paint)
            }

        }

        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        paint.style = Paint.Style.STROKE
        // The dash is 6dp on and 2dp off, converted to pixels. The phase 8 is passed in raw
        // pixels.
        val intervals = floatArrayOf(uiHelper.dp2px(6f).toFloat(), uiHelper.dp2px(2f).toFloat())
        paint.pathEffect = DashPathEffect(intervals, 8f)
        paint.color = MapObjectRes.color.SPLIT_BOUND
        canvas.drawPath(path, paint)

    }

    /**
     * Builds a closed polygon through the region's vertices, in list order, in the shared
     * tempPath. Returns null for an empty list. A single vertex gives only a moveTo and a close,
     * so nothing visible is drawn.
     */
    private fun getSplitRegionPath(points: List<LandBean.RegionPoint>, pj: Projection): Path? {

        val count = points.size
        if (count <= 0) return null
        val path = tempPath

        var pt1 = points[0]
        var pt2 = pj.toPixels(GeoPoint(pt1.lat, pt1.lng), null)
        path.rewind()
        path.moveTo(pt2.x.toFloat(), pt2.y.toFloat())

        for (index in 1 until count) {
            pt1 = points[index]
            pt2 = pj.toPixels(GeoPoint(pt1.lat, pt1.lng), null)
            path.lineTo(pt2.x.toFloat(), pt2.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * Draws the plot's id, name and area as three lines around center. It returns below zoom 18,
     * and the Runnable draws only above zoom 20, so labels appear only past 20. The area comes
     * from the first bound's extends only, even when the plot has several bounds.
     */
    private fun drawLandInfo(canvas: Canvas, pj: Projection, landBean: LandBean, center: ILatLng, selected: Boolean) {

        if (pj.zoomLevel < 18) return
        val bounds = landBean.bounds

        if (bounds.isEmpty()) {
            return
        }
        val bound = bounds[0]
        if (bound.points.size < 3) {
            return
        }
        val geoPoint = GeoPoint(center.latitude, center.longitude)
        val pt: Point = pj.toPixels(geoPoint, null)

        val paint = tempPaint
        val id = landBean.id.toString()
        // A null name becomes an empty string, so drawText always gets a non-null value.
        val name = landBean.name ?: ""
        val areaSize = bound.extends.area_size
        val areaSizeStr = areaSizeUnit.formatFromStandard(areaSize)
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = MapObjectRes.color.TEXT_SHADOW
        paint.strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
        paint.textSize = MapObjectRes.dimen.TEXT_SIZE_3
        paint.pathEffect = null

        // All three lines start at center.x minus half the id's width. So the id is centered, and
        // a longer name or area string extends further to the right.
        val idTextWidth = paint.measureText(id)
        val areaSizeTextHeight = paint.descent() - paint.ascent()
        // Drawn twice: first as shadow, then with the foreground color
        val drawInfo = Runnable {
            // Baselines are one line height apart: id above the center, name at the center, area
            // below. Exactly zoom 20 shows nothing.
            if (pj.zoomLevel > 20) {
                canvas.drawText("#$id", pt.x - idTextWidth / 2, pt.y - areaSizeTextHeight, paint)
                canvas.drawText(name, pt.x - idTextWidth / 2, pt.y.toFloat(), paint)
                canvas.drawText(areaSizeStr, pt.x - idTextWidth / 2, pt.y + areaSizeTextHeight, paint)
            }
        }
        drawInfo.run()

        // The second pass changes only color and style. strokeWidth keeps the shadow size, but
        // FILL does not use it.
        if (selected) {
            paint.color = MapObjectRes.color.COLOR_SELECTED
        } else {
            paint.color = MapObjectRes.color.TEXT
        }
        paint.style = Paint.Style.FILL

        drawInfo.run()
    }

    /**
     * Projects each vertex and joins them into a closed polygon in tempPath. Returns null for an
     * empty list. Each toPixels result is read before the next call, so passing reusedPoint only
     * for the first vertex causes no overwrite.
     */
    private fun getBoundPath(points: List<LandBean.PointBean>, projection: Projection): Path? {
        val count = points.size
        if (count <= 0) return null
        val path = tempPath

        var pt1 = points[0]
        var pt2 = projection.toPixels(GeoPoint(pt1.lat, pt1.lng), reusedPoint)
        path.rewind()
        path.moveTo(pt2.x.toFloat(), pt2.y.toFloat())

        for (index in 1 until count) {
            pt1 = points[index]
            pt2 = projection.toPixels(GeoPoint(pt1.lat, pt1.lng), null)
            path.lineTo(pt2.x.toFloat(), pt2.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * Draws an optional fill, then the outline in the BOUND color. A selected plot gets the same
     * outline stroked again in the selection color on top, so the selection color replaces the
     * normal border.
     */
    private fun drawBound(canvas: Canvas, path: Path?, isHalfTransparent: Boolean, selected: Boolean) {
        if (path == null) return
        val paint = tempPaint
        paint.pathEffect = null

        if (isHalfTransparent) {
            val fillColor = MapObjectRes.color.BOUND_FILL
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
            canvas.drawPath(path, paint)
        }

        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.BOUND
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        canvas.drawPath(path, paint)

        if (selected) {
            paint.color = MapObjectRes.color.COLOR_SELECTED
            canvas.drawPath(path, paint)
        }

    }

    /**
     * Built the same way as getBoundPath: a closed polygon in the shared tempPath, or null when
     * there are no points.
     */
    private fun getObstaclePath(points: List<LandBean.PointBean>, projection: Projection): Path? {
        val count = points.size
        if (count <= 0) return null
        val path = tempPath

        var pt1 = points[0]
        var pt2 = projection.toPixels(GeoPoint(pt1.lat, pt1.lng), reusedPoint)
        path.rewind()
        path.moveTo(pt2.x.toFloat(), pt2.y.toFloat())

        for (index in 1 until count) {
            pt1 = points[index]
            pt2 = projection.toPixels(GeoPoint(pt1.lat, pt1.lng), null)
            path.lineTo(pt2.x.toFloat(), pt2.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * The fill comes before the border, so the border stays visible over it. The border width
     * comes from OBSTACLE_BORDER, not the plot line width.
     */
    private fun drawBarrier(canvas: Canvas, path: Path?, isSelected: Boolean, isHalfTransparent: Boolean) {
        if (path == null) return
        val paint = tempPaint
        paint.pathEffect = null

        if (isHalfTransparent) {
            val fillColor = if (isSelected) MapObjectRes.color.OBSTACLE_ACTIVATED_FILL else MapObjectRes.color.OBSTACLE_FILL
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas.drawPath(path, paint)
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.OBSTACLE_BORDER
        paint.color = MapObjectRes.color.OBSTACLE
        canvas.drawPath(path, paint)
    }

    /**
     * Built the same way as getBoundPath: a closed polygon in the shared tempPath, or null when
     * there are no points.
     */
    private fun getNoSprayPath(points: List<LandBean.PointBean>, projection: Projection): Path? {
        val count = points.size
        if (count <= 0) return null
        val path = tempPath

        var pt1 = points[0]
        var pt2 = projection.toPixels(GeoPoint(pt1.lat, pt1.lng), reusedPoint)
        path.rewind()
        path.moveTo(pt2.x.toFloat(), pt2.y.toFloat())

        for (index in 1 until count) {
            pt1 = points[index]
            pt2 = projection.toPixels(GeoPoint(pt1.lat, pt1.lng), null)
            path.lineTo(pt2.x.toFloat(), pt2.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * Same fill-then-border order as drawBarrier, with the no-spray colors and UNSPRAY_BORDER
     * width. Callers pass isSelected false, so UNSPRAY_FILL is used.
     */
    private fun drawNoSpray(canvas: Canvas, path: Path?, isSelected: Boolean, isHalfTransparent: Boolean) {
        if (path == null) return
        val paint = tempPaint
        paint.pathEffect = null
        if (isHalfTransparent) {
            val fillColor = if (isSelected) MapObjectRes.color.UNSPRAY_ACTIVATED_FILL else MapObjectRes.color.UNSPRAY_FILL
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas.drawPath(path, paint)
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.UNSPRAY_BORDER
        paint.color = MapObjectRes.color.UNSPRAY
        canvas.drawPath(path, paint)
    }

    /**
     * Draws a filled dot of POINT_RADIUS at every zone vertex. Returns without drawing if the bean
     * or its point list is null.
     */
    private fun drawNoSprayPoint(canvas: Canvas, projection: Projection, noSpray: LandBean.NoSprayBean?) {
        if (noSpray == null) return
        noSpray.points ?: return
        val count = noSpray.points.size

        val paint = tempPaint
        paint.pathEffect = null
        var pt1 = noSpray.points
        val radius = MapObjectRes.dimen.POINT_RADIUS
        for (index in 0 until count) {
            val pt = pt1[index]
            val mappedPt = projection.toPixels(GeoPoint(pt.lat, pt.lng), null)
            paint.style = Paint.Style.FILL
            paint.color = MapObjectRes.color.UNSPRAY_POINT
            canvas.drawCircle(mappedPt.x.toFloat(), mappedPt.y.toFloat(), radius, paint)
        }
    }

    /**
     * Draws a circle around the record's center. The radius is given in meters and converted at
     * the current zoom, so the circle grows as the user zooms in. The outline is drawn before the
     * fill, so the fill covers the inner half of the stroke. The record id appears only above zoom
     * 22.
     */
    private fun drawSpotCircle(canvas: Canvas, projection: Projection, record: LandBean.RecordBean?) {
        if (record == null) return
        record.extends ?: return
        record.extends.center ?: return
        val radius = projection.metersToPixels(record.extends.radius.toFloat())

        val paint = tempPaint
        val pt = projection.toPixels(GeoPoint(record.extends.center.lat, record.extends.center.lng), null)
        paint.pathEffect = null
        paint.color = MapObjectRes.color.ROUTE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.SPIRAL_BORDER
        canvas.drawCircle(pt.x.toFloat(), pt.y.toFloat(), radius, paint)

        paint.color = MapObjectRes.color.ROUTE_FILL
        paint.style = Paint.Style.FILL
        canvas.drawCircle(pt.x.toFloat(), pt.y.toFloat(), radius, paint)

        // text
        if (projection.zoomLevel > 22) {
            paint.textSize = MapObjectRes.dimen.TEXT_SIZE_3
            paint.color = MapObjectRes.color.TEXT_SHADOW
            paint.strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
            paint.style = Paint.Style.FILL_AND_STROKE
            val text = "#${record.id}"
            val textHeight = paint.descent() - paint.ascent()
            val textWidth = paint.measureText(text)
            // Half the text width to the left and half the line height down place the label
            // roughly centered on the circle's center.
            canvas.drawText(text, pt.x.toFloat() - textWidth / 2, pt.y.toFloat() + textHeight / 2, paint)
            paint.color = MapObjectRes.color.TEXT
            paint.style = Paint.Style.FILL
            canvas.drawText(text, pt.x - textWidth / 2, pt.y + textHeight / 2, paint)
        }
    }

    /**
     * Builds an open polyline, not closed, through the record's points in tempPath. Returns null
     * for a null record or an empty point list.
     */
    private fun getSegmentPath(projection: Projection, vector: LandBean.RecordBean?): Path? {
        if (vector == null) {
            return null
        }

        val points = vector.points
        val count = points.size
        if (count == 0) {
            return null
        }
        val path = tempPath

        var pt1 = points[0]
        var pt2 = projection.toPixels(GeoPoint(pt1.lat, pt1.lng), null)
        path.rewind()
        path.moveTo(pt2.x.toFloat(), pt2.y.toFloat())

        for (i in 0 until count) {
            pt1 = points[i]
            pt2 = projection.toPixels(GeoPoint(pt1.lat, pt1.lng), null)
            path.lineTo(pt2.x.toFloat(), pt2.y.toFloat())
        }

        return path
    }

    private fun drawSegmentPath(canvas: Canvas, path: Path?, selected: Boolean) {
        if (path == null) return
        val paint = tempPaint
        paint.color = MapObjectRes.color.ROUTE
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        canvas.drawPath(path, paint)
    }

    /**
     * Draws a filled dot of POINT_RADIUS in ROUTE_POINT at every record vertex, on top of the
     * polyline that drawSegmentPath drew before it.
     */
    private fun drawSegmentPoint(canvas: Canvas, projection: Projection, segment: LandBean.RecordBean) {
        val points = segment.points
        val count = points.size
        val paint = tempPaint
        val radius = MapObjectRes.dimen.POINT_RADIUS
        for (index in 0 until count) {
            val pt = points[index]
            val mappedPt: Point = projection.toPixels(GeoPoint(pt.lat, pt.lng), null)
            val color = if (index == count - 1) MapObjectRes.color.ROUTE_POINT else MapObjectRes.color.ROUTE_POINT
            paint.style = Paint.Style.FILL
            paint.color = color
            canvas.drawCircle(mappedPt.x.toFloat(), mappedPt.y.toFloat(), radius, paint)
        }
    }

    /**
     * For each marker with at least one point, draws the home icon centered on that first point.
     * Markers with no points are skipped. Above zoom 18 the marker id is added 10dp right of and
     * below the point, shadow first and then fill.
     */
    private fun drawMarkers(cacheCanvas: Canvas, pj: Projection, markers: List<LandBean.MarkerBean>) {
        if (markers.isEmpty()) return

        val paint = tempPaint
        paint.pathEffect = null

        for (marker in markers) {
            if (marker.points.isEmpty()) continue

            // marker
            val pt1 = marker.points[0]
            val pt2 = pj.toPixels(GeoPoint(pt1.lat, pt1.lng), null)
            cacheCanvas.drawBitmap(homeBm, (pt2.x - homeBm.width / 2).toFloat(), (pt2.y - homeBm.height / 2).toFloat(), tempPaint)

            // marker id

            if (pj.zoomLevel > 18) {
                paint.textSize = MapObjectRes.dimen.TEXT_SIZE_3
                paint.strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
                paint.color = MapObjectRes.color.TEXT_SHADOW
                paint.style = Paint.Style.FILL_AND_STROKE

                val offset = uiHelper.dp2px(10f).toFloat()
                cacheCanvas.drawText(marker.id.toString(), pt2.x + offset, pt2.y + offset, paint)
                paint.color = MapObjectRes.color.TEXT
                paint.style = Paint.Style.FILL
                cacheCanvas.drawText(marker.id.toString(), pt2.x + offset, pt2.y + offset, paint)
            }
        }

    }

    /**
     * Builds a single straight segment from directLine[0] to directLine[1] in tempPath. Any points
     * after the second are ignored.
     */
    private fun getDirectLinePath(projection: Projection, directLine: List<LandBean.RefPointBean>?): Path? {
        if (directLine == null) return null
        if (directLine.size < 2) return null
        val path = tempPath

        val startPoint = directLine[0]
        val endPoint = directLine[1]

        val pt1 = projection.toPixels(GeoPoint(startPoint.lat, startPoint.lng), null)
        val pt2 = projection.toPixels(GeoPoint(endPoint.lat, endPoint.lng), null)

        path.rewind()
        path.moveTo(pt1.x.toFloat(), pt1.y.toFloat())
        path.lineTo(pt2.x.toFloat(), pt2.y.toFloat())
        return path
    }

    private fun drawDirectLine(canvas: Canvas, path: Path?) {
        if (path == null) {
            return
        }
        val paint = tempPaint
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        paint.pathEffect = null
        paint.color = MapObjectRes.color.COLOR_SELECTED
        canvas.drawPath(path, paint)
    }

    /**
     * Builds the spray parts of all reference lines into one path. Each line starts with a moveTo
     * at its first point. A later point of type 1 or 2 is joined to the point before it; any other
     * type starts a new subpath. Example: types [x,1,0,2] give segments p0→p1 and p2→p3, with a
     * jump from p1 to p2.
     */
    private fun getSprayRefLinesPath(projection: Projection, refLines: List<LandBean.RefLineBean>): Path {
        val path = tempPath
        path.rewind()

        val refLineCount = refLines.size
        for (index in 0 until refLineCount) {
            val line = refLines[index]
            val points = line.points
            if (points.isNotEmpty()) {
                val startPoint = points[0]
                val startGeoPoint = GeoPoint(startPoint.lat, startPoint.lng)
                val startPixel: Point = projection.toPixels(startGeoPoint, null)
                path.moveTo(startPixel.x.toFloat(), startPixel.y.toFloat())

                for (i in 1 until points.size) {
                    val point = points[i]

                    val pointFlag = point.type

                    val geoPoint = GeoPoint(point.lat, point.lng)
                    val pixel: Point = projection.toPixels(geoPoint, null)

                    if (pointFlag == 2 || pointFlag == 1) {
                        path.lineTo(pixel.x.toFloat(), pixel.y.toFloat())
                    } else {
                        path.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
                    }
                }
            }
        }
        return path
    }

    private fun drawSprayRefLine(canvas: Canvas, path: Path?) {
        if (path == null) return
        val color: Int = MapObjectRes.color.ROUTE
        val paint = tempPaint
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        paint.pathEffect = null
        canvas.drawPath(path, paint)
    }

    /**
     * The complement of getSprayRefLinesPath: a point of type 1 or 2 starts a new subpath, and any
     * other type is joined to the point before it. For the same types [x,1,0,2], only the segment
     * p1→p2 is drawn, which is exactly the gap the spray path leaves.
     */
    private fun getNoSprayRefLinesPath(projection: Projection, refLines: List<LandBean.RefLineBean>): Path {
        val path = tempPath
        path.rewind()

        val refLineCount = refLines.size
        for (index in 0 until refLineCount) {
            val line = refLines[index]
            val points = line.points
            if (points.isNotEmpty()) {
                val startPoint = points[0]
                val startGeoPoint = GeoPoint(startPoint.lat, startPoint.lng)
                val startPixel: Point = projection.toPixels(startGeoPoint, null)
                path.moveTo(startPixel.x.toFloat(), startPixel.y.toFloat())

                for (i in 1 until points.size) {
                    val point = points[i]

                    val pointFlag = point.type

                    val geoPoint = GeoPoint(point.lat, point.lng)
                    val pixel: Point = projection.toPixels(geoPoint, null)

                    if (pointFlag == 2 || pointFlag == 1) {
                        path.moveTo(pixel.x.toFloat(), pixel.y.toFloat())
                    } else {
                        path.lineTo(pixel.x.toFloat(), pixel.y.toFloat())
                    }
                }
            }
        }
        return path
    }

    /**
     * Strokes the no-spray reference segments dashed in the disabled color. The intervals 6 and 2
     * are raw pixels, while the phase is converted from 2dp.
     */
    private fun drawNoSprayRefLine(canvas: Canvas, path: Path?) {
        if (path == null) return
        val color: Int = MapObjectRes.color.COLOR_DISABLED
        val paint = tempPaint
        paint.color = color
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        val intervals = floatArrayOf(6f, 2f)
        val intervalPhase = uiHelper.dp2px(2f).toFloat()
        paint.pathEffect = DashPathEffect(intervals, intervalPhase)
        canvas.drawPath(path, paint)
    }


}
