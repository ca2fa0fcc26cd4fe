/*
 * Read-only record of six properties whose equality and hashCode come from the data class and
 * compare every field.
 */
package com.ralranix.agri.operation.record.model

data class RtkStation(
    val station_id: Int,
    val device_id: String,
    val lat: Double,
    val lng: Double,
    val alt: Double,
    val accuracy_type: Int
)
