/*
 * Draws a survey land of the standard type on an osmdroid map and turns taps on it into region and
 * edge selections. draw() paints the land's reference lines, bounds, split regions with their
 * labels, saved split lines, obstacles, no-spray zones, markers and, when the first bound has no
 * split regions, the main direct line. foregroundDraw() paints the split line being edited on top
 * of that. Every path helper refills one shared Path and the draw helpers reuse one Paint, so each
 * path must be drawn before the next helper is called. Touches are tested against the edges of the
 * selected region (or first bound) first, then against the inside of split regions, and the result
 * is reported through OnRouteActionCallBack.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.view.MotionEvent
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.model.DirectLine
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SplitLine
import com.ralranix.agri.mapping.model.SplitRegion
import com.ralranix.agri.mapping.model.SurveyLand
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/**
 * The IMapForegroundOverlay side only paints the edited split line, while the OsmOverlay draw pass
 * paints the stored land.
 */
class SplitLandOverlay(private val map: IMap) : OsmOverlay(map), IMapForegroundOverlay {

    private val context = map.view.context
    private val uiHelper = UIHelper(context)
    private val areaUnits = AreaUnits.getDefault()
    /**
     * Zero-based index into the split regions of the first bound, or -1 for none. drawStanderLand
     * compares it with each region's index to choose the selected fill.
     */
    private var selectLandRegionPosition = -1
    /**
     * Holds the current land and the edited split line's points. Its isWarming() result turns the
     * editing lines red and decides isSplitLineLegal().
     */
    private val landSplitWarming  = LandSplitWarming()
    private var editingSplitLine: SplitLine? = null
    /**
     * Decoded once and drawn centred on the first point of every marker.
     */
    private val homeBm = BitmapFactory.decodeResource(map.view.resources, R.drawable.mapping_ic_home)
    private val paint = Paint()
    /**
     * Every get*Path method rewinds and returns this same object. A path must therefore be drawn
     * before the next get*Path call, or it is overwritten.
     */
    private val tempPath = Path()
    /**
     * When false, onBoundLineTouchEvent ignores all events, so only region taps are handled.
     */
    private var isBoundClickable = true
    //地块行走路线start==================
    private var landRegionStartDownX = 0f
    /**
     * Screen position of the last ACTION_DOWN, kept for the region-tap test in
     * onLandRegionTouchEvent, together with the X field above.
     */
    private var landRegionStartDownY = 0f
    private var onRouteActionCallBack: OnRouteActionCallBack? = null

    private var surveyLand: SurveyLand? = null
    /**
     * Set by setSelectRegion or by a region tap. While it is non-null, edge taps are tested
     * against its points instead of the outer bound.
     */
    private var selectedSplitRegion: SplitRegion? = null

    init {
        // Only anti-aliasing is set once. Style, colour, width and path effect are set by each
        // draw helper before it draws.
        paint.isAntiAlias = true
    }

    /**
     * Hands the land to the warning checker as well. The current selection is not cleared here, so
     * a region picked on a previous land stays selected until setSelectRegion or a tap changes it.
     */
    fun setLand(land: SurveyLand?) {
        surveyLand = land
        landSplitWarming.surveyLand = land
    }

    /**
     * The position counts split regions of the first bound, starting at zero. For example, 2
     * selects the third region. With no land set, only the index is stored, and
     * selectedSplitRegion keeps its old value.
     */
    fun setSelectRegion(position: Int) {
        selectLandRegionPosition = position

        surveyLand?.let {
            try {
                // A bad position, an empty bounds list or a failed cast is only logged. In that
                // case selectLandRegionPosition is still updated, and selectedSplitRegion is
                // cleared.
                val standerBound = it.bounds[0] as SurveyLand.Bound
                selectedSplitRegion = standerBound.extends.splitRegions[position]
            } catch (e: Exception) {
                selectedSplitRegion = null
                e.printStackTrace()
            }
        }
    }

    /**
     * True while the warning checker reports no warning for the points last given by
     * setEditingCuttingLine or resetSplitLine.
     */
    fun isSplitLineLegal(): Boolean {
        return !landSplitWarming.isWarming()
    }

    /**
     * With no editing line, foregroundDraw draws nothing. The checker gets an empty point list, so
     * its state no longer refers to the old line.
     */
    fun resetSplitLine(){
        editingSplitLine = null
        landSplitWarming.setPoints(arrayListOf())
    }

    /**
     * Painting uses the IMap projection rather than the MapView's. Nothing is drawn for a null
     * canvas or view, or for a land whose type is not LandEnum.STANDER.type.
     */
    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (canvas == null) {
            return
        }

        if (mapView==null) {
            return
        }

        val projection = map.projection

