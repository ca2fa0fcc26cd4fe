/*
 * Wraps a LandBean.BaseBean as an IBasePoint, reading the id, accuracy and coordinates from the
 * bean on every access instead of copying them.
 */
package com.ralranix.agri.operation.base.model

import com.ralranix.agri.operation.base.interfaces.land.IBasePoint
import com.ralranix.cloud.agri.model.LandBean

class BasePointImpl(
    private var point: LandBean.BaseBean
) : IBasePoint {

    override val base_id: Long
        get() = point.base_id

    override val accuracy: Int
        get() = point.accuracy

    /**
     * Built by calling toString on the bean's bs_id each time it is read.
     */
    override val bs_id: String
        get() = point.bs_id.toString()

    /**
     * Returns the bean's lng; latitude and altitude below read lat and alt the same way.
     */
    override fun getLongitude(): Double {
        return point.lng
    }

    override fun setLongitude(longitude: Double) {

    }

    override fun getLatitude(): Double {
        return point.lat
    }

    override fun setLatitude(latitude: Double) {

    }

    override fun getAltitude(): Double {
        return point.alt
    }

    override fun setAltitude(altitude: Double) {

    }
}
