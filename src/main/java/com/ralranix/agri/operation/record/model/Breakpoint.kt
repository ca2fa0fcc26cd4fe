/*
 * Immutable record of a height with a latitude and longitude.
 */
package com.ralranix.agri.operation.record.model

data class Breakpoint(val height: Double, val lat: Double, val lng: Double)
