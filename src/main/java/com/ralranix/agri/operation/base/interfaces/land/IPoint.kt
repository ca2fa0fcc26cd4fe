/*
 * A located point that may have no base point (null) and records its creator, time and source.
 */
package com.ralranix.agri.operation.base.interfaces.land

import com.dorravia.support.geo.ILatLngAlt

interface IPoint : ILatLngAlt {
    val basepoint: IBasePoint?
    val createBy: String
    val createAt: Long
    val source: Int
}
