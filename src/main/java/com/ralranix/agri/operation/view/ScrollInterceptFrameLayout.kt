/*
 * Takes over vertical drags from child views and reports them to an OnMoveListener.
 * onInterceptTouchEvent records the raw down position; once vertical travel exceeds the system
 * touch slop it fires onMoveStart and claims the gesture. onTouchEvent then reports each move and
 * the release as a raw-Y offset from that same down point. Horizontal travel is never compared, so
 * sideways drags stay with the children.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

class ScrollInterceptFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnMoveListener {
        fun onMoveStart()
        fun onMoving(absY: Float)
        fun onMoveEnd(absY: Float)
    }

    private var touchSlop: Int
    /**
     * Raw screen coordinates of the last down, truncated to ints; written during interception and
     * read by onTouchEvent as the origin for offsets.
     */
    var downY = 0
    var downX = 0

    init {
        val configuration: ViewConfiguration = ViewConfiguration.get(context)
        touchSlop = configuration.scaledTouchSlop
        Log.d("DEBUG", "touchSlop: $touchSlop")

    }

    private var listener: OnMoveListener? = null

    fun setOnMoveListener(listener: OnMoveListener?) {
        this.listener = listener
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        when (ev?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX.toInt()
                downY = ev.rawY.toInt()
            }

            MotionEvent.ACTION_MOVE -> {
                // Example: with a slop of 16 px and a down at y=500, a move to 517 or 483 is
                // intercepted; returning true sends the rest of the gesture to onTouchEvent.
                if (Math.abs(ev.rawY.toInt() - downY) > touchSlop) {
                    listener?.onMoveStart()
                    return true
                }
            }

            MotionEvent.ACTION_UP -> {
            }

            else -> {

            }
        }
        // Below the slop, the default decision leaves events with the children.
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.rawY

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Claiming the down keeps the gesture here when no child consumes it, so later
                // moves still arrive.
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                // Offset from the down point; positive means the finger moved down.
                listener?.onMoving(y - downY)
                return true
            }

            MotionEvent.ACTION_UP -> {

                val diffY = y - downY
                // A release within one pixel of the down point counts as a tap and is not
                // reported.
                if (Math.abs(diffY) < 1) return false

                listener?.onMoveEnd(diffY)
                return true
            }

            else -> false
        }

        return false
    }
}
