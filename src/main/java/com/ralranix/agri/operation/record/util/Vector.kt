/*
 * Two-dimensional vector of doubles with helpers for length, signed angle, subtraction and
 * offsetting a point.
 */
package com.ralranix.agri.operation.record.util

import com.dorravia.support.geo.IPoint
import com.dorravia.support.geo.Point

class Vector(val x: Double, val y: Double) {


  val length: Double
    get() = Math.sqrt(x * x + y * y)

  companion object {

    // Gives the signed angle in degrees from atan2 of the cross and dot products, in (-180, 180];
    // for example, (1,0) to (0,1) gives 90.
    fun angleBetween(vector1: Vector, vector2: Vector): Double {
      return Math.atan2(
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

    fun add(vector: Vector, point: IPoint): IPoint =
      Point(point.x + vector.x, point.y + vector.y)
  }
}
