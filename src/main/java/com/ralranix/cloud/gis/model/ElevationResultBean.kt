package com.ralranix.cloud.gis.model

/**
 * Elevations in metres, one per point or polygon asked for, in the same order.
 */
class ElevationResultBean {
    var status: Int = 0
    var data: List<Double> = ArrayList()
}
