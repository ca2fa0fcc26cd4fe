/*
 * Holds two integer fields and one segment given as latitude/longitude endpoints A and B; clone
 * copies every field through Object.clone, since all of them are primitive values.
 */
package com.ralranix.agri.operation.component.route.model.spray

class SprayDisableSegment : Cloneable {
    var mIndex = 0
    var mTargetIndex = 0

    var latA = 0.0
    var lngA = 0.0

    var latB = 0.0
    var lngB = 0.0


    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun toString(): String {
        return "SprayDisableSegment(mIndex=$mIndex, mTargetIndex=$mTargetIndex, latA=$latA, lngA=$lngA, latB=$latB, lngB=$lngB)"
    }
}
