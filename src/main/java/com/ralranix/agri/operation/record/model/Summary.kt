/*
 * Read-only data class of five numeric properties mixing Double, Int and Long, with value-based
 * equality.
 */
package com.ralranix.agri.operation.record.model

data class Summary(
    val area_size: Double,
    val estimate_dosage: Double,
    val estimate_power: Int,
    val estimate_time: Long,
    val spay_width: Double
)
