package com.dorravia.support.geo

/**
 * A point of a plane, in metres when it comes from a projection.
 */
interface IPoint {
    val x: Double
    val y: Double
}
