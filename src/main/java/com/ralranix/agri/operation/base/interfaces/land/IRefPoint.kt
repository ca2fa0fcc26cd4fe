/*
 * A located reference point tagged with a type code.
 */
package com.ralranix.agri.operation.base.interfaces.land

import com.dorravia.support.geo.ILatLngAlt

/**
 * desc   : 引导点接口
 */
interface IRefPoint : ILatLngAlt {
    val type: Int
    companion object {
        /**
         * TYPE_WORK, TYPE_AVOID and TYPE_UNSPRAY are the powers of two 1, 2 and 4.
         */
        const val TYPE_NONE = 0
        const val TYPE_WORK = 1
        const val TYPE_AVOID = 2
        const val TYPE_UNSPRAY = 4
    }
}
