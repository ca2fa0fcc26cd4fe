/*
 * Common shape for land features: id, name, type, area and a point list.
 */
package com.ralranix.agri.operation.base.interfaces.land

interface IGis {
    val id :Long
    val name : String
    val points: List<IPoint>
    val type: Int
    val areaSize: Double
}
