package com.ralranix.agri.mapping.model

import com.dorravia.support.geo.LatLngAlt

/**
 * A point of a land's reference line; type tells the segment that starts at it (spray or not).
 */
class RefPoint : LatLngAlt() {
    var type: Int = 0
}
