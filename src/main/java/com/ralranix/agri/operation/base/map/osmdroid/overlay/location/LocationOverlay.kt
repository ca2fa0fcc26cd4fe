/*
 * Map overlay that draws a device marker at the latest position from the location provider, with a
 * direction arrow rotated by the heading from the orientation provider. The enable and disable
 * methods start and stop the two providers. Their listener callbacks write position and
 * orientation, which draw reads on each pass, and each heading change is also posted as an
 * OrientationEvent on Bus. The arrow is drawn first, so the icon sits on top of it, and dispose
 * destroys both providers.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.location

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.event.map.OrientationEvent
import com.ralranix.agri.operation.base.map.interfaces.ILocationOverlay
import com.ralranix.agri.operation.base.map.osmdroid.overlay.base.OsmdroidOverlay
import com.ralranix.agri.operation.base.util.Bus
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.Projection
import org.osmdroid.views.overlay.Overlay

class LocationOverlay(context: Context,
                      private val orientationProvider: IOrientationProvider,
                      private val locationProvider: ILocationProvider): OsmdroidOverlay(), ILocationOverlay {

    private var isLocationEnable = false
    private var isOrientationEnable = false
    private var orientation = 0.0f
    override var context: Context = context
    /**
     * Starts at 0,0 and is updated in place by the location callback, so the marker sits there
     * until the first fix arrives.
     */
    private val position = GeoPoint(0.0, 0.0)
    private val positionPixels = Point()
    private var directionDrawable: Drawable? = ContextCompat.getDrawable(context, R.mipmap.ic_map_mobile_direction)
    private var iconDrawable: Drawable? = ContextCompat.getDrawable(context, R.mipmap.ic_map_mobile)
    /**
     * While mFlat is true, rotation uses only the heading and ignores mapView.mapOrientation.
     */
    private var mFlat: Boolean = true


    override fun draw(canvas: Canvas, mapView: MapView, pj: Projection) {
        // Order matters: the arrow is drawn first and the icon over it.
        drawDirection(canvas, mapView, pj)
        drawIcon(canvas, mapView, pj)
    }


    private fun drawIcon(canvas: Canvas, mapView: MapView, pj: Projection) {
        // A missing drawable skips only the icon; the arrow is handled separately.
        val iconDrawable = this.iconDrawable ?: return

        pj.toPixels(position, positionPixels)
        val width = iconDrawable.intrinsicWidth
        val height = iconDrawable.intrinsicHeight
        val condBounds = Rect(0, 0, width, height)
        // Half-size offsets center the icon on the position; for example, a 40x40 icon gets bounds
        // from -20,-20 to 20,20.
        condBounds.offset(-(width * 0.5f).toInt(), -(height * 0.5f).toInt())
        iconDrawable.bounds = condBounds

        // The heading is negated; when not flat, the map's own rotation is added, for example a
        // map orientation of 10 with a heading of 90 gives -80.
        val orientation = if ( mFlat ) {
            -this.orientation
        } else {
            mapView.mapOrientation - this.orientation
        }

        canvas.let {
            drawAt(it, iconDrawable, positionPixels.x, positionPixels.y, false, orientation)
        }
    }

    private fun drawDirection(canvas: Canvas, mapView: MapView, pj: Projection) {
        val directionDrawable = this.directionDrawable ?: return

        pj.toPixels(position, positionPixels)
        val width = directionDrawable.intrinsicWidth
        val height = directionDrawable.intrinsicHeight
        val condBounds = Rect(0, 0, width, height)
        // Shifting by the full height puts the arrow's bottom edge on the position, so it extends
        // above the marker and rotates around it; for example, a 20x60 drawable gets bounds from
        // -10,-60 to 10,0.
        condBounds.offset(-(width * 0.5f).toInt(), -(height * 1.0f).toInt())
        directionDrawable.bounds = condBounds

        val degree = if ( mFlat ) {
            -this.orientation
        } else {
            mapView.mapOrientation - this.orientation
        }

        Overlay.drawAt(canvas, directionDrawable, positionPixels.x, positionPixels.y, false, degree)
    }


    override fun enableOrientation() {
        // isOrientationEnable takes start's result. The callback only stores and posts the angle;
        // nothing here redraws the map, so the new heading shows on the next draw.
        this.isOrientationEnable = orientationProvider.start(object : IOrientationProvider.OnOrientationChangedListener {
            override fun onOrientationChangedListener(rawAngle: Float, filterAngle: Float, correctedAngle: Float) {
                orientation = correctedAngle
                Bus.post(OrientationEvent(orientation)
                )
            }
        })
    }

    override fun disableOrientation() {
        orientationProvider.stop()
        // The reset to 0 is posted, so subscribers also see a heading of 0.
        orientation = 0f

        Bus.post(OrientationEvent(orientation))
    }

    override fun enableLocation() {
        // The shared GeoPoint is changed in place and no redraw is requested here.
        this.isLocationEnable =  locationProvider.start(object : ILocationProvider.OnLocationChangeListener {
            override fun onLocationChange(location: LatLng) {
                position.latitude = location.latitude
                position.longitude = location.longitude
            }
        })
    }

    override fun disableLocation() {
        // position keeps its last fix after stopping.
        locationProvider.stop()
    }

    /**
     * A new LatLng is built on each read, so callers never hold the mutable GeoPoint.
     */
    override val location: ILatLng
        get() = LatLng(position.latitude, position.longitude)

    override fun dispose() {
        // Both providers are destroyed, so this overlay cannot be enabled again afterwards.
        locationProvider.destroy()
        orientationProvider.destroy()
    }
}
