/*
 * Wraps an osmdroid MapView subclass as the IMap abstraction, building the camera, projection,
 * overlay manager and a RenderOverlay around that single view. osmdroid scroll and zoom callbacks
 * are passed on as MapScrollEvent and MapZoomEvent to the registered IMapListeners. Short, still
 * taps detected in the view's touch dispatch become onMapClick calls to the IMapEventListeners.
 * The RenderOverlay is added to the view's overlay list and is also drawn again in dispatchDraw.
 * Redraw requests through invalidate are throttled, and dispose removes listeners, pending
 * callbacks and overlays.
 */
package com.ralranix.agri.map.osmdroid

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.ralranix.agri.map.core.DebugConfig
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.IMapCamera
import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.event.IMapEventListener
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.IMapTouchListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.core.model.CameraPosition
import com.ralranix.agri.map.core.overlay.IMapOverlayManager
import com.ralranix.agri.map.core.tile.IMapTileSource
import com.ralranix.agri.map.osmdroid.overlay.RenderOverlay
import com.ralranix.agri.map.osmdroid.util.RendererCache
import com.dorravia.support.geo.LatLng
import org.osmdroid.events.MapListener
import org.osmdroid.events.ScrollEvent
import org.osmdroid.events.ZoomEvent
import org.osmdroid.tileprovider.tilesource.ITileSource
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import kotlin.math.abs

class OsmMapImpl(context: Context) : IMap {

    /**
     * Draws the RenderOverlay again after the children in dispatchDraw, and turns short, still
     * taps into delayed click callbacks.
     */
    private class RendererCacheMapView(context: Context) : MapView(context) {
        var renderOverlay: RenderOverlay? = null

        override fun dispatchDraw(c: Canvas) {
            super.dispatchDraw(c)
            renderOverlay?.let { renderOverlay ->
                if (renderOverlay.hasCacheCanvas()) {
                    val cacheCanvas = renderOverlay.cacheCanvas
                    // When the overlay has a cache canvas, the projection's save and restore wrap
                    // drawTest on that canvas; otherwise drawTest runs directly.
                    projection.save(cacheCanvas, true, false)
                    renderOverlay.drawTest(c, this)
                    projection.restore(cacheCanvas, false)
                } else {
                    renderOverlay.drawTest(c, this)
                }
            }
        }

        var onMapEventListener: OnMapEventListener? = null
        var mapEventEnable = true

