package com.ralranix.agri.map.osmdroid.overlay

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.location.ILocationProvider
import com.ralranix.agri.map.osmdroid.location.IOrientationProvider
import org.osmdroid.views.MapView

/**
 * The phone on the map: an arrow at the provider's location pointing along the phone's heading
 * (relative to the map's rotation), or the icon when one is set.
 */
class OsmMyLocationOverlay(
    private val map: IMap,
    private val locationProvider: ILocationProvider,
    private val orientationProvider: IOrientationProvider
) : OsmOverlay(map) {
    var icon: Drawable? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF2196F3.toInt() }

    override fun draw(canvas: Canvas, mapView: MapView, shadow: Boolean) {
        if (shadow || !isVisible()) return
        val location = locationProvider.getLocation()
        val pt = map.projection.toPixels(location)
        drawIcon(canvas, icon, paint, pt.x.toFloat(), pt.y.toFloat(),
            orientationProvider.getOrientation() - mapView.mapOrientation,
            mapView.resources.displayMetrics.density)
    }

    companion object {
        private val arrow = Path()

        /** The icon centred on (x, y) turned by degrees, or a 10 dp arrow without one. */
        fun drawIcon(canvas: Canvas, icon: Drawable?, paint: Paint, x: Float, y: Float, degrees: Float, density: Float) {
            canvas.save()
            canvas.rotate(degrees, x, y)
            if (icon != null) {
                val w = icon.intrinsicWidth.coerceAtLeast(1) / 2
                val h = icon.intrinsicHeight.coerceAtLeast(1) / 2
                icon.setBounds(x.toInt() - w, y.toInt() - h, x.toInt() + w, y.toInt() + h)
                icon.draw(canvas)
            } else {
                val r = 10 * density
                arrow.reset()
                arrow.moveTo(x, y - r)
                arrow.lineTo(x + r * 0.7f, y + r * 0.7f)
                arrow.lineTo(x, y + r * 0.3f)
                arrow.lineTo(x - r * 0.7f, y + r * 0.7f)
                arrow.close()
                canvas.drawPath(arrow, paint)
            }
            canvas.restore()
        }
    }
}
