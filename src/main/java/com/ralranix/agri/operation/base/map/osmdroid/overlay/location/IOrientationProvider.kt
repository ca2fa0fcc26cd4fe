/*
 * Contract for a heading source whose listener gets three angles per update (raw, filtered and
 * corrected), with a Boolean result from start.
 */
package com.ralranix.agri.operation.base.map.osmdroid.overlay.location

interface IOrientationProvider {

    fun start(listener: OnOrientationChangedListener?): Boolean

    fun destroy()

    fun stop()

    interface OnOrientationChangedListener {
        fun onOrientationChangedListener(rawAngle: Float, filterAngle: Float, correctedAngle: Float)
    }
}
