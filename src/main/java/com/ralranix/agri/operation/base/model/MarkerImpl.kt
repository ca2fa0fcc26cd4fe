/*
 * Adapts LandBean.MarkerBean records to IMarker. The companion create wraps a nullable list, and
 * each wrapper converts its points once while reading the other fields through to the bean.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IMarker
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.cloud.agri.model.LandBean

class MarkerImpl(
    private val marker: LandBean.MarkerBean
) : IMarker {

    companion object {
        /**
         * Returns an empty list for null input; otherwise it returns one MarkerImpl per bean, in
         * the same order.
         */
        fun create(data: List<LandBean.MarkerBean>?): List<IMarker> {
            val list = ArrayList<IMarker>()
            if (data == null) {
                return list
            }
            for (obstacle in data) {
                list.add(MarkerImpl(obstacle))
            }
            return list
        }
    }

    /**
     * Created once at construction; points returns this same list each time.
     */
    private val _points = PointImpl.create(marker.points)

    override val id: Long
        get() = marker.id

    override val name: String
        get() = marker.name

    override val type: Int
        get() = marker.type

    override val areaSize: Double
        get() = marker.extends.area_size

    override val points: List<IPoint>
        get() = _points
}
