/*
 * Turns single-finger touches on a view into begin, click, repeating long-press and end callbacks.
 * A down event records its down time, fires touchBegin and schedules a runnable after
 * longPressTime. That runnable marks the press as long, fires longPress and reschedules itself
 * every longPressInterval until an up, outside or cancel event, or interrupt, removes it. On end,
 * click fires only if the press lasted longer than deadZoneTime and no long press fired; then the
 * state resets and touchEnd fires.
 */
package com.ralranix.agri.operation.component.uav.remote_control.v1

import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.MotionEvent
import android.view.View

/**
 * All times are in milliseconds; with the defaults a 150 ms tap gives no click, a 250 ms tap
 * clicks, and a 500 ms hold gives long presses at 350 and 450 ms and no click.
 */
class LongPressTouchListener(var deadZoneTime: Long = 200, var longPressTime: Long = 350, var longPressInterval: Long = 100) :
    View.OnTouchListener {

    /**
     * The no-argument Handler uses the looper of the thread that builds the listener, so long
     * presses run there.
     */
    private val handler = Handler()

    private var isTouchDown: Boolean = false
    private var downTime: Long = 0L
    private var isLongPress: Boolean = false

    var touchBegin: (() -> Unit)? = null
    var click: (() -> Unit)? = null
    var longPress: (() -> Unit)? = null
    var touchEnd: (() -> Unit)? = null

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        // Multi-touch events are not consumed, except a cancel, which always ends the press.
        if (event.pointerCount != 1 && event.actionMasked != MotionEvent.ACTION_CANCEL) return false
        Log.i("URCF", MotionEvent.actionToString(event.action))
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downTime = event.downTime
                onTouchBegin()
                true
            }
            // Moves are consumed but never cancel the press, so a sliding finger keeps it alive.
            MotionEvent.ACTION_MOVE -> true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_OUTSIDE, MotionEvent.ACTION_CANCEL -> {
                onTouchEnd()
                true
            }
            else -> false
        }
    }

    private fun onTouchBegin() {
        isTouchDown = true
        isLongPress = false
        touchBegin?.invoke()
        handler.postDelayed(longPressEventRunnable, longPressTime)
    }

    private fun onTouchEnd() {
        // Stopping the repeat first means no long press can fire after the finger lifts.
        handler.removeCallbacks(longPressEventRunnable)
        // MotionEvent.downTime is based on uptimeMillis, so compare against the same clock
        if (isTouchDown && SystemClock.uptimeMillis() - downTime > deadZoneTime && !isLongPress) click?.invoke()
        // After the reset, a second end call (such as interrupt after an up) cannot click, because
        // isTouchDown is false, but touchEnd still fires.
        downTime = 0L
        isLongPress = false
        isTouchDown = false
        touchEnd?.invoke()
    }

    /**
     * Ends the press from code, with the same click rule as a lifted finger.
     */
    fun interrupt() {
        onTouchEnd()
    }

    // Fires the long-press callback repeatedly while the touch is held
    private val longPressEventRunnable: Runnable = object : Runnable {
        override fun run() {
            isLongPress = true
            longPress?.invoke()
            handler.postDelayed(this, longPressInterval)
        }
    }

}
