/*
 * Mutable x/y pair returned by projections; equals compares both values exactly and accepts any
 * Point, so a subclass instance can equal a plain Point.
 */
package com.dorravia.support.geo

open class Point(override var x: Double = 0.0, override var y: Double = 0.0) : IPoint {

    constructor(x: Int, y: Int) : this(x.toDouble(), y.toDouble())

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Point) return false
        return x == other.x && y == other.y
    }

    override fun hashCode(): Int = 31 * x.hashCode() + y.hashCode()

    override fun toString(): String = "Point(x=$x, y=$y)"
}
