/*
 * A LatLngAlt position that also carries two ids and an integer accuracy.
 */
package com.ralranix.agri.mapping.model

import com.dorravia.support.geo.LatLngAlt

class Base : LatLngAlt() {
    var base_id: Long = 0
    var bs_id: Long = 0
    var accuracy: Int = 0
}
