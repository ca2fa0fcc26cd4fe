/*
 * Wraps a cloud boundary bean as IPoints, reading its id, name, type and area from the bean and
 * exposing its vertices as PointImpl wrappers built once at construction.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.agri.operation.base.interfaces.land.IPoints
import com.ralranix.cloud.agri.model.LandBean

class PointsImpl(private val point: LandBean.BoundBean) : IPoints {

    companion object {
        fun create(points: List<LandBean.BoundBean>?): List<IPoints> {
            val list = arrayListOf<IPoints>()
            points?.forEach {
                list.add(PointsImpl(it))
            }
            return list
        }
    }

    override val id: Long
        get() = point.id

    override val name: String
        get() = point.name

    override val type: Int
        get() = point.type

    override val areaSize: Double
        get() = point.extends.area_size

    /**
     * Built once here, and a null point list in the bean becomes an empty list. The wrappers share
     * the bean's point objects.
     */
    private val _points = PointImpl.create(point.points)

    override val points: List<IPoint>
        get() = _points
}