        // A null surveyLand gives a null type here, so the comparison fails and nothing is drawn.
        val type  = surveyLand?.type
        if (type == LandEnum.STANDER.type) {
            drawStanderLand(canvas, projection, surveyLand)
        }

    }



    /**
     * Draws the cutting line, then the dashed heading line to the map centre, then the points, so
     * the points sit on top. Both lines turn red while the checker warns.
     */
    override fun foregroundDraw(canvas: Canvas, map: IMap) {
        val projection = map.projection
        editingSplitLine?.let {
            val cuttingLinePoints = it.points
            //裁剪辅助线
            val splitPath = getSplitPath(cuttingLinePoints, projection)
            // Drawn now because getSplitHeadingPath rewinds the same tempPath on the next line.
            drawSplitPath(canvas,splitPath, landSplitWarming.isWarming())

            val splitHeadingPath = getSplitHeadingPath(cuttingLinePoints, projection)
            drawSplitHeadingPath(canvas,splitHeadingPath, landSplitWarming.isWarming())

            drawSplitLinePoint(canvas, cuttingLinePoints, projection)
        }
    }


    /**
     * Builds an open polyline through the edited points. The loop also draws to the first point,
     * which only adds a zero-length segment after the moveTo. Returns null for an empty list, and
     * drawSplitPath then skips.
     */
    private fun getSplitPath(cuttingLinePoints: List<LatLng>, projection: IMapProjection): Path? {
        //计算裁剪组件的Path
        if (cuttingLinePoints.isEmpty()) return null
        val path = tempPath
        path.rewind()
        val startPoint = projection.toPixels(cuttingLinePoints[0])
        path.moveTo(startPoint.x.toFloat(), startPoint.y.toFloat())
        cuttingLinePoints.forEach {
            val curPoint = projection.toPixels(it)
            path.lineTo(
                curPoint.x.toFloat(),
                curPoint.y.toFloat()
            )

        }
        return path

    }

    //切割路线线段最后一个点与地图中心的辅助路线
    private fun getSplitHeadingPath(cuttingLinePoints: List<LatLng>, projection: IMapProjection): Path? {
        //计算裁剪组件的Path
        if (cuttingLinePoints.isEmpty()) return null
        // Draws one segment from the last edited point to the screen position of the overlay's own
        // map centre. It rewinds tempPath, so the split path has to be drawn first.
        val path = tempPath
        path.rewind()
        val startPoint = projection.toPixels(cuttingLinePoints.last())
        path.moveTo(startPoint.x.toFloat(), startPoint.y.toFloat())

        val center = map.center
        val centerPoint = projection.toPixels(center)
        val centerX = centerPoint.x
        val centerY = centerPoint.y
        path.lineTo(
            centerX.toFloat(),
            centerY.toFloat()
        )

        return path
    }

    /**
     * The path effect is cleared because the heading line leaves a dash effect on the shared
     * paint. The colour is red when clip is true and the activated split colour otherwise.
     */
    private fun drawSplitPath(canvas: Canvas, splitPath: Path?, clip: Boolean) {
        splitPath?: return

        paint.pathEffect = null
        var pathColor = if (clip) {
           Color.RED
        } else {
            MapObjectRes.color.SPLIT_LINE_ACTIVATED
        }

        paint.strokeWidth = MapObjectRes.dimen.BOUND_BORDER_SPLIT
        paint.style = Paint.Style.STROKE
        paint.color = pathColor

        canvas.drawPath(splitPath, paint)
    }

    /**
     * Same colour rule as drawSplitPath, but dashed: 6dp on, 2dp off, with a phase of 8 raw pixels
     * that is not scaled by density. The dash effect stays set on the paint afterwards.
     */
    private fun drawSplitHeadingPath(canvas: Canvas, splitPath: Path?, clip: Boolean) {
        splitPath?: return

        //辅助线使用虚线
        paint.pathEffect = DashPathEffect(
            floatArrayOf(uiHelper.dp2px(6f).toFloat(), uiHelper.dp2px(2f).toFloat()),
            8f
        )
        var pathColor = if (clip) {
            Color.RED
        } else {
            MapObjectRes.color.SPLIT_LINE_ACTIVATED
        }

        paint.strokeWidth = MapObjectRes.dimen.BOUND_BORDER_SPLIT
        paint.style = Paint.Style.STROKE
        paint.color = pathColor

        canvas.drawPath(splitPath, paint)
    }

    /**
     * Each point gets a border circle (FILL_AND_STROKE with POINT_BORDER width) and then a fill
     * circle of the same radius. The last point, where the heading line starts, uses
     * POINT_RADIUS_LAST and POINT_LAST. With 3 points, indices 0 and 1 are normal and index 2 is
     * the last.
     */
    private fun drawSplitLinePoint(
        canvas: Canvas,
        points: List<LatLng>,
        projection: IMapProjection
    ) {

        if (points.size <= 0) return

        val size = points.size
        paint.pathEffect = null

        val radius = MapObjectRes.dimen.POINT_RADIUS_ACTIVATED
        val radiusLast = MapObjectRes.dimen.POINT_RADIUS_LAST
        for (i in 0 until size) {
            val latLng = points[i]
            val p = projection.toPixels(latLng)
            val last = i == size - 1
            //画边框
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.color = MapObjectRes.color.SPLIT_LINE_POINT_ACTIVATED_BORDER
            paint.strokeWidth = MapObjectRes.dimen.POINT_BORDER
            canvas.drawCircle(
                p.x.toFloat(),
                p.y.toFloat(),
                if (last) radiusLast else radius,
                paint
            )

            //画填充色
            paint.color = if (last) MapObjectRes.color.POINT_LAST else MapObjectRes.color.SPLIT_LINE_POINT_ACTIVATED
            paint.style = Paint.Style.FILL
            canvas.drawCircle(
                p.x.toFloat(),
                p.y.toFloat(),
                if (last) radiusLast else radius,
                paint
            )
        }

    }


    /**
     * Layers are painted in order, so later ones cover earlier ones: reference lines, bounds with
     * their regions and split lines, obstacles, no-spray zones, markers, then the main direct
     * line. An exception in the reference-line step is only logged, and the rest still draws.
     */
    private fun drawStanderLand(canvas: Canvas, pj: IMapProjection, standerLand: SurveyLand?) {
        standerLand?: return

        try {
            val refLines = standerLand.referenceLines
            val sprayRefLinesPath = getSprayRefLinesPath(pj, refLines)
            drawSprayRefLine(canvas, sprayRefLinesPath)
            // Must follow drawSprayRefLine, since it rewinds the same tempPath.
            val noSprayRefLinesPath = getNoSprayRefLinesPath(pj, refLines)
            drawNoSprayRefLine(canvas, noSprayRefLinesPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //画外边线
        for (bound in standerLand.bounds) {
            // Every bound is filled and outlined. A region with no points yields a null path and
            // is skipped entirely, including its label and direct line.
            val boundPath = getBoundPath(bound.points, pj)
            drawBound(canvas, boundPath, true)
            //画隔离区域
            val splitRegions = bound.extends.splitRegions
            for (splitRegion in splitRegions) {
                val partitionPath = getPartitionPath(splitRegion.points, pj)
                if (partitionPath != null) {
                    // The label number is one-based, while the selection compares the zero-based
                    // index. The third region shows 3 and is selected when
                    // selectLandRegionPosition is 2. indexOf returns the first equal element, so
                    // equal regions share a number.
                    val splitRegionNo = splitRegions.indexOf(splitRegion) + 1

                    drawPartition(
                        canvas,
                        partitionPath,
                        splitRegion,
                        true,
                        selectLandRegionPosition == splitRegions.indexOf(splitRegion)
                    )

                    drawPartitionInfo(canvas, pj, splitRegion, splitRegionNo)

                    // Returns null, and nothing is drawn, for a region without its own direct line
                    // and with two or fewer points.
                    drawSplitDirectLine(canvas, getSplitRegionDirectLinePath(splitRegion, pj))
                }
            }
            //画隔离剪辑线
            val splitLines = bound.extends.splitLines
            for (splitLine in splitLines) {
                val cuttingLinePath = getCuttingLinePath(splitLine, pj)
                if (cuttingLinePath != null) {
                    drawCuttingLine(canvas, cuttingLinePath)
                    // This overload draws plain filled dots, with no border or last-point style.
                    drawSplitLinePoint(canvas, pj, splitLine)
                }
            }
        }

        // Obstacles and no-spray zones are always drawn filled and unselected, after the bounds so
        // they stay visible above the bound fill.
        for (obstacle in standerLand.obstacles) {
            val path = getObstaclePath(obstacle.points, pj)
            drawBarrier(canvas, path, false, true)
        }

        for (nospray in standerLand.nosprays) {
            val path = getNoSprayPath(nospray.points, pj)
            drawNoSpray(canvas, path, false, true)
        }

        drawMarkers(canvas, pj, standerLand.markers)

        //绘制主分割线
        if (!haveSplitRegion()) {
            // Drawn only when the first bound has no split regions. Once regions exist, each
            // region's own direct line is drawn instead.
            val directLinePath = getDirectLinePath(pj, standerLand.extends.directLine)
            drawDirectLine(canvas, directLinePath)
        }

    }

    /**
     * Uses the region's direct line if it has one, otherwise its first two points (which needs
     * more than two points). close() adds a segment back to the start, so two points A and B trace
     * A→B→A over the same segment.
     */
    private fun getSplitRegionDirectLinePath(splitRegion: SplitRegion, pj: IMapProjection): Path? {
        val directLine = splitRegion.directLine
        val points = arrayListOf<ILatLng>()
        if (directLine == null) {
            val splitRegionPoints = splitRegion.points
            if (splitRegionPoints.size <= 2) return null
            points.add(splitRegionPoints[0])
            points.add(splitRegionPoints[1])
        } else {
            val start = directLine.start
            val end = directLine.end
            points.add(start)
            points.add(end)
        }

        val path = tempPath
        run {
            val iLatLng = points[0]
            val geoPoint = LatLng(iLatLng.latitude, iLatLng.longitude)
            val point = pj.toPixels(geoPoint)
            path.rewind()
            path.moveTo(point.x.toFloat(), point.y.toFloat())
        }
        val s = points.size
        for (i in 1 until s) {
            val r = points[i]
            val geoPoint = LatLng(r.latitude, r.longitude)
            val point = pj.toPixels(geoPoint)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        path.close()
        return path
    }

    private fun drawSplitDirectLine(canvas: Canvas, directLinePath: Path?) {
        directLinePath ?: return
        val pathColor = MapObjectRes.color.COLOR_SELECTED
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.BOUND_BORDER_SPLIT
        paint.pathEffect = null
        paint.color = pathColor
        canvas.drawPath(directLinePath, paint)
    }

    /**
     * Only bounds[0] is inspected. Regions in later bounds do not count.
     */
    private fun haveSplitRegion():Boolean {
        surveyLand?.let {
            val bounds = it.bounds
            if (bounds.isEmpty()) {
                return false
            }

            val splitRegions = bounds[0].extends.splitRegions
            return splitRegions.isNotEmpty()
        }

        return false
    }

    /**
     * A single open segment from start to end. Null input gives null, and drawDirectLine then
     * skips.
     */
    private fun getDirectLinePath(
        projection: IMapProjection,
        directLine: DirectLine?
    ): Path? {
        directLine?: return null

        val path = tempPath
        val start = directLine.start
        val end = directLine.end
        val startPoint = projection.toPixels(LatLng(start.latitude,start.longitude))
        val endPoint = projection.toPixels(LatLng(end.latitude, end.longitude))
        path.rewind()
        path.moveTo(startPoint.x.toFloat(), startPoint.y.toFloat())
        path.lineTo(endPoint.x.toFloat(), endPoint.y.toFloat())
        return path
    }
    //绘制主分割线
    private fun drawDirectLine(canvas: Canvas, path: Path?) {
        path ?: return
        // Uses the BOUND_BORDER width, while region direct lines use BOUND_BORDER_SPLIT.
        val pathColor = MapObjectRes.color.COLOR_SELECTED
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.BOUND_BORDER
        paint.pathEffect = null
        paint.color = pathColor
        canvas.drawPath(path, paint)
    }

    /**
     * All reference lines go into one path, each beginning with moveTo at its first point. A later
     * point's type decides the segment that ends at it: type 1 or 2 draws it, any other type lifts
     * the pen. Types [0,1,0,2] give segments 0→1 and 2→3. The first point's type is never read.
     */
    private fun getSprayRefLinesPath(
        projection: IMapProjection,
        refLines: List<SurveyLand.RefLine>
    ): Path {
        val path = tempPath
        path.rewind()
        for (refLine in refLines) {
            val lonLats = refLine.points
            if (lonLats.isNotEmpty()) {
                var lonLat = lonLats[0]
                var geoPoint = LatLng(lonLat.latitude, lonLat.longitude)
                var point = projection.toPixels(geoPoint)
                path.moveTo(point.x.toFloat(), point.y.toFloat())

                for (i in 1 until lonLats.size) {
                    lonLat = lonLats[i]
                    val type = lonLat.type
                    geoPoint = LatLng(lonLat.latitude, lonLat.longitude)
                    point = projection.toPixels(geoPoint)
                    if (type == 2 || type == 1) {
                        path.lineTo(point.x.toFloat(), point.y.toFloat())
                    } else {
                        path.moveTo(point.x.toFloat(), point.y.toFloat())
                    }
                }
            }
        }
        return path
    }

    private fun drawSprayRefLine(canvas: Canvas, sprayRefLinesPath: Path?) {
        sprayRefLinesPath ?: return
        val pathColor = MapObjectRes.color.ROUTE
        paint.color = pathColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        paint.pathEffect = null
        canvas.drawPath(sprayRefLinesPath, paint)
    }

    /**
     * The exact complement of getSprayRefLinesPath: types 1 and 2 lift the pen and other types
     * draw. For types [0,1,0,2], only segment 1→2 is drawn.
     */
    private fun getNoSprayRefLinesPath(
        projection: IMapProjection,
        refLines: List<SurveyLand.RefLine>
    ): Path {
        val path = tempPath
        path.rewind()
        for (refLine in refLines) {
            val lonLats = refLine.points
            if (lonLats.isNotEmpty()) {
                var lonLat = lonLats[0]
                var geoPoint = LatLng(lonLat.latitude, lonLat.longitude)
                var point = projection.toPixels(geoPoint)
                path.moveTo(point.x.toFloat(), point.y.toFloat())

                for (i in 1 until lonLats.size) {
                    lonLat = lonLats[i]
                    val type = lonLat.type
                    geoPoint = LatLng(lonLat.latitude, lonLat.longitude)
                    point = projection.toPixels(geoPoint)
                    if (type == 2 || type == 1) {
                        path.moveTo(point.x.toFloat(), point.y.toFloat())
                    } else {
                        path.lineTo(point.x.toFloat(), point.y.toFloat())
                    }
                }
            }
        }
        return path
    }

    /**
     * Dashed with raw intervals of 6 and 2 pixels and a phase of 2dp. This is the reverse of the
     * dp-scaled intervals used for region outlines.
     */
    private fun drawNoSprayRefLine(canvas: Canvas, noSprayRefLinesPath: Path?) {
        noSprayRefLinesPath ?: return
        val pathColor = MapObjectRes.color.COLOR_DISABLED
        paint.color = pathColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1

        paint.pathEffect = DashPathEffect(
            floatArrayOf(6f, 2f),
            uiHelper.dp2px(2f).toFloat()
        )
        canvas.drawPath(noSprayRefLinesPath, paint)
    }

    private fun drawSplitLinePoint(
        canvas: Canvas, pj: IMapProjection, cuttingLine: SplitLine
    ) {
        val cuttingLinePoints = cuttingLine.points
        val s = cuttingLinePoints.size

        val radius = MapObjectRes.dimen.POINT_RADIUS
        for (i in 0 until s) {
            val r = cuttingLinePoints[i]

            val geoPoint = LatLng(r.latitude, r.longitude)
            val point = pj.toPixels(geoPoint)

            paint.style = Paint.Style.FILL
            paint.color = MapObjectRes.color.SPLIT_LINE
            canvas.drawCircle(point.x.toFloat(), point.y.toFloat(), radius, paint)
        }
    }

    /**
     * A solid SPLIT_LINE stroke. The dash effect is cleared because earlier helpers may leave one
     * on the shared paint.
     */
    private fun drawCuttingLine(canvas: Canvas, cuttingLinePath: Path?) {
        cuttingLinePath ?: return
        paint.pathEffect = null
        paint.strokeWidth = MapObjectRes.dimen.BOUND_BORDER_SPLIT
        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.SPLIT_LINE
        canvas.drawPath(cuttingLinePath, paint)
    }

    /**
     * An open polyline through the saved split line's points, or null when it has none.
     */
    private fun getCuttingLinePath(cuttingLine: SplitLine, pj: IMapProjection): Path? {
        val cuttingLinePoints = cuttingLine.points
        val size = cuttingLinePoints.size
        if (size <= 0) return null
        val path = tempPath
        val iLatLng = cuttingLinePoints[0]
        val pt1 = pj.toPixels(LatLng(iLatLng.latitude, iLatLng.longitude))
        path.rewind()
        path.moveTo(pt1.x.toFloat(), pt1.y.toFloat())

        for (i in 1 until size) {
            val r = cuttingLinePoints[i]
            val geoPoint = LatLng(r.latitude, r.longitude)
            val point = pj.toPixels(geoPoint)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }

        return path

    }

    /**
     * Labels are skipped below zoom 18. Two lines are anchored at the centre of the LatLngBounds
     * of the region points. The text starts at that x, since the paint's alignment is never
     * changed here. For id 7 at position 3, the first line reads "#7(3)", and the second is the
     * area formatted from standard units.
     */
    private fun drawPartitionInfo(
        canvas: Canvas,
        pj: IMapProjection,
        partition: SplitRegion,
        position: Int
    ) {
        if (map.zoom < 18) return
        val center = LatLngBounds.fromPoints(partition.points).center
        val point = pj.toPixels(center)
        val sub = areaUnits.formatFromStandard(partition.areaSize.toDouble())



        //描边
        paint.pathEffect = null
        paint.color = MapObjectRes.color.TEXT_SHADOW
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
        paint.textSize = MapObjectRes.dimen.TEXT_SIZE_3
        // Despite its name, this holds the text line height for the current text size, used to put
        // the area line one line lower.
        val dp2px = paint.descent() - paint.ascent()

        // Each text is drawn twice, first with a thick shadow stroke and then with a plain fill
        // over it, to form an outline.
        canvas.drawText(
            "#" + partition.id + "(" + position + ")",
            point.x.toFloat(),
            point.y.toFloat(), paint
        )
        canvas.drawText(sub, point.x.toFloat(), point.y.toFloat() + dp2px, paint)

        //填充
        paint.color = MapObjectRes.color.TEXT
        paint.style = Paint.Style.FILL
        canvas.drawText(
            "#" + partition.id + "(" + position + ")",
            point.x.toFloat(),
            point.y.toFloat(), paint
        )
        canvas.drawText(sub, point.x.toFloat(), point.y.toFloat() + dp2px, paint)
    }

    /**
     * A closed polygon of the region. onLandRegionTouchEvent also uses it for hit testing, so both
     * must stay consistent.
     */
    private fun getPartitionPath(points: List<ILatLng>, pj: IMapProjection): Path? {
        val s = points.size
        if (s <= 0) return null
        val path = tempPath
        val iLatLng = points[0]
        val pt1 = pj.toPixels(LatLng(iLatLng.latitude, iLatLng.longitude))
        path.rewind()
        path.moveTo(pt1.x.toFloat(), pt1.y.toFloat())
        for (i in 1 until s) {
            val r = points[i]
            val geoPoint = LatLng(r.latitude, r.longitude)
            val point = pj.toPixels(geoPoint)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * Fill is applied only when a region is selected or disabled, and both cases use
     * SPLIT_BOUND_DISABLE_FILL. An enabled, unselected region gets only the dashed outline: 6dp
     * on, 2dp off, in SPLIT_BOUND.
     */
    private fun drawPartition(
        canvas: Canvas,
        partitionPath: Path?,
        splitRegion: SplitRegion,
        fill: Boolean,
        isSelected: Boolean
    ) {
        partitionPath ?: return
        paint.pathEffect = null

        if (fill) {
            var fillColor = MapObjectRes.color.SPLIT_BOUND_FILL
            if (splitRegion.isEnable) {
                fillColor = if (isSelected) {
                    MapObjectRes.color.SPLIT_BOUND_DISABLE_FILL
                } else {
                    MapObjectRes.color.SPLIT_BOUND_FILL
                }
            } else {
                fillColor = MapObjectRes.color.SPLIT_BOUND_DISABLE_FILL
            }

            if (isSelected || !splitRegion.isEnable) {
                paint.style = Paint.Style.FILL
                paint.color = fillColor
                canvas.drawPath(partitionPath, paint)
            }
        }

        paint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_1
        paint.style = Paint.Style.STROKE

        paint.pathEffect = DashPathEffect(
            floatArrayOf(uiHelper.dp2px(6f).toFloat(), uiHelper.dp2px(2f).toFloat()),
            8f
        )

        var pathColor = MapObjectRes.color.SPLIT_BOUND

        paint.color = pathColor

        canvas.drawPath(partitionPath, paint)
    }

    /**
     * A closed polygon of the bound's recorded points, or null when there are none.
     */
    private fun getBoundPath(points: List<RecordPoint>, pj: IMapProjection): Path? {
        val size = points.size
        if (size <= 0) return null
        val path = tempPath
        val iLatLng = points[0]
        val pt1 = pj.toPixels(LatLng(iLatLng.latitude, iLatLng.longitude))
        path.rewind()
        path.moveTo(pt1.x.toFloat(), pt1.y.toFloat())
        for (i in 1 until size) {
            val r = points[i]
            val geoPoint = LatLng(r.latitude, r.longitude)
            val point = pj.toPixels(geoPoint)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * The stroke width for the outline is set only in the fill branch. Callers here always pass
     * fill true.
     */
    private fun drawBound(canvas: Canvas, boundPath: Path?, fill: Boolean) {
        boundPath ?: return
        paint.pathEffect = null
        if (fill) {
            val fillColor = MapObjectRes.color.BOUND_FILL
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            paint.strokeWidth = MapObjectRes.dimen.BOUND_BORDER
            canvas.drawPath(boundPath, paint)
        }

        paint.style = Paint.Style.STROKE
        paint.color = MapObjectRes.color.BOUND
        canvas.drawPath(boundPath, paint)
    }

    /**
     * Same closed-polygon construction as getBoundPath, applied to an obstacle's points.
     */
    private fun getObstaclePath(points: List<RecordPoint>, pj: IMapProjection): Path? {
        val size = points.size
        if (size <= 0) return null
        val path = tempPath
        val iLatLng = points[0]
        val pt1 = pj.toPixels(LatLng(iLatLng.latitude, iLatLng.longitude))
        path.rewind()
        path.moveTo(pt1.x.toFloat(), pt1.y.toFloat())
        for (i in 1 until size) {
            val r = points[i]
            val geoPoint = LatLng(r.latitude, r.longitude)
            val point = pj.toPixels(geoPoint)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * The fill colour depends on isSelected, then an outline is drawn in OBSTACLE at
     * OBSTACLE_BORDER width.
     */
    private fun drawBarrier(
        canvas: Canvas,
        obstaclePath: Path?,
        isSelected: Boolean,
        fill: Boolean
    ) {
        obstaclePath ?: return
        paint.pathEffect = null
        if (fill) {
            val fillColor = if (isSelected) {
                MapObjectRes.color.OBSTACLE_ACTIVATED_FILL
            } else {
                MapObjectRes.color.OBSTACLE_FILL
            }
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas.drawPath(obstaclePath, paint)
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.OBSTACLE_BORDER
        paint.color = MapObjectRes.color.OBSTACLE
        canvas.drawPath(obstaclePath, paint)
    }

    /**
     * Same closed-polygon construction, applied to a no-spray zone's points.
     */
    private fun getNoSprayPath(points: List<RecordPoint>, pj: IMapProjection): Path? {
        val size = points.size
        if (size <= 0) return null
        val path = tempPath
        val iLatLng = points[0]
        val pt1 = pj.toPixels(LatLng(iLatLng.latitude, iLatLng.longitude))
        path.rewind()
        path.moveTo(pt1.x.toFloat(), pt1.y.toFloat())
        for (i in 1 until size) {
            val r = points[i]
            val geoPoint = LatLng(r.latitude, r.longitude)
            val point = pj.toPixels(geoPoint)
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * Same pattern as drawBarrier, with the UNSPRAY colours and border width.
     */
    private fun drawNoSpray(
        canvas: Canvas,
        nosprayPath: Path?,
        isSelected: Boolean,
        fill: Boolean
    ) {
        nosprayPath ?: return
        paint.pathEffect = null
        if (fill) {
            val fillColor = if (isSelected) {
                MapObjectRes.color.UNSPRAY_ACTIVATED_FILL
            } else {
                MapObjectRes.color.UNSPRAY_FILL
            }
            paint.style = Paint.Style.FILL
            paint.color = fillColor
            canvas.drawPath(nosprayPath, paint)
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = MapObjectRes.dimen.UNSPRAY_BORDER
        paint.color = MapObjectRes.color.UNSPRAY
        canvas.drawPath(nosprayPath, paint)
    }

    /**
     * Only the first point of each marker is used, and markers without points are skipped. The
     * icon is centred on that point using integer halves of its size. The id is drawn 10dp right
     * and below, as a shadow stroke and then a fill.
     */
    private fun drawMarkers(
        cacheCanvas: Canvas,
        pj: IMapProjection,
        markers: List<SurveyLand.Marker>
    ) {
        if (markers.isEmpty()) return
        paint.pathEffect = null

        for (marker in markers) {
            val points = marker.points
            if (points.isEmpty()) continue
            val iLatLng = points[0]
            val pt1 = pj.toPixels(LatLng(iLatLng.latitude, iLatLng.longitude))
            cacheCanvas.drawBitmap(
                homeBm, (pt1.x - homeBm.width / 2).toFloat(),
                (pt1.y - homeBm.height / 2).toFloat(), paint
            )
            //画描边
            paint.textSize = MapObjectRes.dimen.TEXT_SIZE_3
            paint.strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
            paint.color = MapObjectRes.color.TEXT_SHADOW
            paint.style = Paint.Style.FILL_AND_STROKE
            val offset = uiHelper.dp2px(10f).toFloat()
            cacheCanvas.drawText(
                marker.id.toString(),
                (pt1.x + offset).toFloat(),
                (pt1.y + offset).toFloat(),
                paint
            )
            //画填充
            paint.color = MapObjectRes.color.TEXT
            paint.style = Paint.Style.FILL
            cacheCanvas.drawText(
                marker.id.toString(),
                (pt1.x + offset).toFloat(),
                (pt1.y + offset).toFloat(),
                paint
            )
        }
    }

    //切割线==========
    fun setEditingCuttingLine(cuttingLine: SplitLine?) {
        // Stores the line for foregroundDraw and gives its points to the warning checker. Null
        // clears the drawing and passes an empty list, like resetSplitLine.
        editingSplitLine = cuttingLine
        landSplitWarming.setPoints(cuttingLine?.points ?: arrayListOf())
    }

    /**
     * The edge test runs first. A tap near an edge of the selected region therefore selects that
     * edge and never reaches the region-tap test. Without a land, nothing is consumed.
     */
    private fun onRouteTouchEvent(e: MotionEvent, mapView: MapView): Boolean {
        val temData = surveyLand?: return false
        //地块内隔离区域边界选择
        if (onBoundLineTouchEvent(e, mapView, temData)) {
            return true
        }

        //地块内隔离区域选择
        if (onLandRegionTouchEvent(e, mapView, temData)) {
            return true
        }

        return false
    }

    /**
     * The superclass always sees the event first. Its result is returned when the overlay is
     * hidden or when the route handlers do not consume the event.
     */
    override fun onTouchEvent(e: MotionEvent, mapView: MapView): Boolean {
        val onTouchEvent = super.onTouchEvent(e, mapView)

        //不可见状态时，做相关处理
        if (!isVisible) return onTouchEvent

        //处理地块行走路线相关区域点击事件
        if (onRouteTouchEvent(e, mapView)) {
            return true
        }

        return onTouchEvent
    }

    fun getSelectedLandRegion(): SplitRegion? {
        return selectedSplitRegion
    }

    fun isBoundClickable(): Boolean {
        return isBoundClickable
    }

    fun setBoundClickable(boundClickable: Boolean) {
        isBoundClickable = boundClickable
    }

    /**
     * Down state for edge taps, kept apart from the region-tap state because both handlers see the
     * same ACTION_DOWN.
     */
    private var boundLineStartDownX = 0f
    private var boundLineStartDownY = 0f
    private var boundLineStartDownTime = System.currentTimeMillis()

    /**
     * A tap is an ACTION_UP within 150 ms of the down, having moved less than 3dp on each axis.
     * Every polygon edge is then tested with a 16dp tolerance, and the first match wins. With a
     * region selected, onLandRegionBoundSelect fires. With no regions, onRouteBoundSelect fires.
     * If regions exist but none is selected, no callback fires, yet the event is still consumed.
     */
    private fun onBoundLineTouchEvent( e: MotionEvent, mapView: MapView, temData: SurveyLand): Boolean {
        if (!isBoundClickable) return false

        val currentPoints = getSelectedBoundPoints(temData)
        val s = currentPoints.size
        val projection = mapView.projection
        // Fewer than three points is not a polygon, so every event passes through. In that case
        // not even the down time is recorded.
        if (s < 3) return false

        val action = e.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                boundLineStartDownTime = System.currentTimeMillis()
                boundLineStartDownX = e.x
                boundLineStartDownY = e.y
            }

            MotionEvent.ACTION_UP -> {
                val upX = e.x
                val upY = e.y
                val delTime = System.currentTimeMillis() - boundLineStartDownTime
                val delX = Math.abs(boundLineStartDownX - upX)
                val delY = Math.abs(boundLineStartDownY - upY)
                // For example, at density 2.0, dp2px(3f) gives 3 × 2 + 0.5 = 6.5, truncated to 6
                // pixels.
                val moveThreshold = dp2px(3f)
                if (delTime < 150 && delX < moveThreshold && delY < moveThreshold) {
                    for (i in 0 until s) {
                        val start: ILatLng
                        val end: ILatLng
                        // With s = 4, indices 0 to 2 pair with the next point, and index 3 pairs
                        // with point 0 to close the polygon.
                        if (i <= s - 2) {
                            start = currentPoints[i]
                            end = currentPoints[i + 1]
                        } else {
                            start = currentPoints[i]
                            end = currentPoints[0] //首尾相接
                        }

                        // Projects through the MapView's projection with osmdroid GeoPoints,
                        // unlike the drawing code, which uses the IMap projection.
                        val startPoint  = projection.toPixels(GeoPoint(start.latitude, start.longitude), null);
                        val endPoint  = projection.toPixels(GeoPoint(end.latitude, end.longitude),null)

                        if (isOnSegment(Point(e.x.toInt(), e.y.toInt()),startPoint, endPoint, uiHelper.dp2px(16f))) {
                            val x1 = start.longitude
                            val y1 = start.latitude
                            val x2 = end.longitude
                            val y2 = end.latitude
                            val startLatLng = LatLng(y1, x1)
                            val endLatLng = LatLng(y2,x2)
                            val line = DirectLine(startLatLng, endLatLng)

                            if (selectedSplitRegion != null) {
                                val splitLine = SplitRegion.DirectLine(startLatLng, endLatLng)

                                onRouteActionCallBack?.onLandRegionBoundSelect(splitLine)
                            } else if (!haveSplitRegion()) {
                                onRouteActionCallBack?.onRouteBoundSelect(line)
                            }
                            return true
                        }
                    }
                }
            }
        }
        return false
    }

    //取出选择的地块绑定区域(如果有隔离地块,则选择的时隔离地块,否则是外边界)
    private fun getSelectedBoundPoints(temData: SurveyLand):List<ILatLng> {
        // Always returns a new list: the selected region's points, else the first bound's points,
        // else empty when the land has no bounds.
        val selectedBoundPoints = ArrayList<ILatLng>()

        if (selectedSplitRegion != null) {
            val points = selectedSplitRegion!!.points
            selectedBoundPoints.addAll(points)
        } else {
            val bounds = temData.bounds
            if (bounds.isEmpty()) return selectedBoundPoints
            val points = bounds[0].points
            for (point in points) {
                selectedBoundPoints.add(point)
            }
        }

        return selectedBoundPoints
    }

    private var landRegionDownTime = System.currentTimeMillis()
    /**
     * On a tap, the first split region of bounds[0] whose closed path contains the touch becomes
     * selected, and the callback is told. Any other ACTION_UP, including the end of a pan or a
     * long press, clears the selection without a callback.
     */
    private fun onLandRegionTouchEvent(e: MotionEvent, mapView: MapView, temData: SurveyLand): Boolean {
        val bounds = temData.bounds
        if (bounds.isEmpty()) return false

        val splitRegions = bounds[0].extends.splitRegions
        val action = e.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                landRegionDownTime = System.currentTimeMillis()
                landRegionStartDownX = e.x
                landRegionStartDownY = e.y
            }

            MotionEvent.ACTION_UP -> {
                val upX = e.x
                val upY = e.y
                val delTime = System.currentTimeMillis() - landRegionDownTime
                val delX = Math.abs(landRegionStartDownX - upX)
                val delY = Math.abs(landRegionStartDownY - upY)
                val moveThreshold = dp2px(3f)
                if (delTime < 150 && delX < moveThreshold && delY < moveThreshold) {
                    for (splitRegion in splitRegions) {
                        val path = getPartitionPath(splitRegion.points, map.projection)
                        if (contains(path, e)) {
                            selectedSplitRegion = splitRegion
                            // The same zero-based index that setSelectRegion takes, so
                            // drawStanderLand highlights this region.
                            selectLandRegionPosition = splitRegions.indexOf(splitRegion)
                            onRouteActionCallBack?.onLandRegionSelect(splitRegion)

                            return true
                        }
                    }
                }
                selectedSplitRegion = null
                selectLandRegionPosition = -1
            }
        }

        return false
    }

    fun getOnRouteActionCallBack(): OnRouteActionCallBack? {
        return onRouteActionCallBack
    }

    fun setOnRouteActionCallBack(onRouteActionCallBack: OnRouteActionCallBack?) {
        this.onRouteActionCallBack = onRouteActionCallBack
    }

    /**
     * Converts to pixels and rounds half up. At density 2.75, 3dp gives 8.25 + 0.5 = 8.75,
     * truncated to 8.
     */
    private fun dp2px(dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    /**
     * onLandRegionSelect reports a tapped region. onRouteBoundSelect reports an outer-bound edge
     * when no regions exist. onLandRegionBoundSelect reports an edge of the selected region.
     */
    interface OnRouteActionCallBack {
        fun onLandRegionSelect(selectedSplitRegion: SplitRegion)
        fun onRouteBoundSelect(selectedDirectLine: DirectLine)
        fun onLandRegionBoundSelect(selectedDirectLine: SplitRegion.DirectLine)
    }
}
