/*
 * A plain 2D vector with helpers linking it to IPoint: subtracting two points gives their offset,
 * adding a vector moves a point, and angleBetween measures the turn between two vectors.
 */
package com.ralranix.agri.operation.base.map.util

import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.Point
import kotlin.math.atan2
import kotlin.math.sqrt

class Vector(val x: Double, val y: Double) {
    val length: Double
        get() = sqrt(x * x + y * y)

    companion object {
        // atan2 of the cross and dot products gives the signed turn from vector1 to vector2,
        // positive counterclockwise with y up; for example, (1,0) to (0,1) gives cross 1 and dot
        // 0, a quarter turn before scaling.
        fun angleBetween(vector1: Vector, vector2: Vector): Double {
            return atan2(
                vector1.x * vector2.y - vector2.x * vector1.y,
                vector1.x * vector2.x + vector1.y * vector2.y
            ) * 57.29577951308232
        }

        fun subtract(vector1: Vector, vector2: Vector): Vector {
            return Vector(vector1.x - vector2.x, vector1.y - vector2.y)
        }

        fun subtract(point1: IPoint, point2: IPoint): Vector {
            return Vector(point1.x - point2.x, point1.y - point2.y)
        }

        fun add(vector: Vector, point: IPoint): IPoint {
            return Point(point.x + vector.x, point.y + vector.y)
        }
    }
}
