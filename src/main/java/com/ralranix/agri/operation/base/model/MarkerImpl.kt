package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IMarker
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.cloud.agri.model.LandBean

class MarkerImpl(
    private val marker: LandBean.MarkerBean
) : IMarker {

    companion object {
        /**
         * A null input gives an empty list, never null. The output keeps the input order.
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
     * The points are built once, at construction, and the same list is returned on every call.
     */
    private val _points = PointImpl.create(marker.points)

    override fun getId(): Long {
        return marker.id
    }

    override fun getName(): String {
        return marker.name
    }

    override fun getType(): Int {
        return marker.type
    }

    override fun getAreaSize(): Double {
        return marker.extends.area_size
    }

    override fun getPoints(): List<IPoint> {
        return _points
    }
}
