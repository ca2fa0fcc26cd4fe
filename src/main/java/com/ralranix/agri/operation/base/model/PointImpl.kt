package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IBasePoint
import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.cloud.agri.model.LandBean

/**
 * Wraps the bean without copying it, so the coordinate setters write straight into that shared
 * bean.
 */
class PointImpl(private val point: LandBean.PointBean) : IPoint {

    companion object {
        fun create(points: List<LandBean.PointBean>?): List<IPoint> {
            val list = arrayListOf<IPoint>()
            points?.forEach {
                list.add(PointImpl(it))
            }
            return list
        }
    }

    /**
     * Built once at construction, so replacing point.basepoint later is not seen here.
     */
    private val _basepoint: IBasePoint? = point.basepoint?.let { BasePointImpl(it) }

    override val source: Int
        get() = point.source

    override val basepoint: IBasePoint?
        get() = _basepoint

    override val createAt: Long
        get() = point.create_at

    override val createBy: String
        get() = point.create_by ?: ""

    override var longitude: Double
        get() = point.lng
        set(value) {
            point.lng = value
        }

    override var latitude: Double
        get() = point.lat
        set(value) {
            point.lat = value
        }

    override var altitude: Double
        get() = point.alt
        set(value) {
            point.alt = value
        }
}
