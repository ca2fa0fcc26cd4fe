package com.ralranix.agri.base.adapter

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.xa.kit.widget.xrtk.station.adapter.CommonItemTouchListener
import com.xa.kit.widget.xrtk.station.adapter.OnItemGestureListener

/**
 * Reports taps and long presses on a RecyclerView's rows to an [OnItemTouchListener], as
 * [CommonItemTouchListener] does.
 */
class OnSimpleItemTouchListener(context: Context, listener: OnItemTouchListener) :
    RecyclerView.OnItemTouchListener by CommonItemTouchListener(context, listener) {

    interface OnItemTouchListener : OnItemGestureListener
}
