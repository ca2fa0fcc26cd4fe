/*
 * A located point with base identifiers and an integer accuracy.
 */
package com.ralranix.agri.operation.base.interfaces.land

import com.dorravia.support.geo.ILatLngAlt

interface IBasePoint : ILatLngAlt {
    val base_id :Long
    val bs_id :String
    val accuracy :Int
}
