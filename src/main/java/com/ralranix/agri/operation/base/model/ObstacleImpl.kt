/*
 * Adapts LandBean obstacle records to IObstacle. The companion create wraps a nullable list, and
 * each wrapper turns its points into IPoint objects once while forwarding id, name, type and area
 * to the bean.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IObstacle
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.cloud.agri.model.LandBean

class ObstacleImpl(
    private val obstacle: LandBean.ObstacleBean
) : IObstacle {
    companion object {
        /**
         * Null input returns an empty list rather than null; otherwise it returns one ObstacleImpl
         * per bean, preserving order.
         */
        fun create(obstacles: List<LandBean.ObstacleBean>?): List<IObstacle> {
            val list = ArrayList<IObstacle>()
            if (obstacles == null) {
                return list
            }
            for (obstacle in obstacles) {
                list.add(ObstacleImpl(obstacle))
            }
            return list
        }
    }

    /**
     * Built once at construction, so every points read returns this same list.
     */
    private val _points = PointImpl.create(obstacle.points)

    override val id: Long
        get() = obstacle.id

    override val name: String
        get() = obstacle.name

    override val type: Int
        get() = obstacle.type

    override val areaSize: Double
        get() = obstacle.extends.area_size

    override val points: List<IPoint>
        get() = this._points

}
