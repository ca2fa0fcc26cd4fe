/*
 * Wraps a cloud reference point bean as IRefPoint, passing coordinate reads and writes through to
 * the bean and basing identity on the bean alone.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IRefPoint
import com.ralranix.cloud.agri.model.LandBean

class RefPointImpl(private val point: LandBean.RefPointBean) : IRefPoint {
    companion object {
        /**
         * Returns a mutable ArrayList, which is the type ResLineImpl keeps as its points list; a
         * null input gives an empty list.
         */
        fun create(points: List<LandBean.RefPointBean>?): ArrayList<IRefPoint> {
            val list = arrayListOf<IRefPoint>()
            points?.forEach {
                list.add(RefPointImpl(it))
            }
            return list
        }
    }

    override fun getAltitude(): Double = point.alt

    override fun setAltitude(value: Double) {
            point.alt = value
    }

    override val type: Int
        get() = point.type

    override fun getLongitude(): Double = point.lng

    override fun setLongitude(value: Double) {
            point.lng = value
    }

    override fun getLatitude(): Double = point.lat

    override fun setLatitude(value: Double) {
            point.lat = value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same class, so an instance of a subclass never equals a RefPointImpl.
        if (javaClass != other?.javaClass) return false

        other as RefPointImpl

        if (point != other.point) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same bean that equals compares, so the two stay consistent.
        return point.hashCode()
    }

    override fun toString(): String {
        return "RefPointImpl(point=$point)"
    }

}
