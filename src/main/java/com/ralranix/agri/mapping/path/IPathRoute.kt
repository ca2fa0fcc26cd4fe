/*
 * Exposes one field's geometry and spray settings: the boundary, obstacle and no-spray areas as
 * polygons, a direction line, spray width and safety distances, and the projection that relates
 * these planar shapes to latitude/longitude points.
 */
package com.ralranix.agri.mapping.path

import com.vividsolutions.jts.geom.LineString
import com.vividsolutions.jts.geom.Polygon
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.IProjection

interface IPathRoute {
    val bound: Polygon
    val obstacle: List<Polygon>
    val noSpray: List<Polygon>
    val directLine: LineString
    val sprayWidth: Double
    val obstacleSafeDistance: Double
    val noSpraySafeDistance: Double
    val isSprayWidthSelfAdjust: Boolean
    val isCross: Boolean
    var boundSafeDistance: Double
    val projection: IProjection
    fun setBound(boundPoints: List<ILatLng>)
    fun setDirectLine(directLine: List<ILatLng>)
}
