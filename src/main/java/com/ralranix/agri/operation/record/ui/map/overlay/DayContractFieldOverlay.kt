/*
 * Draws a day's contract fields on an osmdroid map and turns short taps into field picks. setData
 * supplies the lands, and draw paints each outline filled by finish percentage, a label block when
 * zoomed in, and its barriers. Selection comes from a Selector keyed by guid that setSelected
 * updates. onTouchEvent spots a tap, and onClickEvent reports the first land whose outline holds
 * it to the action from setOnFileSelectAction. One Paint and one Path are shared by all drawing
 * helpers.
 */
package com.ralranix.agri.operation.record.ui.map.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.view.MotionEvent
import com.ralranix.agri.base.util.MapObjectRes
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.operation.record.R
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldBean
import com.ralranix.agri.operation.record.selector.ISelector
import com.ralranix.agri.operation.record.selector.Selector
import com.ralranix.agri.operation.record.util.ColorUtil
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import com.dorravia.support.unit.AreaUnits
import kotlin.math.abs
import kotlin.math.roundToInt
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class DayContractFieldOverlay(map: IMap) : BaseRecordOsmOverlay(map) {

    /**
     * Shared by every draw helper, so each helper sets the style, color and widths it needs before
     * drawing.
     */
    private val tempPaint = Paint()
    /**
     * Reused by getPathFormLatLngs for every outline, so a returned path is valid only until the
     * next conversion.
     */
    private val tempPath = Path()
    /**
     * Opaque green outline for a selected land, drawn boundWidth pixels wide.
     */
    private var boundSelectedColor = 0xFF00FF00.toInt()
    private val areaSizeUnit = AreaUnits.getDefault()

    private var boundWidth: Float = 2F
    private val selector: ISelector = Selector()
    private var fields: List<DayWorkContractFieldBean.Land> = emptyList()
    private var onFieldSelectedAction: ((DayWorkContractFieldBean.Land) -> Unit)? = null

    init {
        tempPaint.isAntiAlias = true
    }

    /**
     * onClickEvent calls this with the tapped land; a later call replaces the earlier action.
     */
    fun setOnFileSelectAction(action: ((DayWorkContractFieldBean.Land) -> Unit)) {
        onFieldSelectedAction = action
    }

    /**
     * Picks a fill from the rounded finish percent: 60 or below is very low, 61 to 79 low, 80 and
     * up normal. A scale of 72.6 rounds to 73 and gets the low color, which then goes through
     * ColorUtil.getAlphaColor with 128.
     */
    private fun getFillColor(percent: Int): Int {
        val color = if (percent in 61..79) {
            uiHelper.getColor(R.color.operation_record_contract_fill_finish_percent_low)
        } else if (percent <= 60) {
            uiHelper.getColor(
                R.color.operation_record_contract_fill_finish_percent_very_low
            )
        } else {
            uiHelper.getColor(
                R.color.operation_record_contract_fill_finish_percent_normal
            )
        }
        return ColorUtil.getAlphaColor(color, 128)
    }

    override fun draw(canvas: Canvas?, mapView: MapView?, shadow: Boolean) {
        if (canvas == null || mapView == null) {
            return
        }
        val projection = mapView.projection

        if (fields.isEmpty()) {
            return
        }
        // For each land, the fill and outline come first, then the label, then the barriers on
        // top. The barriers take the land's selection state, so a selected land's barriers use the
        // activated fill.
        fields.forEach { field ->
            val selected = selector.isSelected(field.guid)
            drawLand(canvas, mapView, field, selected)
            val barriers = field.barriers
            if (barriers.isNullOrEmpty()) {
                return@forEach
            }
            barriers.forEach { barrier ->
                val points = barrier.points
                if (points != null) {
                    val path = points
                        .map { point ->
                            LatLng(point.lat, point.lng)
                        }
                        .getPathFormLatLngs(projection)
                    drawBarrier(
                        canvas = canvas,
                        path = path,
                        isSelected = selected
                    )
                }
            }
        }
    }

    /**
     * Time and position of the last ACTION_DOWN, compared on ACTION_UP to tell a tap from a drag.
     */
    private var touchFirstTime = System.currentTimeMillis()
    private var touchFirstX = 0F
    private var touchFirstY = 0F

    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchFirstTime = System.currentTimeMillis()
                touchFirstX = event.x
                touchFirstY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val up = event.x
                val down = event.y
                // a short press that barely moved counts as a click
                if (System.currentTimeMillis() - touchFirstTime < 300 && abs(up - touchFirstX) < uiHelper.dp2px(8F) && abs(
                        down - touchFirstY
                    ) < uiHelper.dp2px(8F)
                ) {
                    // Under the 8 dp limit, a release 5 dp away after 200 ms is a tap, while one
                    // 10 dp away or one after 300 ms is not.
                    onClickEvent(event, mapView)
                }
            }
        }
        // The tap is not consumed here; the result always comes from the base class.
        return super.onTouchEvent(event, mapView)
    }

    /**
     * Lands are tested in list order, each outline re-projected with the current projection. The
     * first hit fires the action once and ends the search, so overlapping lands resolve to the
     * earlier one.
     */
    private fun onClickEvent(event: MotionEvent, mapView: MapView) {
        if (fields.isEmpty()) {
            return
        }
        fields.forEach { field ->
            val bound = field.bound
            if (bound.isNullOrEmpty()) {
                return@forEach
            }
            val path = bound.map { point ->
                LatLng(point.lat, point.lng)
            }.getPathFormLatLngs(mapView.projection)
            if (!path.contains(event)) {
                return@forEach
            }
            onFieldSelectedAction?.invoke(field)
            return
        }
    }

    fun setSelected(guid: String, selected: Boolean) {
        selector.setSelected(guid, selected)
    }

    fun setData(fields: List<DayWorkContractFieldBean.Land>) {
        this.fields = fields
    }

    private fun drawLand(
        canvas: Canvas,
        mapView: MapView,
        field: DayWorkContractFieldBean.Land,
        isSelected: Boolean
    ) {
        val pj = mapView.projection
        val bound = field.bound
        if (bound.isEmpty()) {
            return
        }
        val latLngs = bound.map { point ->
            com.dorravia.support.geo.LatLng().also { latLng ->
                latLng.latitude = point.lat
                latLng.longitude = point.lng
            }
        }
        val center = LatLngBounds.fromPoints(latLngs).center
        val path = latLngs.getPathFormLatLngs(pj)

        // Rounding sets the fill band, so 60.4 becomes 60 (very low) and 60.5 becomes 61 (low).
        drawBounds(canvas, path, field.scale.roundToInt(), isSelected)
        drawLandInfo(canvas, pj, field, center, isSelected)
    }

    /**
     * Fill, then stroke: only the fill changes with selection, while the border color and width
     * stay fixed.
     */
    private fun drawBarrier(canvas: Canvas, path: Path?, isSelected: Boolean) {
        if (path == null) {
            return
        }
        tempPaint.pathEffect = null
        // fill
        val fillColor = if (isSelected) {
            MapObjectRes.color.OBSTACLE_ACTIVATED_FILL
        } else {
            MapObjectRes.color.OBSTACLE_FILL
        }
        tempPaint.style = Paint.Style.FILL
        tempPaint.color = fillColor
        canvas.drawPath(path, tempPaint)

        // boundary
        tempPaint.style = Paint.Style.STROKE
        tempPaint.strokeWidth = MapObjectRes.dimen.OBSTACLE_BORDER
        tempPaint.color = MapObjectRes.color.OBSTACLE
        canvas.drawPath(path, tempPaint)
    }

    /**
     * Also invalidates the map, so the overlay's change gets redrawn.
     */
    override fun invalidate() {
        super.invalidate()
        map.invalidate()
    }

    /**
     * Projects each point to pixels and joins them with straight lines into a closed polygon; an
     * empty list gives null. The result is the rewound tempPath, so it must be drawn or tested
     * before the next call.
     */
    private fun List<com.dorravia.support.geo.LatLng>.getPathFormLatLngs(pj: Projection): Path? {
        val size = size
        if (size <= 0) {
            return null
        }
        val latLng = this[0]
        val point = pj.toPixels(GeoPoint(latLng.latitude, latLng.longitude), null)
        val path = tempPath.also { it.rewind() }
        path.moveTo(point.x.toFloat(), point.y.toFloat())
        for (i in 1 until size) {
            val p = this[i]
            val p1 = pj.toPixels(GeoPoint(p.latitude, p.longitude), null)
            path.lineTo(p1.x.toFloat(), p1.y.toFloat())
        }
        path.close()
        return path
    }

    /**
     * A selected land gets the green outline at boundWidth; any other land gets the standard bound
     * color and line size.
     */
    private fun drawBounds(canvas: Canvas, path: Path?, percent: Int, selected: Boolean) {
        if (path == null) {
            return
        }
        tempPaint.pathEffect = null
        // fill
        tempPaint.style = Paint.Style.FILL
        val fillColor = getFillColor(percent)
        tempPaint.color = fillColor
        canvas.drawPath(path, tempPaint)
        // boundary
        tempPaint.style = Paint.Style.STROKE
        if (selected) {
            tempPaint.strokeWidth = boundWidth
            tempPaint.color = boundSelectedColor
        } else {
            tempPaint.strokeWidth = MapObjectRes.dimen.LINE_SIZE_2
            tempPaint.color = MapObjectRes.color.BOUND
        }
        canvas.drawPath(path, tempPaint)

    }

    private fun drawLandInfo(
        canvas: Canvas,
        pj: Projection,
        land: DayWorkContractFieldBean.Land,
        center: ILatLng,
        selected: Boolean
    ) {
        // Labels appear only at zoom 18 or closer, and only for outlines of at least three points.
        val zoomLevel = pj.zoomLevel

        if (zoomLevel < 18) {
            return
        } else {
            val bound: List<DayWorkContractFieldBean.Land.BoundBean> = land.bound

            if (bound.isEmpty()) {
                return
            }
            if (bound.size < 3) {
                return
            }
            val centerPoint = pj.toPixels(GeoPoint(center.latitude, center.longitude), null)
            val paint = tempPaint
            val fid = land.id
            // A missing name prints as empty, and a missing area prints as zero.
            val showName = land.name ?: ""
            val percent = land.scale.roundToInt()
            val areaSize = land.areaSize ?: 0.0
            val area = areaSizeUnit.formatFromStandard(areaSize)

            paint.strokeWidth = MapObjectRes.dimen.TEXT_SHADOW_SIZE
            paint.textSize = MapObjectRes.dimen.TEXT_SIZE_3
            paint.pathEffect = null

            // Every line is shifted left by half the width of the id without its #, so the lines
            // share a left edge instead of each being centered.
            val widthForNameText = paint.measureText(fid.toString())
            // Baselines sit at the center minus one line height, the center, plus one and plus
            // two. With a 20 px height and center y 500, they fall at 480, 500, 520 and 540.
            val hForText = paint.descent() - paint.ascent()

            val drawTexts = {
                // Center
                var text = "#${fid}"
                canvas.drawText(
                    text,
                    centerPoint.x.toFloat() - widthForNameText / 2,
                    centerPoint.y.toFloat() - hForText,
                    paint
                )

                text = showName
                canvas.drawText(
                    text,
                    centerPoint.x.toFloat() - widthForNameText / 2,
                    centerPoint.y.toFloat(),
                    paint
                )

                text = area
                canvas.drawText(
                    text,
                    centerPoint.x.toFloat() - widthForNameText / 2,
                    centerPoint.y.toFloat() + hForText,
                    paint
                )

                text = "${percent} %"
                canvas.drawText(
                    text,
                    centerPoint.x.toFloat() - widthForNameText / 2,
                    centerPoint.y.toFloat() + 2 * hForText,
                    paint
                )
            }

            // The shadow pass fills and strokes with the wide shadow stroke to form a halo; the
            // second pass fills over it in the text or selected color.
            paint.style = Paint.Style.FILL_AND_STROKE
            paint.color = MapObjectRes.color.TEXT_SHADOW
            drawTexts()

            paint.style = Paint.Style.FILL
            if (!selected) {
                paint.color = MapObjectRes.color.TEXT
            } else {
                paint.color = MapObjectRes.color.COLOR_SELECTED
            }
            drawTexts()
        }
    }
}
