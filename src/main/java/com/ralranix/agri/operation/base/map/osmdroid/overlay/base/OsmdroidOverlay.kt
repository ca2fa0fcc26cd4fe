/*
 * Base osmdroid overlay that turns the map's draw callback into an abstract draw that receives the
 * projection. It skips the callback when the overlay is hidden or when the canvas or map view is
 * null. On the first draw it caches the application context and display density. Visibility is
 * stored in osmdroid's isEnabled flag.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

abstract class OsmdroidOverlay : Overlay(), IMapOverlay {

    protected open lateinit var context: Context

    private var inited = false

    private var id: String = ""

    override fun getId(): String = id

    override fun setId(id: String) {
        this.id = id
    }

    private var density = 1f
    private val tempGeoPoint = GeoPoint(0.0, 0.0)

    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
        if (!isVisible) return
        if (c == null || osmv == null) return
        // Context and density are set only here, so until the first visible draw dp2px returns its
        // input unscaled and context is uninitialized.
        if (!inited) {
            context = osmv.context.applicationContext
            density = context.resources.displayMetrics.density
            inited = true
        }
        draw(c, osmv, osmv.projection)
    }

    abstract fun draw(canvas: Canvas, mapView: MapView, pj: Projection)

    override fun dispose() {

    }

    override fun invalidate() {

    }

    override fun remove() {

    }

    override fun setVisible(value: Boolean) {
        isEnabled = value
    }

    override fun isVisible(): Boolean {
        return isEnabled
    }

    fun dp2px(value: Float): Float {
        return value * density
    }

    /**
     * Each call overwrites the shared tempGeoPoint. The default reuse argument allocates a new
     * Point per call, so callers pass their own Point to avoid that.
     */
    fun getScreenPoint(
        pj: Projection,
        pos: ILatLng,
        reuse: Point = Point()
    ): Point {
        tempGeoPoint.latitude = pos.latitude
        tempGeoPoint.longitude = pos.longitude
        return pj.toPixels(tempGeoPoint, reuse)
    }

}
