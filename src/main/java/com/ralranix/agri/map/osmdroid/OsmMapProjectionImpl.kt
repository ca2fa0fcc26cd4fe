/*
 * Adapts osmdroid's projection to IMapProjection. mapView.projection is read afresh on every call,
 * so results follow the map's current pan, zoom and rotation.
 */
package com.ralranix.agri.map.osmdroid

import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.LatLng
import com.dorravia.support.geo.Point
import com.ralranix.agri.map.core.IMapProjection
import com.ralranix.agri.map.core.model.LatLngBounds
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView

/**
 * IMapProjection over the MapView's current osmdroid projection.
 */
class OsmMapProjectionImpl(private val mapView: MapView) : IMapProjection {
    /**
     * One android Point is reused by every toPixels call so osmdroid writes into it without
     * allocating. Its coordinates are copied into a new Point before returning, so callers never
     * hold the shared object.
     */
    private val reusedPoint = android.graphics.Point()

    override fun toPixels(latLng: ILatLng): IPoint = toPixels(latLng.latitude, latLng.longitude)

    override fun toPixels(latitude: Double, longitude: Double): IPoint {
        val p = mapView.projection.toPixels(GeoPoint(latitude, longitude), reusedPoint)
        return Point(p.x.toDouble(), p.y.toDouble())
    }

    override fun fromPixels(x: Int, y: Int): ILatLng {
        // osmdroid returns its own geo point type. Its latitude and longitude are copied into a
        // LatLng so callers see only the shared geo types.
        val geoPoint = mapView.projection.fromPixels(x, y)
        return LatLng(geoPoint.latitude, geoPoint.longitude)
    }

    override fun getLatLngBounds(): LatLngBounds {
        val box = mapView.projection.boundingBox
        return LatLngBounds(box.latNorth, box.lonEast, box.latSouth, box.lonWest)
    }
}
