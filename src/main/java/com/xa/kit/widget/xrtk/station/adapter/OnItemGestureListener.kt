package com.xa.kit.widget.xrtk.station.adapter

import android.view.View

interface OnItemGestureListener {
    /** A tap on the row at [position] of the list; [view] is the row's view. */
    fun onItemClick(view: View, position: Int)

    fun onItemLongClick(view: View, position: Int) {}
}
