/*
 * Overlay contract over a LatLng point list, with integer start and end range and a reversed flag;
 * listeners get the range and flag during and after a change.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.dorravia.support.geo.LatLng

interface IRoundThumbOverlay : IMapOverlay {

    var rangeStart: Int

    var rangeEnd: Int

    fun setPoints(points: List<LatLng>)

    fun setReversed(reverse: Boolean)

    fun setOnRangeChangedListener(listener: OnRangeChangedListener?)

    interface OnRangeChangedListener {
        fun onRangeChanging(begin: Int, end: Int, reverse: Boolean)

        fun onRangeChanged(begin: Int, end: Int, reverse: Boolean)
    }


}
