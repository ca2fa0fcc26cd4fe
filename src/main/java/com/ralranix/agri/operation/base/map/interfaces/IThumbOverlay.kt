/*
 * Overlay contract over one ILand with an integer start and end range; the listener gets both ends
 * while changing and when the change ends.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.interfaces.land.ILand

interface IThumbOverlay : IMapOverlay {

    var rangeStart: Int

    var rangeEnd: Int

    fun setLand(land: ILand)

    fun setOnRangeChangedListener(listener: OnRangeChangedListener)

    interface OnRangeChangedListener {
        fun onRangeChanging(begin: Int, end: Int)

        fun onRangeChanged(begin: Int, end: Int)
    }
}
