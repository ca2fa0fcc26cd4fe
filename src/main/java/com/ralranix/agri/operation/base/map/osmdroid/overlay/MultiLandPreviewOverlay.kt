/*
 * Draws a set of lands on an osmdroid map as translucent outlined polygons, with the land's id at
 * the centre of each of its bounds, and reports taps on them. setLands fills mLands and resets the
 * selection, so setSelectedIndexes must be called after it, because selection is keyed by position
 * in mLands. draw skips every bound that does not intersect the screen rectangle. onTouchEvent
 * hit-tests the same bounds: it records the lands under ACTION_DOWN and passes them to the
 * listener on an ACTION_UP that ends within 2 px of the down point.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.util.SparseIntArray
import android.view.MotionEvent
import com.vividsolutions.jts.geom.Coordinate
import com.vividsolutions.jts.geom.GeometryFactory
import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandPreviewOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.map.util.DrawUtil
import org.osmdroid.api.IGeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import kotlin.math.abs

class MultiLandPreviewOverlay : OsmdroidOverlay(), IMultiLandPreviewOverlay {

    companion object {
        private const val RADIUS = 40
    }


    private val mPath = Path()

    private val mBoundRect = RectF()

    private val mBoundColor = Color.WHITE

    private val mBoundSelectedColor = Color.GREEN

    private var mScreenBound: Rect? = null

    private val mBoundWidth = 2f

    private var mFocusLatLng: IGeoPoint? = null

    private val mGeometryPaint = Paint()

    private val mTextPaint = TextPaint()

    private val mCachePaint = Paint()

    private var listener: IMultiLandPreviewOverlay.OnClickListener? = null

    init {
        mGeometryPaint.isAntiAlias = true
        mTextPaint.style = Paint.Style.FILL_AND_STROKE
        mTextPaint.color = mBoundColor
        mTextPaint.textSize = 18f
        mTextPaint.isAntiAlias = true
        mCachePaint.style = Paint.Style.FILL
    }

    private val mLands = mutableListOf<ILand>()
    /**
     * Maps each selected position to itself, so get(i, -1) == i is true only for selected
     * positions; unselected ones return -1.
     */
    private val mSelectedIndexes = SparseIntArray()
    private val factory = GeometryFactory()

    /**
     * When false, onTouchEvent skips hit-testing and never calls the listener.
     */
    var isClickable = true

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        if (mLands.size < 1) return
        mFocusLatLng = pj.fromPixels(0, 0)
        mGeometryPaint.color = mBoundColor
        mGeometryPaint.strokeWidth = mBoundWidth

        val zoom = pj.zoomLevel
        mScreenBound = pj.screenRect
        mScreenBound?.let {
            // The screen rectangle becomes a closed five-point ring, with the first corner
            // repeated, so JTS can build a polygon to test each bound against.
            val squarePoint = arrayOf(
                Coordinate(it.left.toDouble(), it.top.toDouble()),
                Coordinate(it.right.toDouble(), it.top.toDouble()),
                Coordinate(it.right.toDouble(), it.bottom.toDouble()),
                Coordinate(it.left.toDouble(), it.bottom.toDouble()),
                Coordinate(it.left.toDouble(), it.top.toDouble()))
            val boundPolygon = factory.createPolygon(squarePoint)
            for (i in 0 until mLands.size) {
                val land = mLands[i]
                // A selected land draws its outline and id in green instead of white.
                val isSelected = mSelectedIndexes.get(i, -1)==i
                for (bound in land.bounds) {
                    val coordinate = DrawUtil.getCoordinates(pj, bound.points)
                    val polygon = factory.createPolygon(coordinate)
                    if (!boundPolygon.intersects(polygon)) {
                        // 不在屏幕范围内，不需要绘制
                        continue
                    }
                    val path = DrawUtil.getPath(pj, bound.points, null) ?: continue
                    // Below zoom 13 only the id labels are drawn; fills and outlines appear from
                    // zoom 13 upward.
                    if (zoom>12) {
                        drawBound(canvas, path, isSelected)
                    }
                    // The label sits at the centre of the path's bounding box, so a land with
                    // several bounds gets one label per bound.
                    path.computeBounds(mTempRect, false)
                    drawId(canvas, mTempRect.centerX(), mTempRect.centerY(), land.id.toString(), isSelected)
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent, mapView: MapView): Boolean {
        if (isEnabled && isClickable) {
            val x:Int
            val y:Int
            when(event.action) {
                MotionEvent.ACTION_DOWN -> {
                    x = event.x.toInt()
                    y = event.y.toInt()
                    val pj = mapView.projection
                    val zoom = pj.zoomLevel
                    // Hits from the previous gesture are dropped; mDownX and mDownY keep their old
                    // values when this touch hits nothing.
                    mDownWorkAreas.clear()
                    mLands.forEach {land->
                        for (bound in land.bounds) {
                            val list = DrawUtil.getCoordinates(pj, bound.points)
                            val polygon = factory.createPolygon(list)
                            if (zoom < 15) {
                                // At low zoom, hit-test an area around the centroid instead of the polygon
                                val pos = polygon.centroid
                                // The box reaches 40 px on each side; a centroid at (100,100)
                                // gives x and y from 60 to 140.
                                circleRect.set(
                                    pos.x.toFloat() - RADIUS.toFloat(),
                                    pos.y.toFloat() - RADIUS.toFloat(),
                                    pos.x.toFloat() + RADIUS.toFloat(),
                                    pos.y.toFloat() + RADIUS.toFloat(),
                                )
                                if (circleRect.contains(x.toFloat(), y.toFloat())) {
                                    mDownX = x
                                    mDownY = y
                                    mDownWorkAreas.add(land)
                                    // Stops checking this land's other bounds, so each land is
                                    // added at most once.
                                    break
                                }
                            } else if (polygon.contains(
                                    factory.createPoint(
                                        Coordinate(
                                            x.toDouble(),
                                            y.toDouble()
                                        )
                                    )
                                )
                            ) {
                                mDownX = x
                                mDownY = y
                                mDownWorkAreas.add(land)
                                break
                            }
                        }
                    }
                }

                MotionEvent.ACTION_UP -> {
                    x = event.x.toInt()
                    y = event.y.toInt()
                    // A tap counts only when the finger moved under 2 px on both axes: down at
                    // (100,100) and up at (101,101) fires, but up at (102,100) does not. The
                    // listener gets the overlay's own list, which the next ACTION_DOWN clears.
                    if (abs(x - mDownX) < 2 && abs(y - mDownY) < 2 && mDownWorkAreas.isNotEmpty()) {
                        listener?.onClick(mDownWorkAreas)
                    }
                }
            }
        }
        return super.onTouchEvent(event, mapView)
    }

    override fun setLands(lands: List<ILand>?) {
        // Clearing the selection here keeps selected positions from pointing at lands of the
        // previous list.
        mSelectedIndexes.clear()
        mLands.clear()
        if (lands.isNullOrEmpty()) return
        mLands.addAll(lands)
    }

    override fun setSelectedIndexes(indexes: List<Int>?) {
        mSelectedIndexes.clear()
        if (indexes.isNullOrEmpty()) return
        // Duplicate indexes collapse into one entry.
        for (index in indexes.indices) {
            val i = indexes[index]
            mSelectedIndexes.put(i, i)
        }
    }

    private fun drawBound(canvas: Canvas, boundPath: Path, focus: Boolean) {
        val color = if (focus) mBoundSelectedColor else mBoundColor
        // The fill is always translucent white, even when selected; only the stroke colour follows
        // the selection.
        val fillColor = getAlphaColor(mBoundColor, 0x30)

        mGeometryPaint.style = Paint.Style.FILL
        mGeometryPaint.color = fillColor
        canvas.drawPath(boundPath, mGeometryPaint)

        mGeometryPaint.style = Paint.Style.STROKE
        mGeometryPaint.color = color
        canvas.drawPath(boundPath, mGeometryPaint)
    }

    private fun drawId(canvas: Canvas, x: Float, y: Float, id: String, focus: Boolean) {
        // Size is reset to 24 on every call, replacing the 18 set in init.
        mTextPaint.textSize = 24f
        val textWidth = mTextPaint.measureText(id)
        val color = if (focus) mBoundSelectedColor else mBoundColor
        // Each label is drawn twice at the same spot: first black with a 3 px stroke as an
        // outline, then in the selection colour with no stroke on top. The text is centred
        // horizontally by its measured width and moved 9 px down.
        mTextPaint.strokeWidth = 3f
        mTextPaint.color = Color.BLACK
        canvas.drawText(id, x - textWidth / 2, y + 9, mTextPaint)
        mTextPaint.strokeWidth = 0f
        mTextPaint.color = color
        canvas.drawText(id, x - textWidth / 2, y + 9, mTextPaint)
    }

    /**
     * Set only on an ACTION_DOWN that hit a land, and compared against the ACTION_UP position.
     */
    private var mDownX = 0
    private var mDownY = 0
    private val mDownWorkAreas = mutableListOf<ILand>()
    private val circleRect = RectF()
    private val mTempRect = RectF()

    override fun setOnClickListener(listener: IMultiLandPreviewOverlay.OnClickListener?) {
        this.listener = listener
    }

    /**
     * Keeps the RGB bits of strokeColor and puts alpha in the top byte; the masks do not overlap,
     * so xor acts as or. White with 0x30 gives 0x30FFFFFF.
     */
    private fun getAlphaColor(strokeColor: Int, alpha: Int): Int {
        var color = alpha
        color = color shl 24
        color = color and 0x00FFFFFF.inv()
        return strokeColor and 0x00FFFFFF xor color
    }
}
