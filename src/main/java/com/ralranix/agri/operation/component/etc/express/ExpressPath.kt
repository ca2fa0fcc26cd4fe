/*
 * Holds an ordered list of LatLngAlt points with a source name and a reversal flag; emptiness
 * depends only on the point list.
 */
package com.ralranix.agri.operation.component.etc.express

import com.dorravia.support.geo.LatLngAlt

class ExpressPath {

    var sourceName = ""
    var points : List<LatLngAlt> = ArrayList()
    var endPointReversed = false

    constructor(points : List<LatLngAlt>){
        this.points = points
    }

    constructor(){}

    fun isEmpty(): Boolean {
        return points.isEmpty()
    }
}
