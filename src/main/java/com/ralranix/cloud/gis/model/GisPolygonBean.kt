/*
 * A polygon given as its ordered list of GisPointBean vertices.
 */
package com.ralranix.cloud.gis.model

data class GisPolygonBean(val points: List<GisPointBean>)
