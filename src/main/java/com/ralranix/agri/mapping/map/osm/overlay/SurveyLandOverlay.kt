/*
 * Draws a surveyed land plot onto an osmdroid map and turns short taps on it into selection
 * callbacks. On each draw, data.type picks one of three renderers (standard, spot or custom). Each
 * renderer projects lat/lng values through the current Projection into pixels and paints
 * boundaries, obstacles, no-spray zones, routes, markers and labels. Every path builder rewinds
 * and returns the one shared tempPath, and every painter reconfigures the one shared tempPaint. So
 * each path must be drawn before the next one is built, and each painter must set every paint
 * property it relies on. Touch handling runs four hit tests in a fixed order after the base
 * overlay, and each test keeps its own down time and position to decide whether a down/up pair is
 * a tap.
 */
package com.ralranix.agri.mapping.map.osm.overlay

import android.content.Context
import android.graphics.Bitmap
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
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.map.osmdroid.overlay.OsmOverlay
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.model.CrossPoint
import com.ralranix.agri.mapping.model.DirectLine
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.RefPoint
import com.ralranix.agri.mapping.model.SplitRegion
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.utils.ColorUtil
import com.ralranix.agri.mapping.utils.UserSharedPreHelper
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import com.dorravia.support.unit.Unit

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

/**
 * Redraws the whole plot from data on every draw call; nothing projected is kept between frames,
 * so pans and zooms only need a redraw. Selection indices are public fields set by the owner,
 * while the selected split region is set and cleared here by taps.
 */
class SurveyLandOverlay(map: IMap) : OsmOverlay(map) {
    /**
     * 路径
     */
    private val tempPath = Path()

    /**
     * 坐标
     */
    private val reusedPoint = Point()

    /**
     * 画笔
     */
    private val tempPaint = Paint()

    /**
     * 地块数据
     */
    var data: SurveyLand? = null

    /**
     * Converts dp to pixels for dash lengths, label offsets and the 16 dp tolerance used when
     * tapping boundary edges.
     */
    private val uiHelper: UIHelper
    /**
     * Default area unit; drawPartitionInfo uses it to format each split region's areaSize from its
     * standard value into display text.
     */
    private val areaUnits: Unit

    /**
     * Read only by dp2px, which takes the display density from it.
     */
    private var context: Context
    /**
     * Marker icon decoded once at construction and drawn centred on each marker's first point by
     * drawMarkers.
     */
    private val homeBm: Bitmap
    /**
     * Vertex index compared with i inside drawBoundPoint, which runs once per bound, so the same
     * index highlights that vertex in every bound; -1 matches no index.
     */
    var selectBoundPointPosition = -1
    /**
     * These selection indices are compared with list.indexOf(item) while drawing, so -1 selects
     * nothing, and two equal items both resolve to the first one's index and light up together.
     */
    var selectMarkerPosition = -1
    /**
     * Index into data.obstacles; the matching obstacle gets the activated fill and is the only one
     * whose vertices are drawn.
     */
    var selectObstaclePosition = -1
    /**
     * Index into data.records in spot mode; only the matching record gets its dashed outline and
     * its vertex dots.
     */
    var selectSpotPosition = -1
    /**
     * Index into data.records in custom mode; the matching leg is stroked wider, and at zoom 20 or
     * more its vertices are numbered.
     */
    var selectSegmentPosition = -1
    /**
     * Index into data.nosprays; switches that zone to the activated fill and to activated vertex
     * colours with last-point styling.
     */
    var selectNoSprayPosition = -1
    /**
     * Receives tap results; when it is null, hits are still detected and the touch is still
     * reported as consumed.
     */
    var onRouteClickListener: OnRouteClickListener? = null
    /**
     * Split region chosen by the last tap inside a partition. Any later ACTION_UP that reaches the
     * region test without a hit clears it. While it is set, boundary-edge taps test this region's
     * outline instead of the first bound.
     */
    private var selectedSplitRegion: SplitRegion? = null

    /**
     * Down position and time are kept separately for each handler, because each of the four tap
     * tests reads only its own pair on ACTION_UP.
     */
    private var obstacleStartDownX: Float = 0F
    private var obstacleStartDownY: Float = 0F
    private var noSprayStartDownX: Float = 0F
    private var noSprayStartDownY: Float = 0F
    private var landRegionStartDownX: Float = 0F
    private var landRegionStartDownY: Float = 0F
    private var boundLineStartDownX: Float = 0F
    private var boundLineStartDownY: Float = 0F

    /**
     * Starts at construction time, so an ACTION_UP that arrives before any ACTION_DOWN measures
     * its duration from when the overlay was built.
     */
    private var obstacleStartDownTime: Long = System.currentTimeMillis()
    private var noSprayStartDownTime: Long = System.currentTimeMillis()
    private var landRegionDownTime: Long = System.currentTimeMillis()
    private var boundLineStartDownTime: Long = System.currentTimeMillis()
    /**
     * Enables the boundary-edge tap test; while false, onBoundLineTouchEvent returns false before
     * looking at the event.
     */
    var isBoundClickable = false

    /**
     * Reads context, resources and the default area unit once from the map's view and library
     * defaults; paint anti-aliasing set here persists for every draw.
     */
    init {
        uiHelper = UIHelper(map.view.context)
        context = map.view.context
        areaUnits = AreaUnits.getDefault()
        tempPaint.isAntiAlias = true
        homeBm = BitmapFactory.decodeResource(map.view.resources, R.drawable.mapping_ic_home)

    }

