/*
 * Adapts LandBean boundary records to IBound. The companion create wraps a nullable list, and each
 * wrapper converts its points once at construction while forwarding id, name, type and area to the
 * bean.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IBound
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.cloud.agri.model.LandBean

class BoundImpl(
    private val bound: LandBean.BoundBean
) : IBound {

    companion object {
        /**
         * A null input yields an empty list rather than null, and the wrappers keep the input
         * order.
         */
        fun create(bounds:List<LandBean.BoundBean>?):List<IBound>{
            val list= ArrayList<IBound>()
            if (bounds==null){
                return list
            }
            for (bound in bounds) {
                list.add(BoundImpl(bound))
            }
            return list
        }
    }

    /**
     * Computed once when the wrapper is built and returned unchanged by points on every call.
     */
    private val _points=PointImpl.create(bound.points)

    override val id: Long
        get() = bound.id

    override val name: String
        get() = bound.name

    override val type: Int
        get() = bound.type

    override val areaSize: Double
        get() = bound.extends.area_size

    override val points: List<IPoint>
        get() = _points
}
