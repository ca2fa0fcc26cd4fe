/*
 * Immutable pair of latitude and longitude as Doubles, compared by value.
 */
package com.ralranix.agri.operation.record.model

data class GuidePoint(
    val lat: Double,
    val lng: Double
)
