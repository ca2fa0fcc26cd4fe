/*
 * A spiral reference point with its own points, radius, correction factor and area.
 */
package com.ralranix.agri.operation.base.interfaces.land

/**
 * desc   :螺旋点
 */
interface ISpiralPoint : IRefPoint {
    val points: List<IPoint>
    val id: Long
    val name: String
    val radius: Double
    val radiusCorrectionFactor: Double
    val areaSize :Double
}
