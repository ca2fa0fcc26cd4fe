/*
 * Adapts an osmdroid MapView to the IMapCamera interface by turning each camera request into calls
 * on the view or its controller. Core-model positions (LatLng, ILatLng) are converted to osmdroid
 * GeoPoints before use, and bearing maps directly to the view's map orientation. The class keeps
 * no state of its own, so reads such as getBearing and getCenter always come live from the view.
 * Fitting to bounds goes through LatLngBounds.fromPoints and an osmdroid BoundingBox, and a single
 * point falls back to recentering.
 */
package com.ralranix.agri.map.osmdroid

import android.util.Log
import com.ralranix.agri.map.core.IMapCamera
import com.ralranix.agri.map.core.model.CameraPosition
import com.ralranix.agri.map.core.model.LatLngBounds
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

class OsmMapCameraImpl(private val mapView: MapView) : IMapCamera {
    override fun setBearing(bearing: Float) {
        mapView.mapOrientation = bearing
    }

    override fun getBearing(): Float {
        return mapView.mapOrientation
    }

    override fun newCameraPosition(cameraPosition: CameraPosition) {
        val target = cameraPosition.target
        val zoom = cameraPosition.zoom
        // Only the target and zoom of the camera position are applied here, and neither change is
        // animated.
        mapView.controller.setZoom(zoom)
        mapView.controller.setCenter(GeoPoint(target.latitude, target.longitude))
        Log.d("mapCamera", "newCameraPosition: " + target.toString())
    }

    /**
     * An empty list leaves the camera unchanged. A single point only recenters and keeps the
     * current zoom, because one point has no extent to fit. Two or more points are fitted without
     * animation, using padding as the border in pixels.
     */
    override fun zoomToBounds(points: List<LatLng>, padding: Int) {
        if (points.isEmpty()) {
            return
        }

        if (points.size == 1) {
            mapView.controller.setCenter(GeoPoint(points[0].latitude, points[0].longitude))
            Log.d("mapCamera", "setCenter: " + GeoPoint(points[0].latitude, points[0].longitude))
        } else {
            try {
                val bounds = LatLngBounds.fromPoints(points)
                val box: BoundingBox =
                    BoundingBox(bounds.getActualNorth(), bounds.getLonEast(), bounds.getActualSouth(), bounds.getLonWest())
                try {
                    // If fitting throws, the camera falls back to centering on the box and keeps
                    // its current zoom.
                    mapView.zoomToBoundingBox(box, false, padding)
                } catch (e: Exception) {
                    mapView.controller.setCenter(
                        GeoPoint(
                            box.centerLatitude, box.centerLongitude
                        )
                    )
                }


                Log.d("mapCamera", "zoomToBounds: " + box.centerLatitude+", "+box.centerLongitude)
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Works like the two-argument version, but the fit never zooms past maxZoom. Nothing is caught
     * here, so any failure reaches the caller.
     */
    override fun zoomToBounds(points: List<LatLng>, padding: Int, maxZoom: Double) {
        if (points.isEmpty()) {
            return
        }

        if (points.size == 1) {
            mapView.controller.setCenter(GeoPoint(points[0].latitude, points[0].longitude))
            Log.d("mapCamera", "setCenter: " + GeoPoint(points[0].latitude, points[0].longitude))
        } else {
            val bounds = LatLngBounds.fromPoints(points)
            val box: BoundingBox =
                BoundingBox(bounds.getActualNorth(), bounds.getLonEast(), bounds.getActualSouth(), bounds.getLonWest())

            // The trailing 0 is the animation speed, which has no effect because animation is off.
            mapView.zoomToBoundingBox(box, false, padding,maxZoom,0)

            Log.d("mapCamera", "zoomToBounds: " + box.centerLatitude+", "+box.centerLongitude)
        }
    }

    override fun scrollBy(xPixel: Float, yPixel: Float) {
        // Fractions are truncated toward zero, so 2.9 px scrolls 2 px.
        mapView.controller.scrollBy(xPixel.toInt(), yPixel.toInt())
    }

    override fun zoomBy(amount: Double) {
        // The zoom change is relative to the current level and is not clamped here. For example,
        // zoomBy(1.0) at level 17.5 sets 18.5.
        val zoomLevelDouble = mapView.zoomLevelDouble + amount
        mapView.controller.setZoom(zoomLevelDouble)
    }

    override fun zoomIn() {
        zoomBy(1.0)
    }

    override fun zoomOut() {
        zoomBy(-1.0)
    }

    override fun zoomTo(zoom: Double) {
        mapView.controller.setZoom(zoom)
    }

    override fun zoomTo(zoom: Double, focus: ILatLng) {
        // The center is moved first and then the zoom is set, with no animation.
        mapView.controller.setCenter(GeoPoint(focus.latitude, focus.longitude))
        mapView.controller.setZoom(zoom)
    }

    override fun getCenter(): ILatLng = mapView.mapCenter.let { LatLng(it.latitude, it.longitude) }

    override fun setCenter(center: ILatLng) {
        setCenter(center.latitude, center.longitude)
    }

    override fun setCenter(latitude: Double, longitude: Double) {
        mapView.controller.setCenter(GeoPoint(latitude, longitude))
    }

    override fun animateTo(center: ILatLng) {
        // Only the center is animated; the zoom level stays the same.
        mapView.controller.animateTo(GeoPoint(center.latitude, center.longitude))
    }

}
