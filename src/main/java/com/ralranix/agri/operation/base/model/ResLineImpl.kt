/*
 * Wraps a cloud reference line bean as IRefLine, holding its points as RefPointImpl wrappers in a
 * list that can be replaced or cloned apart from the bean.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IRefLine
import com.ralranix.agri.operation.base.interfaces.land.IRefPoint
import com.ralranix.cloud.agri.model.LandBean

class ResLineImpl(private val ref: LandBean.RefLineBean) : IRefLine, Cloneable {

    companion object {
        fun create(data: List<LandBean.RefLineBean>?): List<IRefLine> {
            val list = arrayListOf<IRefLine>()
            data?.forEach {
                list.add(ResLineImpl(it))
            }
            return list
        }
    }

    /**
     * Built once from the bean; replacing it through the setter leaves the bean's own point list
     * unchanged.
     */
    private var _points = RefPointImpl.create(ref.points)

    override val id: Int
        get() = ref.id

    // A type of 0 falls back to 1
    override val type: Int
        get() = if (ref.type == 0) 1 else ref.type

    override var points: ArrayList<IRefPoint>
        get() = _points
        set(value) {
            _points = value
        }

    // Shallow copy of the line that gets its own copy of the points list
    override fun inClone(): IRefLine {
        val clone = this.clone() as IRefLine
        // ArrayList.clone copies only the list, so both lines still share the same point objects,
        // and moving a point in one moves it in the other.
        clone.points = _points.clone() as ArrayList<IRefPoint>
        return clone
    }

    public override fun clone(): Any {
        return super.clone()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ResLineImpl

        // Only the bean is compared, so a clone equals its source even after its points list is
        // replaced.
        if (ref != other.ref) return false

        return true
    }

    override fun hashCode(): Int {
        return ref.hashCode()
    }

}
