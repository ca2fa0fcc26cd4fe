/*
 * One latitude and longitude vertex, as the GIS polygons list them.
 */
package com.ralranix.cloud.gis.model

data class GisPointBean(val lat: Double, val lng: Double)
