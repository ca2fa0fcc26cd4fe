/*
 * Wraps a mutable point list that grows and shrinks only at its end.
 */
package com.ralranix.agri.mapping.model

import com.dorravia.support.geo.LatLng

data class SplitLine(val id: Int, val points: MutableList<LatLng>) {

    fun add(latLng: LatLng) {
        points.add(latLng)
    }

    fun removeLast() {
        // An empty list returns without change instead of throwing.
        if (points.isEmpty()) return
        points.removeAt(points.size - 1)
    }


    fun isEmpty(): Boolean {
        return points.isEmpty()
    }


}
