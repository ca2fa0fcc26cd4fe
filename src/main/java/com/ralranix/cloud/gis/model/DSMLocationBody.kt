package com.ralranix.cloud.gis.model

/**
 * One vertex of an area whose elevation is asked for.
 */
data class DSMLocationBody(val lat: Double, val lng: Double)
