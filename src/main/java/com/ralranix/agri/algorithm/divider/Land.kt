/*
 * Bounds and obstacles as lat/lng/alt point lists, filled by Gson in DivideLandHelper.read.
 */
package com.ralranix.agri.algorithm.divider

import com.dorravia.support.geo.LatLngAlt

class Land {
    var bounds: List<Bound>? = null
    var obstacles: List<Bound>? = null

    class Bound {
        var points: List<LatLngAlt>? = null
    }

}
