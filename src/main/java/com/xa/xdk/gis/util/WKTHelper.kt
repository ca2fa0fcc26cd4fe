/*
 * Parses WKT with JTS into LatLng points, using y as latitude and x as longitude; null or empty
 * text returns an empty list.
 */
package com.xa.xdk.gis.util

import com.vividsolutions.jts.io.WKTReader
import com.dorravia.support.geo.LatLng

class WKTHelper {
    companion object {
        fun getBound(text: String?): List<LatLng> {
            if (text.isNullOrEmpty()) {
                return listOf()
            }

            val reader = WKTReader()
            val geometry = reader.read(text)
            return geometry.coordinates.map { LatLng(it.y, it.x) }.toList()
        }
    }
}