    /**
     * Returns early while hidden or when canvas, view or plot is missing, then dispatches on
     * data.type; a type that matches none of the three LandEnum values draws nothing. The shadow
     * flag is not read.
     */
    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (!isVisible) {
            return
        }
        canvas ?: return
        mapView ?: return
        data ?: return
        // Read once into a local so all three comparisons see the same value.
        val type: Int? = data?.type
        if (type == LandEnum.STANDER.type) {
            val projection = mapView.projection
            drawStanderLand(canvas, mapView, projection, data)
        } else if (type == LandEnum.SPOT.type) {
            val projection = mapView.projection
            drawSpotRoute(canvas, mapView, projection, data)
        } else if (type == LandEnum.CUSTOM.type) {
            val projection = mapView.projection
            drawCustomRoute(canvas, mapView, projection, data)
        }
    }


    /**
     * 自由路线绘制
     */
    private fun drawCustomRoute(
        canvas: Canvas,
        mapView: MapView,
        pj: Projection,
        data: SurveyLand?
    ) {
        // Stacking follows call order: bounds first, then obstacles, no-spray zones and legs, with
        // markers last on top.
        data ?: return
        //地块
        val bounds = data.bounds
        bounds.forEach {
            val points2 = it.points
            val boundPath = getBoundPath(points2, pj)
            // The half-transparent preference defaults to true and is read again for each item;
            // when it is false, drawBound strokes the outline without filling.
            drawBound(canvas, boundPath, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            // Vertices are painted after the outline so the dots sit above it; drawBoundPoint
            // projects the points itself and does not use tempPath.
            drawBoundPoint(canvas, pj, points2)
        }
        //障碍点
        val obstacles = data.obstacles
        obstacles.forEach {
            val obstaclePath = getObstaclePath(it.points, pj)
            // indexOf scans the list once per item, so this loop is quadratic in the obstacle
            // count and ties equal items to the first index.
            val select = selectObstaclePosition == obstacles.indexOf((it))
            drawObstacle(canvas, obstaclePath, select, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            // drawBarrierPoint returns at once for unselected obstacles, so only the selected
            // obstacle shows vertex dots.
            drawBarrierPoint(canvas, pj, it, select)
        }

        //禁喷区
        val nosprays = data.nosprays
        nosprays.forEach {
            val noSprayPath = getNoSprayPath(it.points, pj)
            val select = selectNoSprayPosition == nosprays.indexOf(it)
            drawNoSpray(canvas, noSprayPath, select, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawNoSprayPoint(canvas, pj, it, select)
        }
        //绘制航段
        val records = data.records
        val sprayWidth = data.extends.sprayWidth
        records.forEachIndexed { _, item ->
            val path = getLegPath(pj, item)
            val select = selectSegmentPosition == records.indexOf(item)
            drawSegment(canvas, path, select)

            //点
            if (pj.zoomLevel > 16) {
                drawSegmentPoint(canvas, pj, item, select)
            }
        }
        drawMarkers(canvas, pj, data.markers)
    }

    /**
     * 点喷作业绘制
     */
    private fun drawSpotRoute(
        canvas: Canvas,
        mapView: MapView,
        pj: Projection,
        data: SurveyLand?
    ) {
        // Spot jobs draw every record as a circle around its center; only the selected record adds
        // its dashed outline and its vertex dots.
        data ?: return
        //地块
        val bounds = data.bounds
        bounds.forEach {
            val points2 = it.points
            val boundPath = getBoundPath(points2, pj)
            drawBound(canvas, boundPath, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawBoundPoint(canvas, pj, points2)
        }
        //障碍点
        val obstacles = data.obstacles
        obstacles.forEach {
            val obstaclePath = getObstaclePath(it.points, pj)
            val select = selectObstaclePosition == obstacles.indexOf((it))
            drawObstacle(canvas, obstaclePath, select, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawBarrierPoint(canvas, pj, it, select)
        }
        //禁喷区
        val nosprays = data.nosprays
        nosprays.forEach {
            val noSprayPath = getNoSprayPath(it.points, pj)
            val select = selectNoSprayPosition == nosprays.indexOf(it)
            drawNoSpray(canvas, noSprayPath, select, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawNoSprayPoint(canvas, pj, it, select)
        }

        //路线点
        val records = data.records
        records.forEachIndexed { _, item ->
            //点
            val points = item.points
            val spotPath = getSpotPath(points, pj)
            val select = selectSpotPosition == records.indexOf(item)
            // Read here but not used by drawSpotBound, which ignores both of its flags.
            val isHalfTransparent = UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true)
            if (select) {
                // selected is passed as false; drawSpotBound does not read it, so the outline is
                // the same dashed ROUTE stroke either way.
                drawSpotBound(canvas, spotPath, false, isHalfTransparent)
            }
            // 绘制点喷圈
            drawSpotCircle(canvas, pj, item, select)
            if (select) {
                // Dots follow the circle so they are drawn on top of its fill.
                drawSpotPoint(canvas, pj, item, select)
            }
        }
        // Markers come last so their icons cover every route element below them.
        drawMarkers(canvas, pj, data.markers)
    }

    /**
     * 标准作业绘制
     */
    private fun drawStanderLand(canvas: Canvas, mapView: MapView, pj: Projection, data: SurveyLand?) {
        // Standard plots draw reference lines, bounds with their split regions, obstacles,
        // no-spray zones, markers, the direction line and crossing points, in that order.
        data ?: return
        //参考线
        try {
            val referenceLines = data.referenceLines
            val sprayRefLinesPath = getSprayRefLinesPath(pj, referenceLines)
            drawSprayRefLine(canvas, sprayRefLinesPath)
            val noSprayRefLinesPath = getNoSprayRefLinesPath(pj, referenceLines)
            drawNoSprayRefLine(canvas, noSprayRefLinesPath)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        //地块
        ArrayList(data.bounds).forEach {
            // Iterates over a copy of data.bounds, so indices and lookups below refer to the
            // copy's order at the moment of this draw.
            val points2 = it.points
            val boundPath = getBoundPath(points2, pj)
            drawBound(canvas, boundPath, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            val splitRegions = it.extends.splitRegions

            // Each partition is filled or outlined, labelled and given its direction line. These
            // calls rebuild tempPath, which is why the bound's own path has already been drawn
            // above.
            splitRegions.forEach { partition ->
                val boundPath = getPartitionPath(partition.points, pj)
                boundPath?.apply {
                    // position is the 1-based order in this bound's list and is shown next to the
                    // id; for example, the third region with id 7 reads #7(3).
                    val position = splitRegions.indexOf(partition) + 1
                    // halfTransparent is the literal true here, not the user preference; selection
                    // compares ids, so a replaced region object with the same id stays selected.
                    drawPartition(canvas, this, partition, true, selectedSplitRegion?.id == partition.id)
                    drawPartitionInfo(canvas, pj, partition, position)
                    // getSplitRegionDirectLinePath rewinds tempPath, so the partition path held by
                    // this apply block is overwritten from this line on.
                    val path = getSplitRegionDirectLinePath(partition, pj)
                    drawSplitDirectLine(canvas, path)
                }

            }
            // Bound vertices are drawn after the partitions so they sit above the dashed region
            // outlines.
            drawBoundPoint(canvas, pj, points2)
        }
        //障碍点
        val obstacleList = ArrayList(data.obstacles)
        obstacleList.forEach {
            val obstaclePath = getObstaclePath(it.points, pj)
            val select = selectObstaclePosition == obstacleList.indexOf((it))
            drawObstacle(canvas, obstaclePath, select, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawBarrierPoint(canvas, pj, it, select)
        }
        //禁喷区
        val noSprayList = ArrayList(data.nosprays)
        noSprayList.forEach {
            val noSprayPath = getNoSprayPath(it.points, pj)
            val select = selectNoSprayPosition == noSprayList.indexOf(it)
            drawNoSpray(canvas, noSprayPath, select, UserSharedPreHelper.getBoolean(mapView.context, "land_half_transparent", true))
            drawNoSprayPoint(canvas, pj, it, select)
        }
        // Markers are drawn before the direction line and crossing points, so those two can
        // overlap the icons.
        drawMarkers(canvas, pj, ArrayList(data.markers))

        //直线
        val drawLine = !haveSplitRegion()
        if (drawLine) {
            val path = getDirectLinePath(pj, data.extends.directLine)
            drawDirectLine(canvas, path)
        }
        // Crossing points are drawn last, so they stay above every other layer.
        drawBoundCrossPoints(canvas, pj, ArrayList(data.boundCrossPoints))
    }

    /**
     * Fills a translucent dot at each crossing point, using the obstacle colour at alpha 96 and
     * the activated-point radius; an empty list draws nothing.
     */
    private fun drawBoundCrossPoints(
        canvas: Canvas,
        pj: Projection,
        boundCrossPoints: List<CrossPoint>
    ) {
        val ptFillPaint = tempPaint
        // Cleared so a dash left by an earlier painter does not carry over onto these fills.
        ptFillPaint.pathEffect = null
        val radiusLatest = MapObjectRes.getDimen().POINT_RADIUS_ACTIVATED.toFloat()
        for (point in boundCrossPoints) {
            val ptDraw = pj.toPixels(GeoPoint(point.latitude, point.longitude), null)
            ptFillPaint.style = Paint.Style.FILL
            ptFillPaint.color =
                ColorUtil.getAlphaColor(MapObjectRes.getColor().OBSTACLE, 96)
            canvas.drawCircle(ptDraw.x.toFloat(), ptDraw.y.toFloat(), radiusLatest, ptFillPaint)
        }

    }

    /**
     * 绘制地块
     */
    private fun drawBound(canvas: Canvas, boundPath: Path?, halfTransparent: Boolean) {
        // When halfTransparent is set, fills with BOUND_FILL first, then always strokes the BOUND
        // outline over it, so the fill never hides the border.
        boundPath ?: return
        val mPaint = tempPaint
        mPaint.pathEffect = null
        if (halfTransparent) {
            val boundFillColor = MapObjectRes.getColor().BOUND_FILL
            mPaint.style = Paint.Style.FILL
            mPaint.color = boundFillColor
            mPaint.strokeWidth = MapObjectRes.getDimen().BOUND_BORDER

            canvas.drawPath(boundPath, mPaint)
        }
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = MapObjectRes.getDimen().BOUND_BORDER
        mPaint.color = MapObjectRes.getColor().BOUND
        canvas.drawPath(boundPath, mPaint)
    }

    /**
     * 绘制分区
     */
    private fun drawPartition(
        canvas: Canvas,
        boundPath: Path?,
        partition: SplitRegion,
        halfTransparent: Boolean,
        selected: Boolean
    ) {
        // Fill and outline for one split region; the outline is always drawn, dashed, on top of
        // any fill.
        boundPath ?: return
        val mPaint = tempPaint
        mPaint.pathEffect = null
        if (halfTransparent) {

            // Traced cases: enabled and selected gives SPLIT_BOUND_DISABLE_FILL; disabled gives
            // SPLIT_BOUND_DISABLE_FILL; enabled and unselected draws no fill, because the check
            // below skips it.
            val boundFillColor =
                if (partition.isEnable) if (selected) MapObjectRes.getColor().SPLIT_BOUND_DISABLE_FILL else MapObjectRes.getColor().SPLIT_BOUND_FILL else MapObjectRes.getColor().SPLIT_BOUND_DISABLE_FILL
            if (selected || !partition.isEnable) {
                mPaint.style = Paint.Style.FILL
                mPaint.color = boundFillColor
                canvas.drawPath(boundPath, mPaint)
            }
        }
        mPaint.strokeWidth = MapObjectRes.getDimen().LINE_SIZE_1
        mPaint.style = Paint.Style.STROKE
        // Dashes are 6 dp on and 2 dp off with a phase of 8 px. The effect stays on tempPaint,
        // which is why later painters set pathEffect themselves.
        mPaint.pathEffect = DashPathEffect(
            floatArrayOf(uiHelper.dp2px(6f).toFloat(), uiHelper.dp2px(2f).toFloat()), 8f
        )
        mPaint.color = MapObjectRes.getColor().SPLIT_BOUND
        canvas.drawPath(boundPath, mPaint)
    }

    /**
     * 绘制分区信息
     */
    private fun drawPartitionInfo(
        canvas: Canvas,
        pj: Projection,
        partition: SplitRegion,
        position: Int
    ) {
        // Labels appear only at zoom 18 and above, so lower zooms show the dashed outline alone.
        if (pj.zoomLevel < 18) {
            return
        }
        val mPaint = tempPaint
        // The label anchor is the center that LatLngBounds reports for the region's points,
        // projected to screen pixels.
        val center: ILatLng = LatLngBounds.fromPoints(partition.points).center
        val ptDraw = pj.toPixels(
            GeoPoint(
                center.getLatitude(),
                center.getLongitude()
            ), null
        )
        val area: String = areaUnits.formatFromStandard(partition.areaSize)
        mPaint.pathEffect = null
        mPaint.color = MapObjectRes.getColor().TEXT_SHADOW
        mPaint.style = Paint.Style.FILL_AND_STROKE
        mPaint.strokeWidth = MapObjectRes.getDimen().TEXT_SHADOW_SIZE
        mPaint.textSize = MapObjectRes.getDimen().TEXT_SIZE_3
        // fh is one line height (descent minus the negative ascent) and drops the area line
        // directly under the id line.
        val fh = mPaint.descent() - mPaint.ascent()
        // The shadow pass draws both lines with FILL_AND_STROKE at the shadow width. The fill pass
        // below repeats them in TEXT colour on top, giving outlined text.
        canvas.drawText(
            "#${partition.id}(${position})",
            ptDraw.x.toFloat(),
            ptDraw.y.toFloat(),
            mPaint
        )
        canvas.drawText(
            area,
            ptDraw.x.toFloat(),
            ptDraw.y + fh,
            mPaint
        )

        mPaint.color = MapObjectRes.getColor().TEXT
        mPaint.style = Paint.Style.FILL
        canvas.drawText(
            "#${partition.id}(${position})",
            ptDraw.x.toFloat(),
            ptDraw.y.toFloat(),
            mPaint
        )
        canvas.drawText(
            area,
            ptDraw.x.toFloat(),
            ptDraw.y + fh,
            mPaint
        )
    }

    /**
     * Builds a closed polygon from the region's points into tempPath and returns null for an empty
     * list. Unlike getBoundPath, every vertex is projected into a new Point.
     */
    private fun getPartitionPath(
        points: List<ILatLng>,
        pj: Projection
    ): Path? {
        val size = points.size
        return if (size <= 0) null else {
            val dirPath = tempPath
            val firstPoint = points[0]
            val ptFirst = pj.toPixels(
                GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                null
            )
            dirPath.rewind()
            dirPath.moveTo(ptFirst.x.toFloat(), ptFirst.y.toFloat())
            for (i in 1 until size) {
                val firstPoint = points[i]
                val ptDraw = pj.toPixels(
                    GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                    null
                )
                dirPath.lineTo(ptDraw.x.toFloat(), ptDraw.y.toFloat())
            }
            dirPath.close()
            dirPath
        }
    }

    /**
     * Strokes a region's direction line solid in COLOR_SELECTED at BOUND_BORDER_SPLIT width; a
     * null path draws nothing.
     */
    private fun drawSplitDirectLine(canvas: Canvas, path: Path?) {
        path ?: return
        val rPaint = tempPaint
        rPaint.style = Paint.Style.STROKE
        rPaint.strokeWidth = MapObjectRes.getDimen().BOUND_BORDER_SPLIT
        rPaint.pathEffect = null
        rPaint.color = MapObjectRes.getColor().COLOR_SELECTED

        canvas.drawPath(path, rPaint)
    }

    /**
     * Uses the region's own directLine when one is set. Otherwise it falls back to the region's
     * first two vertices, but only when the region has more than two points.
     */
    private fun getSplitRegionDirectLinePath(partition: SplitRegion, pj: Projection): Path? {
        val directLine = partition.directLine
        val positions = ArrayList<Any>()
        if (directLine == null) {
            val positions1 = partition.points
            // Example: a triangle qualifies and draws its first edge, while a region with two or
            // fewer points returns null.
            if (positions1.size <= 2) return null
            positions.add(positions1[0])
            positions.add(positions1[1])
        } else {
            val start = directLine.start
            val end = directLine.end
            positions.add(start)
            positions.add(end)
        }
        val size = positions.size
        val dirPath = tempPath
        // positions holds Any, so each entry is cast back; both branches only add ILatLng values.
        val firstPoint = positions[0] as ILatLng
        val ptFirst =
            pj.toPixels(
                GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                null
            )
        dirPath.rewind()
        dirPath.moveTo(ptFirst.x.toFloat(), ptFirst.y.toFloat())
        for (i in 1 until size) {
            val point = positions[i] as ILatLng
            val ptDraw = pj.toPixels(
                GeoPoint(point.getLatitude(), point.getLongitude()),
                null
            )
            dirPath.lineTo(ptDraw.x.toFloat(), ptDraw.y.toFloat())
        }
        // Closing a two-point path adds the return stroke along the same segment, so the result
        // still looks like one line.
        dirPath.close()
        return dirPath
    }


    /**
     * 绘制地块点
     */
    private fun drawBoundPoint(canvas: Canvas, projection: Projection, points: List<RecordPoint>) {
        // Empty bounds draw nothing; otherwise every vertex gets a dot, and above zoom 18 it also
        // gets a number.
        if (points.size <= 0) return
        val count = points.size
        val mPaint = tempPaint
        val radius = MapObjectRes.getDimen().POINT_RADIUS.toFloat()
        val radiusLatest = MapObjectRes.getDimen().POINT_RADIUS_ACTIVATED.toFloat()
        val radiusSelect = MapObjectRes.getDimen().POINT_RADIUS_SELECTED.toFloat()
        val radiusLast = MapObjectRes.getDimen().POINT_RADIUS_LAST.toFloat()
        val stroke = MapObjectRes.getDimen().POINT_BORDER

        for (i in 0 until count) {
            val item = points[i]
            val ptDraw =
                projection.toPixels(GeoPoint(item.getLatitude(), item.getLongitude()), null)
            // The last vertex gets its own colours and fill radius so the end of the ring stands
            // out from the other vertices.
            val isLast = i == count - 1
            val selected: Boolean = selectBoundPointPosition == i
            // Selected vertex: a FILL_AND_STROKE circle in the border colour at radiusSelect, then
            // a fill in the selected colour at the same radius, leaving a ring half the stroke
            // width wide.
            if (selected) {
                mPaint.strokeWidth = stroke
                mPaint.color = MapObjectRes.getColor().POINT_SELECTED_BORDER
                mPaint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    radiusSelect,
                    mPaint
                )
                mPaint.color = MapObjectRes.getColor().POINT_SELECTED
                mPaint.style = Paint.Style.FILL
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    radiusSelect,
                    mPaint
                )
            } else {
                // Unselected vertex: a border disc at the activated radius, then an inner fill at
                // radiusLast for the last vertex or at the activated radius for the others.
                mPaint.strokeWidth = stroke
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST_BORDER else MapObjectRes.getColor().BOUND_POINT_ACTIVATED_BORDER
                mPaint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    radiusLatest,
                    mPaint
                )
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST else MapObjectRes.getColor().BOUND_POINT_ACTIVATED
                mPaint.style = Paint.Style.FILL
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
            }
            // Above zoom 18, numbers are shown 1-based and offset 4 dp down and right, drawn first
            // with a black outline and then in TEXT colour.
            if (projection.zoomLevel > 18) {
                mPaint.color = Color.BLACK
                mPaint.textSize = MapObjectRes.getDimen().TEXT_SIZE_3
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.strokeWidth = MapObjectRes.getDimen().TEXT_SHADOW_SIZE
                val offset = uiHelper.dp2px(4f).toFloat()
                canvas.drawText(
                    "${i + 1}",
                    ptDraw.x + offset,
                    ptDraw.y + offset,
                    mPaint
                )
                mPaint.color = MapObjectRes.getColor().TEXT
                mPaint.style = Paint.Style.FILL
                canvas.drawText(
                    "${i + 1}",
                    ptDraw.x + offset,
                    ptDraw.y + offset,
                    mPaint
                )
            }
        }
    }

    /**
     * 获取地块路径
     */
    private fun getBoundPath(
        points: List<RecordPoint>,
        pj: Projection
    ): Path? {
        // Closed polygon of a bound's vertices in tempPath, or null when there are no points;
        // close() adds the edge from the last vertex back to the first.
        val size = points.size
        return if (size <= 0) null else {
            val boundPath = tempPath
            val firstPoint = points[0]
            val ptFirst = pj.toPixels(
                GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                reusedPoint
            )
            boundPath.rewind()
            boundPath.moveTo(ptFirst.x.toFloat(), ptFirst.y.toFloat())
            for (i in 1 until size) {
                val firstPoint = points[i]
                val ptDraw = pj.toPixels(
                    GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                    null
                )
                boundPath.lineTo(ptDraw.x.toFloat(), ptDraw.y.toFloat())
            }
            boundPath.close()
            boundPath
        }
    }

    /**
     * 获取障碍物路径
     */
    private fun getObstaclePath(
        points: List<RecordPoint>,
        pj: Projection
    ): Path? {
        // Same construction as getBoundPath; onObstacleTouchEvent also calls it for hit testing,
        // which rewrites tempPath outside any draw.
        val size = points.size
        return if (size <= 0) null else {
            val obstaclePath = tempPath
            val firstPoint = points[0]
            val ptFirst = pj.toPixels(
                GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                reusedPoint
            )
            obstaclePath.rewind()
            obstaclePath.moveTo(ptFirst.x.toFloat(), ptFirst.y.toFloat())
            for (i in 1 until size) {
                val point = points[i]
                val ptDraw = pj.toPixels(
                    GeoPoint(point.getLatitude(), point.getLongitude()),
                    null
                )
                obstaclePath.lineTo(ptDraw.x.toFloat(), ptDraw.y.toFloat())
            }
            obstaclePath.close()
            obstaclePath
        }
    }


    /**
     * 绘制障碍物
     */
    private fun drawObstacle(
        canvas: Canvas,
        obstaclePath: Path?,
        selected: Boolean,
        halfTransparent: Boolean
    ) {
        // Fills only in half-transparent mode, with the activated colour when selected and the
        // normal colour otherwise; the OBSTACLE outline is always stroked on top.
        obstaclePath ?: return
        val path = obstaclePath
        val obstacleCircle = tempPaint
        obstacleCircle.pathEffect = null
        if (halfTransparent) {
            val fillColor =
                if (selected) MapObjectRes.getColor().OBSTACLE_ACTIVATED_FILL else MapObjectRes.getColor().OBSTACLE_FILL
            obstacleCircle.style = Paint.Style.FILL
            obstacleCircle.color = fillColor
            canvas.drawPath(path, obstacleCircle)
        }
        obstacleCircle.style = Paint.Style.STROKE
        obstacleCircle.strokeWidth = MapObjectRes.getDimen().OBSTACLE_BORDER
        obstacleCircle.color = MapObjectRes.getColor().OBSTACLE
        canvas.drawPath(path, obstacleCircle)
    }

    /**
     * 绘制障碍点
     */
    private fun drawBarrierPoint(
        canvas: Canvas,
        projection: Projection,
        obstacle: SurveyLand.Obstacle?,
        selected: Boolean
    ) {
        // Returns for unselected obstacles, so vertex dots exist only for the selected obstacle.
        if (!selected) return
        val points = obstacle?.points ?: return
        val count = points.size
        val mPaint = tempPaint
        val radiusLast = MapObjectRes.getDimen().POINT_RADIUS_LAST
        val radiusLatest = MapObjectRes.getDimen().POINT_RADIUS_ACTIVATED
        val radius = MapObjectRes.getDimen().POINT_RADIUS
        mPaint.pathEffect = null

        for (i in 0 until count) {
            val item = points[i]
            val ptDraw =
                projection.toPixels(GeoPoint(item.getLatitude(), item.getLongitude()), null)
            // The last vertex uses POINT_LAST colours and radius, and the others use the
            // obstacle-activated pair; each is an outlined disc followed by a fill at the same
            // radius.
            val isLast = i == count - 1
            if (selected) {
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST_BORDER else MapObjectRes.getColor().OBSTACLE_POINT_ACTIVATED_BORDER
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.strokeWidth = MapObjectRes.getDimen().OBSTACLE_BORDER
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST else MapObjectRes.getColor().OBSTACLE_POINT_ACTIVATED
                mPaint.style = Paint.Style.FILL
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
            } else {
                mPaint.style = Paint.Style.FILL
                mPaint.color = MapObjectRes.getColor().OBSTACLE_POINT
                canvas.drawCircle(ptDraw.x.toFloat(), ptDraw.y.toFloat(), radius, mPaint)
            }
        }
    }

    /**
     * 获取禁喷区路径
     */
    private fun getNoSprayPath(
        points: List<RecordPoint>,
        pj: Projection
    ): Path? {
        // Same closed-polygon build as the bound and obstacle paths; onNoSprayTouchEvent also uses
        // it for hit testing.
        val size = points.size
        return if (size <= 0) null else {
            val noSprayPath = tempPath
            val firstPoint = points[0]
            val ptFirst = pj.toPixels(
                GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                reusedPoint
            )
            noSprayPath.rewind()
            noSprayPath.moveTo(ptFirst.x.toFloat(), ptFirst.y.toFloat())
            for (i in 1 until size) {
                val firstPoint = points[i]
                val ptDraw = pj.toPixels(
                    GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                    null
                )
                noSprayPath.lineTo(ptDraw.x.toFloat(), ptDraw.y.toFloat())
            }
            noSprayPath.close()
            noSprayPath
        }
    }

    /**
     * 绘制禁喷区
     */
    private fun drawNoSpray(
        canvas: Canvas,
        noSprayPath: Path?,
        selected: Boolean,
        halfTransparent: Boolean
    ) {
        // Fills only in half-transparent mode, with the activated colour for the selected zone,
        // then always strokes the UNSPRAY outline.
        noSprayPath ?: return
        val path = noSprayPath
        val mPaint = tempPaint
        mPaint.pathEffect = null
        if (halfTransparent) {
            val COLOR_FILL =
                if (selected) MapObjectRes.getColor().UNSPRAY_ACTIVATED_FILL else MapObjectRes.getColor().UNSPRAY_FILL
            mPaint.style = Paint.Style.FILL
            mPaint.color = COLOR_FILL
            canvas.drawPath(path, mPaint)
        }
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = MapObjectRes.getDimen().UNSPRAY_BORDER
        mPaint.color = MapObjectRes.getColor().UNSPRAY
        canvas.drawPath(path, mPaint)
    }

    /**
     * 绘制禁喷区点
     */
    private fun drawNoSprayPoint(
        canvas: Canvas,
        projection: Projection,
        noSpray: SurveyLand.NoSpray?,
        selected: Boolean
    ) {
        // Unlike obstacles, every no-spray zone shows vertices. The selected zone gets activated
        // colours with last-point styling, and the others get plain UNSPRAY_POINT dots at
        // POINT_RADIUS.
        val points = noSpray?.points ?: return
        val count = points.size
        val mPaint = tempPaint
        mPaint.pathEffect = null
        val radiusLast = MapObjectRes.getDimen().POINT_RADIUS_LAST
        val radiusLatest = MapObjectRes.getDimen().POINT_RADIUS_ACTIVATED
        val radius = MapObjectRes.getDimen().POINT_RADIUS

        for (i in 0 until count) {
            val item = points[i]
            val ptDraw =
                projection.toPixels(GeoPoint(item.getLatitude(), item.getLongitude()), null)
            val isLast = i == count - 1
            if (selected) {
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST_BORDER else MapObjectRes.getColor().UNSPRAY_POINT_ACTIVATED_BORDER
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.strokeWidth = MapObjectRes.getDimen().UNSPRAY_BORDER
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST else MapObjectRes.getColor().UNSPRAY_POINT_ACTIVATED
                mPaint.style = Paint.Style.FILL
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
            } else {
                mPaint.style = Paint.Style.FILL
                mPaint.color = MapObjectRes.getColor().UNSPRAY_POINT
                canvas.drawCircle(ptDraw.x.toFloat(), ptDraw.y.toFloat(), radius, mPaint)
            }
        }
    }


    /**
     * 获取点喷路线路径
     */
    private fun getSpotPath(
        points: List<RecordPoint>,
        pj: Projection
    ): Path? {
        // Closed polygon of a spot record's points; the spot renderer uses it only for the dashed
        // outline of the selected record.
        val size = points.size
        return if (size <= 0) null else {
            val dirPath = tempPath
            val firstPoint = points[0]
            val ptFirst = pj.toPixels(
                GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                reusedPoint
            )
            dirPath.rewind()
            dirPath.moveTo(ptFirst.x.toFloat(), ptFirst.y.toFloat())
            for (i in 1 until size) {
                val firstPoint = points[i]
                val ptDraw = pj.toPixels(
                    GeoPoint(firstPoint.getLatitude(), firstPoint.getLongitude()),
                    null
                )
                dirPath.lineTo(ptDraw.x.toFloat(), ptDraw.y.toFloat())
            }
            dirPath.close()
            dirPath
        }
    }

    /**
     * 绘制点喷路线边界
     */
    private fun drawSpotBound(
        canvas: Canvas,
        path: Path?,
        selected: Boolean,
        halfTransparent: Boolean
    ) {
        // Dash intervals are 6 px on and 2 px off with a 2 dp phase, stroked in ROUTE at
        // SPIRAL_BORDER width.
        path ?: return
        val rPaint = tempPaint
        rPaint.pathEffect = DashPathEffect(floatArrayOf(6f, 2f), uiHelper.dp2px(2f).toFloat())
        rPaint.style = Paint.Style.STROKE
        rPaint.strokeWidth = MapObjectRes.getDimen().SPIRAL_BORDER
        rPaint.color = MapObjectRes.getColor().ROUTE

        canvas.drawPath(path, rPaint)
    }

    /**
     * 绘制点喷点
     */
    private fun drawSpotPoint(
        canvas: Canvas,
        projection: Projection,
        record: SurveyLand.Record?,
        selected: Boolean
    ) {
        // A null record draws nothing; the spot renderer calls this only for the selected record,
        // so the selected branch is the one that runs there.
        val points = record?.points ?: return
        val count = points.size
        val mPaint = tempPaint
        val radiusLast = MapObjectRes.getDimen().POINT_RADIUS_LAST
        val radiusLatest = MapObjectRes.getDimen().POINT_RADIUS_ACTIVATED
        val radius = MapObjectRes.getDimen().POINT_RADIUS
        mPaint.pathEffect = null

        for (i in 0 until count) {
            val item = points[i]
            val ptDraw =
                projection.toPixels(GeoPoint(item.getLatitude(), item.getLongitude()), null)
            val isLast = i == count - 1
            if (selected) {
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST_BORDER else MapObjectRes.getColor().ROUTE_POINT_ACTIVATED_BORDER
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.strokeWidth = MapObjectRes.getDimen().BOUND_BORDER
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST else MapObjectRes.getColor().ROUTE_POINT_ACTIVATED
                mPaint.style = Paint.Style.FILL
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
            } else {
                mPaint.style = Paint.Style.FILL
                mPaint.color = MapObjectRes.getColor().ROUTE_POINT
                canvas.drawCircle(ptDraw.x.toFloat(), ptDraw.y.toFloat(), radius, mPaint)
            }

        }
    }

    /**
     * 绘制点喷圈
     */
    private fun drawSpotCircle(
        canvas: Canvas,
        projection: Projection,
        record: SurveyLand.Record?,
        selected: Boolean
    ) {
        // Needs record.extends and its center. The radius in meters goes through metersToPixels at
        // the current zoom, so the circle keeps its ground size as the map zooms.
        record ?: return
        val extends = record.extends ?: return
        val center = extends.center ?: return
        val radiusPixels =
            projection.metersToPixels(record.extends.radius.toFloat())
        val mPaint = tempPaint
        val ptDraw = projection.toPixels(GeoPoint(center.lat, center.lng), null)
        mPaint.pathEffect = null
        mPaint.color =
            if (selected) MapObjectRes.getColor().ROUTE_ACTIVATED else MapObjectRes.getColor().ROUTE
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth =
            if (selected) MapObjectRes.getDimen().LINE_SIZE_2 else MapObjectRes.getDimen().LINE_SIZE_1
        // The outline is drawn first, then a ROUTE_FILL disc over the same circle; the selected
        // record gets the activated colour and the thicker line.
        canvas.drawCircle(ptDraw.x.toFloat(), ptDraw.y.toFloat(), radiusPixels, mPaint)
        mPaint.color = MapObjectRes.getColor().ROUTE_FILL
        mPaint.style = Paint.Style.FILL
        canvas.drawCircle(ptDraw.x.toFloat(), ptDraw.y.toFloat(), radiusPixels, mPaint)
        // The id label appears only above zoom 22. It is centred horizontally by half its measured
        // width and lowered by half a line height.
        if (projection.zoomLevel > 22) {
            mPaint.textSize = MapObjectRes.getDimen().TEXT_SIZE_3
            mPaint.color = MapObjectRes.getColor().TEXT_SHADOW
            mPaint.strokeWidth = MapObjectRes.getDimen().TEXT_SHADOW_SIZE
            mPaint.style = Paint.Style.FILL_AND_STROKE
            val title = "#${record.id}"
            val fh = mPaint.descent() - mPaint.ascent()
            val widthPixels = mPaint.measureText(title)
            canvas.drawText(
                title,
                ptDraw.x.toFloat() - widthPixels / 2f,
                ptDraw.y.toFloat() + fh / 2f,
                mPaint
            )
            mPaint.color =
                if (selected) MapObjectRes.getColor().COLOR_SELECTED else MapObjectRes.getColor().TEXT
            mPaint.style = Paint.Style.FILL
            canvas.drawText(
                title,
                ptDraw.x.toFloat() - widthPixels / 2f,
                ptDraw.y.toFloat() + fh / 2f,
                mPaint
            )
        }
    }

    /**
     * 获取航段路径
     */
    private fun getLegPath(projection: Projection, vector: SurveyLand.Record?): Path? {
        // Builds an open polyline (no close) through the record's points. The loop starts at index
        // 0, so the first lineTo goes to the start point itself.
        vector ?: return null
        val positions: List<RecordPoint> = vector.points
        if (positions.size == 0) return null
        val path = tempPath
        val point = projection.toPixels(
            GeoPoint(positions[0].getLatitude(), positions[0].getLongitude()),
            null,
        )
        path.rewind()
        path.moveTo(point.x.toFloat(), point.y.toFloat())
        positions.forEach {
            val point = projection.toPixels(
                GeoPoint(it.getLatitude(), it.getLongitude()),
                null,
            )
            path.lineTo(point.x.toFloat(), point.y.toFloat())
        }
        return path
    }

    /**
     * 绘制航段
     */
    private fun drawSegment(canvas: Canvas, path: Path?, selected: Boolean) {
        // Always strokes in ROUTE_ACTIVATED; selection only widens the stroke from LINE_SIZE_1 to
        // LINE_SIZE_2.
        path ?: return
        val rPaint = tempPaint
        rPaint.color = MapObjectRes.getColor().ROUTE_ACTIVATED
        rPaint.style = Paint.Style.STROKE
        rPaint.strokeWidth =
            if (selected) MapObjectRes.getDimen().LINE_SIZE_2 else MapObjectRes.getDimen().LINE_SIZE_1
        canvas.drawPath(path, rPaint)
    }

    /**
     * 绘制航段点
     */
    private fun drawSegmentPoint(
        canvas: Canvas,
        projection: Projection,
        record: SurveyLand.Record,
        selected: Boolean
    ) {
        // Vertex dots for one leg; the selected leg uses activated colours with last-point
        // styling, and other legs use small ROUTE_POINT dots.
        val points = record.points
        val count = points.size
        val mPaint = tempPaint
        val radiusLast = MapObjectRes.getDimen().POINT_RADIUS_LAST
        val radiusLatest = MapObjectRes.getDimen().POINT_RADIUS_ACTIVATED
        val radius = MapObjectRes.getDimen().POINT_RADIUS
        for (i in 0 until count) {
            val item = points[i]
            val ptDraw =
                projection.toPixels(GeoPoint(item.getLatitude(), item.getLongitude()), null)
            val isLast = i == count - 1
            if (selected) {
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST_BORDER else MapObjectRes.getColor().ROUTE_POINT_ACTIVATED_BORDER
                mPaint.style = Paint.Style.FILL_AND_STROKE
                mPaint.strokeWidth =
                    MapObjectRes.getDimen().BOUND_BORDER
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
                mPaint.color =
                    if (isLast) MapObjectRes.getColor().POINT_LAST else MapObjectRes.getColor().ROUTE_POINT_ACTIVATED
                mPaint.style = Paint.Style.FILL
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    if (isLast) radiusLast else radiusLatest,
                    mPaint
                )
            } else {
                mPaint.style = Paint.Style.FILL
                mPaint.color = MapObjectRes.getColor().ROUTE_POINT
                canvas.drawCircle(
                    ptDraw.x.toFloat(),
                    ptDraw.y.toFloat(),
                    radius,
                    mPaint
                )
            }
            val textWidth = mPaint.measureText("1")
            val fontMetrics = mPaint.fontMetrics
            // top is negative and bottom positive, so fh is negative and y - fh + 3 puts the
            // number below the dot.
            val fh = fontMetrics.top - fontMetrics.bottom
            // Numbers are drawn only for the selected leg, and only at zoom 20 or more.
            if (projection.zoomLevel >= 20 && selected) {
                mPaint.textSize = MapObjectRes.getDimen().TEXT_SIZE_3
                mPaint.color = MapObjectRes.getColor().TEXT_SHADOW
                mPaint.strokeWidth = MapObjectRes.getDimen().TEXT_SHADOW_SIZE
                mPaint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawText(
                    "${i + 1}",
                    ptDraw.x.toFloat() - textWidth / 2,
                    ptDraw.y.toFloat() - fh + 3f,
                    mPaint
                )
                mPaint.color = MapObjectRes.getColor().TEXT
                mPaint.style = Paint.Style.FILL
                canvas.drawText(
                    "${i + 1}",
                    (ptDraw.x - textWidth / 2),
                    (ptDraw.y - fh + 3),
                    mPaint
                )
            }
        }
    }

    /**
     * 绘制标记
     */
    private fun drawMarkers(
        cacheCanvas: Canvas,
        pj: Projection,
        markers: List<SurveyLand.Marker>
    ) {
        // Each marker is drawn at its first point, and markers without points are skipped; an
        // empty list returns before touching the paint.
        if (markers.isEmpty()) return
        val mPaint = tempPaint
        mPaint.pathEffect = null
        mPaint.color = MapObjectRes.getColor().COLOR_SELECTED
        markers.forEachIndexed { _, item ->
            val points = item.points
            if (points.size == 0) return@forEachIndexed
            val ptFirst = points[0]
            val ptDraw = pj.toPixels(
                GeoPoint(ptFirst.getLatitude(), ptFirst.getLongitude()),
                null
            )
            // indexOf gives the position in the list passed in, which in standard mode is a copy
            // of data.markers.
            val selected = selectMarkerPosition == markers.indexOf(item)
            // A selected marker gets a translucent COLOR_SELECTED dot at alpha 80 under its icon.
            if (selected) {
                mPaint.color = ColorUtil.getAlphaColor(
                    MapObjectRes.getColor().COLOR_SELECTED,
                    80
                )
                mPaint.style = Paint.Style.FILL
                val radius = MapObjectRes.getDimen().POINT_RADIUS.toFloat()
                cacheCanvas.drawCircle(ptDraw.x.toFloat(), ptDraw.y.toFloat(), radius, mPaint)
            }
            // Resets alpha so the bitmap is drawn opaque, even right after the translucent
            // selection dot.
            mPaint.alpha = 255
            cacheCanvas.drawBitmap(
                homeBm,
                (ptDraw.x - homeBm.width / 2).toFloat(),
                (ptDraw.y - homeBm.height / 2).toFloat(),
                mPaint
            )

            // Above zoom 18, the marker id is written 10 dp down and right of the point, shadow
            // first and then text.
            if (pj.zoomLevel > 18) {
                mPaint.textSize = MapObjectRes.getDimen().TEXT_SIZE_3
                mPaint.strokeWidth = MapObjectRes.getDimen().TEXT_SHADOW_SIZE
                mPaint.color = MapObjectRes.getColor().TEXT_SHADOW
                mPaint.style = Paint.Style.FILL_AND_STROKE
                val offset = uiHelper.dp2px(10f).toFloat()
                cacheCanvas.drawText(
                    item.id.toString(),
                    ptDraw.x + offset,
                    ptDraw.y + offset,
                    mPaint
                )
                mPaint.color = MapObjectRes.getColor().TEXT
                mPaint.style = Paint.Style.FILL
                cacheCanvas.drawText(
                    item.id.toString(),
                    ptDraw.x + offset,
                    ptDraw.y + offset,
                    mPaint
                )
            }
        }
    }

    /**
     * Two-point open path from the start to the end of the plot's direction line; returns null
     * when none is set.
     */
    private fun getDirectLinePath(
        projection: Projection,
        directLine: DirectLine?
    ): Path? {
        directLine ?: return null
        val rPath = tempPath
        val start = directLine.start
        val end = directLine.end
        val ptStart = projection.toPixels(
            GeoPoint(start.getLatitude(), start.getLongitude()),
            null,
        )
        val ptEnd = projection.toPixels(GeoPoint(end.getLatitude(), end.getLongitude()), null)
        rPath.rewind()
        rPath.moveTo(ptStart.x.toFloat(), ptStart.y.toFloat())
        rPath.lineTo(ptEnd.x.toFloat(), ptEnd.y.toFloat())
        return rPath
    }

    /**
     * 绘制直线
     */
    private fun drawDirectLine(canvas: Canvas, path: Path?) {
        // Solid COLOR_SELECTED stroke at BOUND_BORDER width; a null path draws nothing.
        path ?: return
        val rPaint = tempPaint
        rPaint.style = Paint.Style.STROKE
        rPaint.strokeWidth = MapObjectRes.getDimen().BOUND_BORDER
        rPaint.pathEffect = null
        rPaint.color = MapObjectRes.getColor().COLOR_SELECTED

        canvas.drawPath(path, rPaint)
    }

    /**
     * 获取作业参考线路径
     */
    private fun getSprayRefLinesPath(
        projection: Projection,
        refLines: List<SurveyLand.RefLine>
    ): Path {
        // All reference lines go into one path. Each line starts with a moveTo its first point; a
        // later point of type 1 or 2 is joined from the previous point, and any other type starts
        // a new subpath. For A, B(1), C(0), D(2), this gives segments A–B and C–D.
        val path = tempPath
        path.rewind()
        val count = refLines.size
        for (i in 0 until count) {
            val points = refLines[i].points
            // Empty reference lines are skipped; an empty list returns an empty, non-null path.
            if (points.isEmpty()) continue
            val first = points[0]
            val ptFirst = projection.toPixels(
                GeoPoint(first.getLatitude(), first.getLongitude()),
                null
            )
            path.moveTo(ptFirst.x.toFloat(), ptFirst.y.toFloat())

            val pointsCount = points.size
            for (j in 1 until pointsCount) {
                val referencePoint = points[j]
                val type: Int = referencePoint.type
                val ref =
                    projection.toPixels(
                        GeoPoint(referencePoint.getLatitude(), referencePoint.getLongitude()),
                        null
                    )
                if (type == 2 || type == 1) {
                    path.lineTo(ref.x.toFloat(), ref.y.toFloat())
                } else {
                    path.moveTo(ref.x.toFloat(), ref.y.toFloat())
                }
            }
        }
        return path
    }

    /**
     * 绘制作业参考线
     */
    private fun drawSprayRefLine(canvas: Canvas, path: Path?) {
        // Solid ROUTE_ACTIVATED stroke at LINE_SIZE_2 width.
        path ?: return
        val color = MapObjectRes.getColor().ROUTE_ACTIVATED
        val rPaint = tempPaint
        rPaint.color = color
        rPaint.style = Paint.Style.STROKE
        rPaint.strokeWidth = MapObjectRes.getDimen().LINE_SIZE_2
        rPaint.pathEffect = null
        canvas.drawPath(path, rPaint)
    }

    /**
     * 获取禁喷参考线路径
     */
    private fun getNoSprayRefLinesPath(
        projection: Projection,
        refLines: List<SurveyLand.RefLine>
    ): Path {
        // The inverse of the spray rule: points of type 1 or 2 start a new subpath, and other
        // types are joined from the previous point. For A, B(1), C(0), D(2), this gives only B–C,
        // the gap between the spray segments.
        val path = tempPath
        path.rewind()
        val count = refLines.size
        for (i in 0 until count) {
            val points = refLines[i].points
            if (points.isEmpty()) continue
            val first = points[0]
            val ptFirst = projection.toPixels(
                GeoPoint(first.getLatitude(), first.getLongitude()),
                null
            )
            path.moveTo(ptFirst.x.toFloat(), ptFirst.y.toFloat())

            val pointsCount = points.size
            for (j in 1 until pointsCount) {
                val referencePoint = points[j]
                val type: Int = referencePoint.type
                val ref =
                    projection.toPixels(
                        GeoPoint(referencePoint.getLatitude(), referencePoint.getLongitude()),
                        null
                    )
                if (type == 2 || type == 1) {
                    path.moveTo(ref.x.toFloat(), ref.y.toFloat())
                } else {
                    path.lineTo(ref.x.toFloat(), ref.y.toFloat())
                }
            }
        }
        return path
    }

    /**
     * 绘制禁喷参考线
     */
    private fun drawNoSprayRefLine(canvas: Canvas, path: Path?) {
        // Dashed COLOR_DISABLED stroke at LINE_SIZE_1 width, with 6 px and 2 px dashes and a 2 dp
        // phase.
        path ?: return
        val color = MapObjectRes.getColor().COLOR_DISABLED
        val rPaint = tempPaint
        rPaint.color = color
        rPaint.style = Paint.Style.STROKE
        rPaint.strokeWidth = MapObjectRes.getDimen().LINE_SIZE_1
        rPaint.pathEffect = DashPathEffect(
            floatArrayOf(6f, 2f),
            uiHelper.dp2px(2f).toFloat()
        )
        canvas.drawPath(path, rPaint)
    }


    /**
     * Draws a 1 dp dot whose colour depends on point type: type 1 uses ROUTE, type 2 uses OBSTACLE
     * and any other type uses UNSPRAY, all at alpha 144. Above zoom 18 it adds the number in white
     * 8 dp text, offset 4 dp.
     */
    private fun drawReferencePoint(
        canvas: Canvas,
        projection: Projection,
        refPointNum: Int,
        routePoint: RefPoint
    ) {
        val point =
            projection.toPixels(
                GeoPoint(routePoint.getLatitude(), routePoint.getLongitude()), null
            )
        val pointColor: Int = when (routePoint.type) {
            1 -> {
                MapObjectRes.getColor().ROUTE
            }
            2 -> {
                MapObjectRes.getColor().OBSTACLE
            }
            else -> {
                MapObjectRes.getColor().UNSPRAY
            }
        }
        val alphaColor: Int = ColorUtil.getAlphaColor(pointColor, 144)
        val mPaint = tempPaint
        mPaint.color = alphaColor
        mPaint.style = Paint.Style.FILL
        mPaint.pathEffect = null
        canvas.drawCircle(
            point.x.toFloat(),
            point.y.toFloat(),
            uiHelper.dp2px(1f).toFloat(),
            mPaint
        )
        if (projection.zoomLevel > 18) {
            mPaint.color = Color.WHITE
            mPaint.textSize = uiHelper.dp2px(8f).toFloat()
            val textOffset = uiHelper.dp2px(4f).toFloat()
            canvas.drawText(
                "$refPointNum",
                point.x + textOffset,
                point.y + textOffset,
                mPaint
            )
        }
    }


    /**
     * Lets the base overlay handle the event first; while visible, reports the event consumed when
     * a route hit test claims it, and otherwise returns the base result.
     */
    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        val handled = super.onTouchEvent(event, mapView)
        if (!isVisible) return handled
        if (onRouteTouchEvent(event, mapView)) return true
        return handled
    }

    /**
     * 当触摸到某一个点时执行的操作
     */
    private fun onRouteTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        // Tries bound edges, obstacles, no-spray zones and split regions in that order, and the ||
        // chain stops at the first true. On ACTION_DOWN all four return false, so each test
        // records its own start. On a claimed ACTION_UP the later tests do not run, so a
        // bound-edge hit leaves selectedSplitRegion unchanged.
        val temData = data ?: return false
        return onBoundLineTouchEvent(event, mapView, temData)
                ||
                onObstacleTouchEvent(event, mapView, temData)
                ||
                onNoSprayTouchEvent(event, mapView, temData)
                ||
                onLandRegionTouchEvent(event, mapView, temData)
    }

    /**
     * Reports the first obstacle, in list order, whose polygon contains a tap. Actions other than
     * DOWN and UP are ignored and return false.
     */
    private fun onObstacleTouchEvent(event: MotionEvent, mapView: MapView, temData: SurveyLand): Boolean {

        val pj = mapView.projection

        val obstacles = temData.obstacles
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // DOWN only records the start and returns false, so the other handlers and the
                // base overlay also see it.
                obstacleStartDownTime = System.currentTimeMillis()
                obstacleStartDownX = event.x
                obstacleStartDownY = event.y
            }

            MotionEvent.ACTION_UP -> {
                val endTime = System.currentTimeMillis()
                val currentX = event.x
                val currentY = event.y
                val clickTime = endTime - obstacleStartDownTime
                val xMoveDistance = Math.abs(obstacleStartDownX - currentX)
                val yMoveDistance = Math.abs(obstacleStartDownY - currentY)
                val msg =
                    ("DBG click time:" + clickTime + " xMoveDistance=" + xMoveDistance + " yMoveDistance=" + yMoveDistance)
                // Writes the timing to standard output on every ACTION_UP that reaches this
                // handler.
                println(msg)
                //小于3dp的移动认为是可接受的误差，小于150ms的点击认为是点击事件
                if (clickTime < 150 && xMoveDistance < dp2px(3f) && yMoveDistance < dp2px(3f)) {
                    // Worked tap rule: at density 2.0, dp2px(3f) is 6 px, so an up 5 px and 100 ms
                    // after the down counts as a tap, while 6 px or 150 ms does not.
                    for (item in obstacles) {
                        // Rebuilding each polygon rewrites tempPath outside any draw pass; the
                        // next draw rebuilds its own paths, so drawing is not affected.
                        val obstaclePath = getObstaclePath(item.points, pj)
                        if (obstaclePath != null) {
                            if (contains(obstaclePath, event)) {
                                onRouteClickListener?.onRouteObstacleSelect(item)
                                return true
                            }
                        }
                    }
                } else {
                    //不满足点击的要求，无需处理
                }
            }
        }
        return false
    }

    /**
     * Same tap rule as obstacles, but with its own down state; the first containing zone is passed
     * to onRouteNoSpraySelect.
     */
    private fun onNoSprayTouchEvent(event: MotionEvent, mapView: MapView, temData: SurveyLand): Boolean {
        val pj = mapView.projection

        // 禁喷区
        val nosprays = temData.nosprays
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                noSprayStartDownTime = System.currentTimeMillis()
                noSprayStartDownX = event.x
                noSprayStartDownY = event.y
            }

            MotionEvent.ACTION_UP -> {
                val endTime = System.currentTimeMillis()
                val currentX: Float = event.x
                val currentY: Float = event.y
                val clickTime = endTime - noSprayStartDownTime
                val xMoveDistance = Math.abs(noSprayStartDownX - currentX)
                val yMoveDistance = Math.abs(noSprayStartDownY - currentY)
                if (clickTime < 150 && xMoveDistance < dp2px(3f) && yMoveDistance < dp2px(3f)) {
                    for (item in nosprays) {
                        val noSprayPath = getNoSprayPath(item.points, pj)
                        if (noSprayPath != null) {
                            if (contains(noSprayPath, event)) {
                                onRouteClickListener?.onRouteNoSpraySelect(item)
                                return true
                            }
                        }
                    }
                } else {
                    //不满足点击的要求，无需处理
                }
            }
        }
        return false
    }

    /**
     * Returns the split region last chosen by a tap, or null after an unclaimed ACTION_UP that hit
     * no region.
     */
    fun getSelectedLandRegion(): SplitRegion? {
        return selectedSplitRegion
    }

    /**
     * Only the first bound's split regions are hit-tested; with no bounds it returns false for
     * every action, including DOWN.
     */
    private fun onLandRegionTouchEvent(event: MotionEvent, mapView: MapView, temData: SurveyLand): Boolean {
        val pj = mapView.projection

        val list = temData.bounds
        if (list.isEmpty()) return false
        val data = list[0]
        val splitRegions = data.extends.splitRegions
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                landRegionDownTime = System.currentTimeMillis()
                landRegionStartDownX = event.x
                landRegionStartDownY = event.y
            }

            MotionEvent.ACTION_UP -> {
                val endTime = System.currentTimeMillis()
                val currentX: Float = event.x
                val currentY: Float = event.y
                val clickTime = endTime - landRegionDownTime
                val xMoveDistance = Math.abs(landRegionStartDownX - currentX)
                val yMoveDistance = Math.abs(landRegionStartDownY - currentY)
                if (clickTime < 150 && xMoveDistance < dp2px(3f) && yMoveDistance < dp2px(3f)) {
                    //选地块
                    for (item in splitRegions) {
                        val splitRegionPath = getPartitionPath(item.points, pj)
                        if (splitRegionPath != null) {
                            if (contains(splitRegionPath, event)) {
                                selectedSplitRegion = item
                                onRouteClickListener?.onLandRegionSelect(item)
                                return true
                            }
                        }
                    }
                } else {
                    //不满足点击的要求，无需处理
                }
                // Every ACTION_UP that reaches this line clears the selection, whether or not it
                // was a tap, so finishing a drag also deselects the region.
                selectedSplitRegion = null
            }
        }
        return false
    }

    /**
     * Hit-tests the edges of the selected split region, or of the first bound when none is
     * selected. It needs at least three vertices; below that it returns false even for DOWN, so no
     * start state is stored.
     */
    private fun onBoundLineTouchEvent(event: MotionEvent, mapView: MapView, surveyLand: SurveyLand): Boolean {
        if (!isBoundClickable)
            return false
        val points = getSelectedBoundPoints(surveyLand)
        val boundPoinrSize = points.size
        val pj = mapView.projection
        if (boundPoinrSize < 3) return false
        var right = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                boundLineStartDownTime = System.currentTimeMillis()
                boundLineStartDownX = event.x
                boundLineStartDownY = event.y
            }

            MotionEvent.ACTION_UP -> {
                val endTime = System.currentTimeMillis()
                val currentX: Float = event.x
                val currentY: Float = event.y
                val clickTime = endTime - boundLineStartDownTime
                val xMoveDistance = Math.abs(boundLineStartDownX - currentX)
                val yMoveDistance = Math.abs(boundLineStartDownY - currentY)
                if (clickTime < 150 && xMoveDistance < dp2px(3f) && yMoveDistance < dp2px(3f)) {
                    val originEventX = event.x
                    val originEventY = event.y
                    val ptClick = Point()
                    // Kotlin's indexed assignment calls Point.set(x, y), so this line stores both
                    // click coordinates, truncated to whole pixels.
                    ptClick[originEventX.toFloat().toInt()] = originEventY.toFloat().toInt()
                    for (i in 0 until boundPoinrSize) {
                        var firstPoint: ILatLng
                        var secondPoint: ILatLng
                        // Edges run from i to i+1, and the last edge wraps to vertex 0; with four
                        // vertices the edges are 0–1, 1–2, 2–3 and 3–0, tested in that order.
                        if (i <= boundPoinrSize - 2) {
                            firstPoint = points[i]
                            secondPoint = points[i + 1]
                        } else {
                            firstPoint = points[i]
                            secondPoint = points[0]
                        }
                        val ptFirst = pj.toPixels(
                            GeoPoint(
                                firstPoint.getLatitude(),
                                firstPoint.getLongitude()
                            ), null
                        )
                        val ptSecond = pj.toPixels(
                            GeoPoint(
                                secondPoint.getLatitude(),
                                secondPoint.getLongitude()
                            ), null
                        )
                        // The tolerance is 16 dp converted to pixels by uiHelper; the first edge
                        // within it wins.
                        if (isOnSegment(
                                ptClick,
                                ptFirst,
                                ptSecond,
                                uiHelper.dp2px(16f)
                            )
                        ) {
                            right = true
                            val start = LatLng(
                                firstPoint.getLatitude(),
                                firstPoint.getLongitude()
                            )
                            val end = LatLng(
                                secondPoint.getLatitude(),
                                secondPoint.getLongitude()
                            )
                            val rightLine = DirectLine(start, end)
                            // With a region selected, the edge goes to onLandRegionBoundSelect.
                            // Otherwise onRouteBoundSelect fires only when the plot has no split
                            // regions. The tap is consumed in both cases.
                            if (selectedSplitRegion != null) {
                                val splitRegionDirectLine =
                                    SplitRegion.DirectLine(start, end)
                                onRouteClickListener?.onLandRegionBoundSelect(
                                    splitRegionDirectLine
                                )
                            } else {
                                if (!haveSplitRegion())
                                    onRouteClickListener?.onRouteBoundSelect(rightLine)
                            }
                            return right
                        }
                    }
                } else {
                    //不满足点击的要求，无需处理
                }
            }
        }
        return right
    }

    /**
     * Looks only at the first bound; returns false when data is null or has no bounds.
     */
    private fun haveSplitRegion(): Boolean {
        val data = data ?: return false
        val list = data.bounds
        if (list.isEmpty()) return false
        val data1 = list[0]
        val splitRegions = data1.extends.splitRegions
        return splitRegions.isNotEmpty()
    }

    /**
     * Returns a new list: the selected region's points, otherwise the first bound's points,
     * otherwise an empty list.
     */
    private fun getSelectedBoundPoints(surveyLand: SurveyLand): List<ILatLng> {
        val result = ArrayList<ILatLng>()
        val region = selectedSplitRegion
        if (region != null) {
            result.addAll(region.points)
        } else {
            val list = surveyLand.bounds
            if (list.isEmpty()) {
                return result
            }
            val data = list[0]
            for (item in data.points) {
                result.add(item)
            }
        }
        return result
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5 px, and at density 2.0 gives 6.5, which truncates to 6 px.
     */
    private fun dp2px(dp: Float): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density + 0.5f).toInt()
    }

    /**
     * Callbacks for taps resolved by the touch handlers; each fires at most once per ACTION_UP,
     * because the handler returns right after calling it.
     */
    interface OnRouteClickListener {
        fun onRouteObstacleSelect(obstacle: SurveyLand.Obstacle)
        fun onRouteNoSpraySelect(noSpray: SurveyLand.NoSpray)
        fun onRouteBoundSelect(directLine: DirectLine)
        fun onLandRegionSelect(splitRegion: SplitRegion)
        fun onLandRegionBoundSelect(directLine: SplitRegion.DirectLine)
    }
}