        override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
            // super runs first, so the map always handles the gesture itself. Its result is
            // returned unchanged and only decides whether an ACTION_UP can count as a click.
            val dispatchTouchEvent = super.dispatchTouchEvent(event)
            if (!mapEventEnable) {
                return dispatchTouchEvent
            }
            if (event == null) {
                return dispatchTouchEvent
            }
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startTouchTime = System.currentTimeMillis()
                    startX = event.x
                    startY = event.y
                }
                MotionEvent.ACTION_UP -> {
                    // A gesture that the view consumed (dispatch returned true) is never treated
                    // as a click.
                    if (!dispatchTouchEvent) {
                        val x = event.x
                        val y = event.y
                        // A tap counts when it lasts under 150 ms and moves under 3 dp on each
                        // axis. For example, at density 2, dp2px(3f) is (6 + 0.5).toInt() = 6, so
                        // any movement under 6 px is accepted.
                        if (System.currentTimeMillis() - startTouchTime < 150 && abs(startX - x) < dp2px(3f) && abs(
                                startY - y
                            ) < dp2px(3f)) {
                            // a second tap before the delayed click fires cancels it
                            if (clickRunnable == null) {
                                // The click fires after 302 ms. The runnable clears itself when it
                                // runs, so the next tap schedules a fresh one.
                                clickRunnable = object : Runnable {
                                    override fun run() {
                                        onMapEventListener?.onMapClick()
                                        clickRunnable = null
                                    }
                                }
                                handler.postDelayed(clickRunnable, 302)
                            } else {
                                handler.removeCallbacks(clickRunnable)
                                clickRunnable = null
                            }
                        }
                    }
                }
            }
            return dispatchTouchEvent
        }

        /**
         * Touch start values are written on ACTION_DOWN and read on ACTION_UP. clickRunnable is
         * non-null while a click is pending.
         */
        private var startTouchTime = System.currentTimeMillis()
        private var startX: Float = 0f
        private var startY: Float = 0f
        private var clickRunnable: Runnable? = null

        fun dp2px(dp: Float): Int {
            val scale = context.resources.displayMetrics.density
            // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at
            // density 1.5 gives 4.5 + 0.5 = 5.
            return (dp * scale + 0.5f).toInt()
        }

        override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
            super.onLayout(changed, l, t, r, b)
            // The overlay is asked to re-layout only when the view's bounds actually changed.
            if (changed) {
                renderOverlay?.requestLayout()
                println("requestLayout()")
            }
        }

        interface OnMapEventListener {
            fun onMapClick()
        }

        fun dispose() {
            // This only drops the reference; the overlay itself is disposed by the outer class.
            renderOverlay = null
        }
    }

    /**
     * The collaborators below all take this view, so it must be declared before them in
     * initialization order.
     */
    private val mapView = RendererCacheMapView(context)

    /**
     * getCameraPosition refreshes and returns this same instance, so a caller holding it sees
     * later updates.
     */
    private val cameraPosition: CameraPosition = CameraPosition()
    private val mapListeners = ArrayList<IMapListener>()
    private val mapEventListeners: ArrayList<IMapEventListener> = ArrayList()
    private val mapCamera = OsmMapCameraImpl(mapView)
    private val overlayManager = OsmOverlayManager(mapView)
    private val projection = OsmMapProjectionImpl(mapView)
    private val renderOverlay = RenderOverlay(this)
    private var mapEventEnable: Boolean = true

    private val mapListener: MapListener = object : MapListener {
        override fun onScroll(event: ScrollEvent?): Boolean {
            mapListeners.forEach {
                // A null event is reported as a scroll to 0, 0.
                it.onScroll(MapScrollEvent(this@OsmMapImpl, event?.x ?: 0, event?.y ?: 0))
            }
            return false
        }

        override fun onZoom(event: ZoomEvent?): Boolean {
            val zoomLevel = event?.zoomLevel ?: 0.0
            val tileSource = mapView.tileProvider.tileSource
            val props = tileSource.maximumZoomLevel
            // Tile downloads stay enabled only at or below the tile source's maximum zoom. For
            // example, with a maximum of 19, zooming to 20 (allowed up to 30 by init) turns the
            // data connection off. A null event counts as level 0.0, which keeps it on.
            mapView.setUseDataConnection(zoomLevel <= props)
            mapListeners.forEach {
                it.onZoom(MapZoomEvent(this@OsmMapImpl, zoomLevel))
            }
            return false
        }

    }

    init {
        // The built-in zoom buttons are hidden, pinch zoom is enabled, the start zoom is 18, and
        // the view may zoom to 30.
        mapView.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        mapView.setMultiTouchControls(true)
        mapView.controller.setZoom(18.0)
        mapView.maxZoomLevel = 30.0
        mapView.addMapListener(mapListener)
        val mapCenter = mapView.mapCenter
        // Seeds cameraPosition from the view's initial center and zoom.
        cameraPosition.target = LatLng(mapCenter.latitude, mapCenter.longitude)
        cameraPosition.zoom = mapView.zoomLevelDouble
        renderOverlay.cache = RendererCache()
        renderOverlay.setOnTouchUpListener(object : RenderOverlay.OnTouchUpListener {
            override fun onTouchUp() {
                mapTouchListener?.onTouchUp(this@OsmMapImpl)
            }

        })
        // Clicks detected by the view fan out to every registered IMapEventListener.
        mapView.onMapEventListener = object : RendererCacheMapView.OnMapEventListener {
            override fun onMapClick() {
                mapEventListeners.forEach {
                    it.onMapClick(this@OsmMapImpl)
                }
            }
        }
        // The overlay is set on the view for the extra draw in dispatchDraw and is also added to
        // osmdroid's overlay list.
        mapView.renderOverlay = renderOverlay
        mapView.overlayManager.add(renderOverlay)
    }

    private var lastInvalidateTime: Long = 0
    /**
     * Posted by invalidate when a request is throttled, and removed in dispose so it cannot run
     * after teardown.
     */
    private val deferredInvalidate = Runnable { invalidate() }

    override fun getView(): View {
        return mapView
    }

    override fun getCamera(): IMapCamera {
        return mapCamera
    }

    override fun getProjection(): IMapProjection {
        return projection
    }

    override fun getCameraPosition(): CameraPosition {
        cameraPosition.zoom = mapView.zoomLevelDouble
        val mapCenter = mapView.mapCenter
        cameraPosition.target = LatLng(mapCenter.latitude, mapCenter.longitude)
        return cameraPosition
    }

    override fun getOverlayManager(): IMapOverlayManager {
        return overlayManager
    }

    /**
     * Returns null when the view's current tile source does not implement IMapTileSource.
     */
    override fun getTileSource(): IMapTileSource? = mapView.tileProvider.tileSource as? IMapTileSource

    override fun setTileSource(mapTileSource: IMapTileSource) {
        // The tile source must also implement osmdroid's ITileSource; any other implementation
        // throws IllegalArgumentException.
        if (mapTileSource is ITileSource) {
            mapView.setTileSource(mapTileSource)
        } else {
            throw IllegalArgumentException("please extend ITileSource")
        }
    }

    override fun getCenter() = mapView.mapCenter.let { LatLng(it.latitude, it.longitude) }

    override fun removeMapListener(listener: IMapListener) {
        // Both listener lists ignore duplicates, so each listener is notified once per event.
        // Removing a listener that was never added does nothing.
        if (mapListeners.contains(listener)) {
            mapListeners.remove(listener)
        }
    }

    override fun addMapListener(listener: IMapListener) {
        if (!mapListeners.contains(listener)) {
            mapListeners.add(listener)
        }
    }

    override fun addMapEventListener(mapEventListener: IMapEventListener) {
        if (!mapEventListeners.contains(mapEventListener)) {
            mapEventListeners.add(mapEventListener)
        }
    }

    override fun removeMapEventListener(mapEventListener: IMapEventListener) {
        if (mapEventListeners.contains(mapEventListener)) {
            mapEventListeners.remove(mapEventListener)
        }
    }

    override fun setEnable(enable: Boolean) {
        mapView.isEnabled = enable
    }

    override fun setMapEventEnable(enable: Boolean) {
        // Disabling only stops tap detection in dispatchTouchEvent. The view still receives and
        // handles every touch because super is dispatched first.
        mapEventEnable = enable
        mapView.mapEventEnable = enable
    }

    /**
     * Within 33 ms of the last real redraw, a request only reschedules deferredInvalidate for 33
     * ms later, so a burst collapses into one trailing redraw. For example, calls at 0, 10 and 20
     * ms redraw at 0 ms and then once at about 53 ms.
     */
    override fun invalidate() {
        // throttle redraws to roughly 30 per second
        if (System.currentTimeMillis() - lastInvalidateTime < 33) {
            // a skipped request is redrawn once the window has passed
            mapView.removeCallbacks(deferredInvalidate)
            mapView.postDelayed(deferredInvalidate, 33)
            return
        }
        renderOverlay.requestInvalidate()
        mapView.invalidate()
        lastInvalidateTime = System.currentTimeMillis()
    }

    override fun postInvalidate() {
        // This path has no throttle: it redraws at once and does not update lastInvalidateTime.
        renderOverlay.requestInvalidate()
        mapView.invalidate()
    }

    override fun invalidateForeground() {
        // Redraws the view without calling renderOverlay.requestInvalidate.
        mapView.invalidate()
    }

    override fun dispose() {
        if (DebugConfig.DEBUG) {
            Log.i(javaClass.simpleName, "dispose()")
        }
        // Overlays and the pending redraw are removed first, then the listeners. After that come
        // the view's overlay reference, the RenderOverlay and the overlay manager.
        mapView.overlayManager.clear()
        mapView.removeCallbacks(deferredInvalidate)
        mapView.removeMapListener(mapListener)
        mapView.onMapEventListener = null
        mapEventListeners.clear()
        mapListeners.clear()
        mapView.dispose()
        renderOverlay.dispose()
        overlayManager.dispose()
    }

    override fun getScreenRect(reuse: Rect?): Rect {
        return mapView.getScreenRect(reuse)
    }

    override fun getZoom(): Double {
        return mapView.zoomLevelDouble
    }

    /**
     * Receives onTouchUp passed on from the RenderOverlay. Only one listener is held, and setting
     * a new one replaces the old.
     */
    private var mapTouchListener: IMapTouchListener? = null

    override fun setMapTouchListener(listener: IMapTouchListener) {
        this.mapTouchListener = listener
    }


}
