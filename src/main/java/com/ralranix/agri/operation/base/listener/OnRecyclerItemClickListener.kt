/*
 * Turns touch events on a RecyclerView into item-level tap, long-press and double-tap callbacks.
 * Intercepted events are fed to one shared gesture detector. Its inner listener finds the child
 * view under the touch point, reads that child's layout position and calls the matching abstract
 * method, which a subclass implements.
 */
package com.ralranix.agri.operation.base.listener

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

abstract class OnRecyclerItemClickListener(private val recyclerView: RecyclerView) :
    RecyclerView.OnItemTouchListener {
    private var gestureDetectorCompat: GestureDetectorCompat =
        GestureDetectorCompat(recyclerView.context, ItemTouchHelperGestureListener())

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        gestureDetectorCompat.onTouchEvent(e)
        // Returning false lets the RecyclerView keep scrolling and dispatching to children,
        // because the detector only observes the event.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureDetectorCompat.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    abstract fun onItemClick(view: View, position: Int)
    abstract fun onItemLongClick(view: View, position: Int)
    abstract fun onItemDoubleClick(view: View, position: Int)

    inner class ItemTouchHelperGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A touch over empty space finds no child and triggers no callback.
            val childView = recyclerView.findChildViewUnder(e.x, e.y)
            if (childView != null) {
                // This is the layout position, which can differ from the adapter position while
                // adapter changes are still pending.
                val position = recyclerView.getChildLayoutPosition(childView)
                onItemClick(childView, position)
                return true
            }
            return false
        }

        override fun onLongPress(e: MotionEvent) {
            val childView = recyclerView.findChildViewUnder(e.x, e.y)
            if (childView != null) {
                val position = recyclerView.getChildLayoutPosition(childView)
                onItemLongClick(childView, position)
            }
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val childView = recyclerView.findChildViewUnder(e.x, e.y)
            if (childView != null) {
                val position = recyclerView.getChildLayoutPosition(childView)
                onItemDoubleClick(childView, position)
                return true
            }
            return false
        }
    }
}
