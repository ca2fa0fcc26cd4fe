/*
 * Presents a cloud record bean as a vector section read through to the record, with its points
 * wrapped once as PointImpl. The swap flag is the only value that can be changed here, and it
 * starts false.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IVectorSection
import com.ralranix.cloud.agri.model.LandBean
import com.dorravia.support.geo.ILatLngAlt

class VectorSectionImpl(private val record: LandBean.RecordBean) : IVectorSection {
    companion object {
        fun create(data: List<LandBean.RecordBean>?): List<IVectorSection> {
            val list = arrayListOf<IVectorSection>()
            data?.forEach {
                list.add(VectorSectionImpl(it))
            }
            return list
        }
    }

    // Values come from the record; setters are ignored
    override var name: String
        get() = record.name
        set(value) {}

    /**
     * The Long id is narrowed with toInt, which keeps its low 32 bits, so an id of 4294967297
     * gives a seq of 1.
     */
    override var seq: Int
        get() = record.id.toInt()
        set(value) {}

    override var length: Double
        get() = record.extends.length
        set(value) {}

    override var type: Int
        get() = record.type
        set(value) {}

    override var points: List<ILatLngAlt>
        get() = _points
        set(value) {}

    /**
     * Always 0.0, whatever the record holds.
     */
    override var sprayWidth: Double
        get() = 0.0
        set(value) {}

    private val _points = PointImpl.create(record.points)

    private var _swap = false
    override var swap: Boolean
        get() = _swap
        set(value) {
            _swap = value
        }
}
