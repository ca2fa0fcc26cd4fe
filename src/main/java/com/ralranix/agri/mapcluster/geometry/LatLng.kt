package com.ralranix.agri.mapcluster.geometry

/**
 * A position of a clustered item, in degrees.
 */
data class LatLng(val latitude: Double, val longitude: Double)
