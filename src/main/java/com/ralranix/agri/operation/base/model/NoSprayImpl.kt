/*
 * Adapts LandBean no-spray records to INoSpray. The companion create wraps a nullable list, and
 * each wrapper converts its points once while forwarding id, name, type and area to the bean.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.INoSpray
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.cloud.agri.model.LandBean

class NoSprayImpl(
    private val noSpray: LandBean.NoSprayBean
) : INoSpray {
    companion object {
        /**
         * A null input gives an empty list instead of null; otherwise there is one wrapper per
         * record, in input order.
         */
        fun create(noSprays: List<LandBean.NoSprayBean>?): List<INoSpray> {
            val list = ArrayList<INoSpray>()
            if (noSprays == null) {
                return list
            }
            for (noSpray in noSprays) {
                list.add(NoSprayImpl(noSpray))
            }
            return list
        }
    }

    /**
     * Converted once in the constructor and returned as is by points.
     */
    private val _points = PointImpl.create(noSpray.points)

    override val id: Long
        get() = noSpray.id

    override val name: String
        get() = noSpray.name

    override val type: Int
        get() = noSpray.type

    override val areaSize: Double
        get() = noSpray.extends.area_size

    override val points: List<IPoint>
        get() = _points

}
