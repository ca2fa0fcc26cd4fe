/*
 * A located base station with an id, accuracy values and a collection type.
 */
package com.ralranix.agri.operation.base.interfaces.land

import com.dorravia.support.geo.ILatLngAlt

/**
 * desc   : base station
 */
interface IBaseStation : ILatLngAlt {
    val id: String
    val accuracy: Double
    val accuracyType: Int
    val collectType: Double
}
