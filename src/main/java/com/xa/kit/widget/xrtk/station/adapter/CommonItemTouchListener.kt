/*
 * Implements RecyclerView.OnItemTouchListener by feeding every touch the RecyclerView offers to a
 * GestureDetector. The detector's callbacks find the row under the finger and call the listener.
 * Touches are never intercepted, so scrolling and the rows' own clicks work as before.
 */
package com.xa.kit.widget.xrtk.station.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns taps and long presses on a RecyclerView's rows into OnItemGestureListener calls with the
 * row's adapter position; touches between rows are ignored.
 */
class CommonItemTouchListener(context: Context, private val listener: OnItemGestureListener) :
    RecyclerView.OnItemTouchListener {

    /**
     * Taken from each intercepted event, because the detector's callbacks get only the
     * MotionEvent; it stays null until the first touch.
     */
    private var recyclerView: RecyclerView? = null

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val rv = recyclerView ?: return false
            val child = rv.findChildViewUnder(e.x, e.y) ?: return false
            val position = rv.getChildAdapterPosition(child)
            // A row that has no adapter position yet, or no longer has one, gives no click.
            if (position == RecyclerView.NO_POSITION) return false
            listener.onItemClick(child, position)
            // True only marks the tap as handled inside the detector; the event still reaches the
            // RecyclerView.
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            val rv = recyclerView ?: return
            val child = rv.findChildViewUnder(e.x, e.y) ?: return
            val position = rv.getChildAdapterPosition(child)
            if (position != RecyclerView.NO_POSITION) listener.onItemLongClick(child, position)
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        recyclerView = rv
        detector.onTouchEvent(e)
        // Returning false leaves every event to the RecyclerView, so onTouchEvent below is never
        // called for this listener.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
