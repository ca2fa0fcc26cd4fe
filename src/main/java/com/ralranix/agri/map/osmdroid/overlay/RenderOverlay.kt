package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.view.MotionEvent
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.osmdroid.util.RendererCache
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay

/**
 * The map's own last overlay: after the normal pass (drawTest) it lets every visible
 * IMapForegroundOverlay of the map draw on top, and it reports when a touch ends.
 */
class RenderOverlay(private var map: IMap?) : Overlay() {

    interface OnTouchUpListener {
        fun onTouchUp()
    }

    var cache: RendererCache? = null

    private var onTouchUpListener: OnTouchUpListener? = null
    private var layoutRequested = true
    private var invalidated = true

    val cacheCanvas: Canvas
        get() = cache!!.canvas

    fun hasCacheCanvas(): Boolean = cache?.isReady == true

    fun setOnTouchUpListener(listener: OnTouchUpListener?) {
        onTouchUpListener = listener
    }

    /** The view changed size: the cache follows on the next frame. */
    fun requestLayout() {
        layoutRequested = true
    }

    /** The overlays changed: the cache is cleared on the next frame. */
    fun requestInvalidate() {
        invalidated = true
    }

    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
    }

    fun drawTest(canvas: Canvas, mapView: MapView) {
        val map = this.map ?: return
        cache?.let { cache ->
            if (layoutRequested) {
                cache.rebuildCache(mapView.getScreenRect(null))
                layoutRequested = false
            }
            if (invalidated) {
                cache.clear()
                invalidated = false
            }
        }
        for (overlay in map.overlayManager.overlays()) {
            if (overlay is IMapForegroundOverlay && overlay.isVisible) {
                overlay.foregroundDraw(canvas, map)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?, mapView: MapView?): Boolean {
        val action = event?.actionMasked
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            onTouchUpListener?.onTouchUp()
        }
        return false
    }

    fun dispose() {
        cache?.dispose()
        cache = null
        onTouchUpListener = null
        map = null
    }
}
