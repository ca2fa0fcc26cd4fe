/*
 * Adapts LandBean.MarkerBean records to IHomePoint. The companion create wraps a nullable list,
 * and each wrapper builds its point list once while reading id, name, type and area straight from
 * the bean.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IHomePoint
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.cloud.agri.model.LandBean

class HomePointImpl(
    private val homePoint: LandBean.MarkerBean
) : IHomePoint {

    companion object {
        /**
         * Null input gives an empty list; otherwise there is one wrapper per bean, in input order.
         */
        fun create(data:List<LandBean.MarkerBean>?):List<IHomePoint>{
            val list= ArrayList<IHomePoint>()
            if (data==null){
                return list
            }
            for (obstacle in data) {
                list.add(HomePointImpl(obstacle))
            }
            return list
        }
    }

    /**
     * Built once in the constructor and handed back by points on every read.
     */
    private val _points=PointImpl.create(homePoint.points)

    override val id: Long
        get() = homePoint.id

    override val name: String
        get() = homePoint.name

    override val type: Int
        get() = homePoint.type

    override val areaSize: Double
        get() = homePoint.extends.area_size

    override val points: List<IPoint>
        get() = _points
}
