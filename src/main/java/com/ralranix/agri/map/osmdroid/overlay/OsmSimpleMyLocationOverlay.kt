/*
 * setPosition stores the position and redraws the map. draw projects the position to pixels and
 * hands it to OsmMyLocationOverlay.drawIcon with a rotation of 0.
 */
package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import com.ralranix.agri.map.core.IMap
import com.dorravia.support.geo.ILatLng
import org.osmdroid.views.MapView

/**
 * An icon (a blue dot without one) at a position that the caller sets, such as a rover's.
 */
class OsmSimpleMyLocationOverlay(private val map: IMap) : OsmOverlay(map) {
    var position: ILatLng? = null
        /**
         * Only setPosition changes it, and that also triggers a redraw.
         */
        private set

    var icon: Drawable? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2196F3.toInt() }

    fun setPosition(position: ILatLng?) {
        this.position = position
        invalidate()
    }

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow || !isVisible()) return
        // Nothing is drawn in the shadow pass, while the overlay is hidden, or before any position
        // is set.
        val p = position ?: return
        val pt = map.projection.toPixels(p)
        OsmMyLocationOverlay.drawIcon(canvas, icon, paint, pt.x.toFloat(), pt.y.toFloat(), 0f,
            mapView.resources.displayMetrics.density)
    }
}
