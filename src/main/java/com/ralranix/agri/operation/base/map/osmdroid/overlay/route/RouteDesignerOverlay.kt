/*
 * Map overlay that shows one route drawing at a time, picked by the route type in its data, and
 * forwards drawing and touch events to it. Callers set data first, then call update(), which hands
 * that data to the matching drawing, makes it current and refreshes it. reset() swaps in an empty
 * drawing, so nothing is drawn and touches fall through to the base overlay.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.route

import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent

import com.ralranix.agri.operation.base.map.interfaces.IRouteDesignerOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay

import org.osmdroid.views.MapView
import org.osmdroid.views.Projection

class RouteDesignerOverlay : OsmdroidOverlay(), IRouteDesignerOverlay {

    private var id = ""
    private val mFillPaint: Paint = Paint()
    private val mStrokePaint: Paint = Paint()
    private val mWidthRouteLine = 3f

    private val standardRouteDrawing: StandardRouteDrawing = StandardRouteDrawing()
    private val spiralRouteDrawing: SpiralRouteDrawing = SpiralRouteDrawing()
    private val vectorRouteDrawing: VectorRouteDrawing = VectorRouteDrawing()


    /**
     * Starts as the empty drawing, so draw and touch calls made before the first update() do
     * nothing.
     */
    private var currentDrawing: RouteDrawing = NoRouteDrawing()

    init {
        mStrokePaint.style = Paint.Style.STROKE
        mStrokePaint.strokeWidth = mWidthRouteLine
        mStrokePaint.isAntiAlias = true

        mFillPaint.style = Paint.Style.FILL
        mFillPaint.isAntiAlias = true
    }


    override fun setId(id: String) {
        this.id = id
    }

    override fun getId(): String {
        return id
    }

    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        currentDrawing.onDraw(canvas, mapView)
    }

    override fun reset() {
        currentDrawing = NoRouteDrawing()
    }

    override fun update() {
        // Route type 1 selects the standard drawing, 4 the spiral one and 8 the vector one; any
        // other value leaves currentDrawing as it was.
        when (data.routeType) {
            8 -> {
                vectorRouteDrawing.data = data
                currentDrawing = vectorRouteDrawing
            }
            1 -> {
                standardRouteDrawing.data = data
                currentDrawing = standardRouteDrawing
            }
            4 -> {
                spiralRouteDrawing.data = data
                currentDrawing = spiralRouteDrawing
            }
            else -> {
            }
        }
        // Runs for unmatched types too, so the previous drawing, or the empty one, is refreshed
        // with the data it already holds.
        currentDrawing.update()
    }


    override var data: IRouteDesignerOverlay.Data = IRouteDesignerOverlay.Data()

    /**
     * The current drawing gets the event first; the base overlay sees it only when the drawing
     * returns false.
     */
    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        if (currentDrawing.onTouchEvent(event, mapView)) {
            return true
        }
        return super.onTouchEvent(event, mapView)
    }

    /**
     * Placeholder used at start and after reset(): it never draws and keeps the default touch
     * handling.
     */
    class NoRouteDrawing : RouteDrawing() {
        override fun canDraw(): Boolean {
            return false
        }

        override fun onDraw(canvas: Canvas, mapView: MapView) {

        }
    }
}
