/*
 * Overlay contract taking start and target points as raw lat/lng, obstacles as nullable lists of
 * point lists, a listener for move and up events, plus state, distance, safety radius and
 * edit-mode properties.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.ILatLng

interface ITapAndGoOverlay : IMapOverlay {

    var state: Int

    fun setStartPoint(lat: Double, lng: Double)

    fun setTargetPoint(lat: Double, lng: Double)

    fun setObstacles(obstacles: List<List<ILatLng>>?)

    fun setListener(listener: OnPositionListener?)

    var distance: Double

    var safetyRadius: Float

    var isEditMode: Boolean

    interface OnPositionListener {

        fun onMove()

        fun onUp()
    }
}
