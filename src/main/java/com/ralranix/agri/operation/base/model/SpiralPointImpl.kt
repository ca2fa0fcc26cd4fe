/*
 * Presents a cloud record bean as a spiral point. Its position comes from the record's center, its
 * size from the extended area and radius, and its boundary points are wrapped as PointImpl once at
 * construction. Equality and hashing follow the record alone.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IPoint
import com.ralranix.agri.operation.base.interfaces.land.ISpiralPoint
import com.ralranix.cloud.agri.model.LandBean

class SpiralPointImpl(private val record: LandBean.RecordBean) : ISpiralPoint {

    companion object {
        /**
         * A null list yields an empty list, and the order follows the input.
         */
        fun create(data: List<LandBean.RecordBean>?): List<ISpiralPoint> {
            val list = arrayListOf<ISpiralPoint>()
            data?.forEach {
                list.add(SpiralPointImpl(it))
            }
            return list
        }
    }

    override val type: Int
        get() = record.type

    override val id: Long
        get() = record.id

    override val name: String
        get() = record.name

    override val areaSize: Double
        get() = record.extends.area_size

    override val radius: Double
        get() = record.extends.radius

    /**
     * These wrappers share the record's point beans, so their coordinate setters change the record
     * even though this object's own setters do nothing.
     */
    private val _points = PointImpl.create(record.points)

    override val points: List<IPoint>
        get() = _points

    // The center position is read-only; setters are ignored
    override fun getAltitude(): Double = record.extends.center.alt

    override fun setAltitude(value: Double) {
    }

    override fun getLongitude(): Double = record.extends.center.lng

    override fun setLongitude(value: Double) {
    }

    override fun getLatitude(): Double = record.extends.center.lat

    override fun setLatitude(value: Double) {
    }

    /**
     * Always 0.0, whatever the record holds.
     */
    override val radiusCorrectionFactor: Double
        get() = 0.0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SpiralPointImpl

        if (record != other.record) return false

        return true
    }

    override fun hashCode(): Int {
        return record.hashCode()
    }
}
