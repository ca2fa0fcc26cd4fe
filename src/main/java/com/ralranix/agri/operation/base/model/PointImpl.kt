/*
 * Adapts a cloud land point bean to IPoint. Coordinate reads and writes go straight through to the
 * bean, so an edit made here reaches every other holder of that bean. The companion factory wraps
 * a bean list in its original order.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IBasePoint
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.cloud.agri.model.LandBean

class PointImpl(private val point: LandBean.PointBean) : IPoint {

    companion object {
        /**
         * A null input gives an empty list, never null.
         */
        fun create(points: List<LandBean.PointBean>?): List<IPoint> {
            val list = arrayListOf<IPoint>()
            points?.forEach {
                list.add(PointImpl(it))
            }
            return list
        }
    }

    /**
     * Wrapped once at construction, so a later change to the bean's basepoint is not seen here.
     */
    private val _basepoint: IBasePoint? = point.basepoint?.let { BasePointImpl(it) }

    override val source: Int
        get() = point.source

    override val basepoint: IBasePoint?
        get() = _basepoint

    override val createAt: Long
        get() = point.create_at

    /**
     * A null creator reads as an empty string.
     */
    override val createBy: String
        get() = point.create_by ?: ""

    override fun getLongitude(): Double = point.lng

    override fun setLongitude(value: Double) {
            point.lng = value
    }

    override fun getLatitude(): Double = point.lat

    override fun setLatitude(value: Double) {
            point.lat = value
    }

    override fun getAltitude(): Double = point.alt

    override fun setAltitude(value: Double) {
            point.alt = value
    }
}
