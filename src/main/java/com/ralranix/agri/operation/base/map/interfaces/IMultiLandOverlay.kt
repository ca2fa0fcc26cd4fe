/*
 * Overlay contract over a list of ILand with a focusLand, single and multiple selection, a
 * clickable switch, an edit land and click and long-click callbacks.
 */
package com.ralranix.agri.operation.base.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.base.interfaces.land.ILand

interface IMultiLandOverlay : IMapOverlay {
    interface OnClickListener {
        fun onClick(lands: List<ILand>): Boolean
    }

    interface OnLongClickListener {
        fun onLongClick(land: ILand)
    }

    var lands: List<ILand>

    var focusLand: ILand?

    val selectedLands: List<ILand>

    var selectedLand: ILand?

    var isClickable: Boolean

    /**
     * The result is a list for one pixel point, so zero or several lands may match;
     * OnClickListener likewise receives a list.
     */
    fun getLand(px: Float, py: Float): List<ILand>

    fun setOnClickListener(listener: OnClickListener)

    fun setOnLongClickListener(listener: OnLongClickListener)

    fun setEditLand(editLand: ILand)

}
