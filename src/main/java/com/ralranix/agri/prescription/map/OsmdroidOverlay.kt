/*
 * Base class for osmdroid overlays that also act as IMapOverlay. Visibility is stored in
 * osmdroid's enabled flag. The first visible draw caches the application context and the screen
 * density. Each draw is then handed, with the map's projection, to the subclass's abstract draw.
 */
package com.ralranix.agri.prescription.map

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

    private var inited = false
    private var id = ""
    private var density: Float = 1f
    /**
     * Set only on the first draw that gets past the guards; reading it before then throws.
     */
    protected lateinit var context: Context
    /**
     * Shared by every call to getScreenPoint, so each call overwrites it.
     */
    private val tempGeoPoint = GeoPoint(0.0, 0.0)

    override fun draw(c: Canvas?, osmv: MapView?, shadow: Boolean) {
        if (!isVisible) return
        if (c == null || osmv == null) return
        if (!inited) {
            context = osmv.context.applicationContext
            density = context.resources.displayMetrics.density
            inited = true
        }
        draw(c, osmv, osmv.projection)
    }

    abstract fun draw(canvas: Canvas, mapView: MapView, pj: Projection)

    override fun invalidate() {
    }

    override fun remove() {

    }

    override fun getId(): String {
        return id
    }

    override fun setId(id: String) {
        this.id = id
    }

    override fun dispose() {

    }

    override fun isVisible(): Boolean {
        return isEnabled
    }

    override fun setVisible(visible: Boolean) {
        this.isEnabled = visible
    }

    /**
     * Density stays 1 until the first draw has run, so until then 10 dp gives 10 px.
     */
    fun dp2px(dp: Float) = dp * density

    fun getScreenPoint(pj: Projection, pos: ILatLng, reuse: Point = Point()): Point {
        tempGeoPoint.latitude = pos.latitude
        tempGeoPoint.longitude = pos.longitude
        return pj.toPixels(tempGeoPoint, reuse)
    }
}
