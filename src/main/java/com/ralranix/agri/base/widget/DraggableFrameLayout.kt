/*
 * Turns a gesture's touch events into drag and click callbacks for one listener. A down records
 * the screen-absolute start point and always calls onStartDrag. A move beyond 15 px on either axis
 * marks a drag and reports start and current points. An up then reports either a click or the end
 * of the drag, and a cancel ends a drag without a click. The position fields and the two flags
 * persist between events, so they rely on the usual down, move, up order.
 */
package com.ralranix.agri.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class DraggableFrameLayout : FrameLayout {
    interface OnActionListener{
        fun onStartDrag()
        fun onDragging(startX : Float,endX: Float,startY : Float,endY: Float)
        fun onEndDrag()
        fun onClick() : Boolean
    }

    private var isDragging = false
    private var isTouch = false
    private var startY = 0F
    private var endY = 0F
    private var startX = 0F
    private var endX = 0F

    constructor(context: Context):super(context)
    constructor(context: Context,attrs: AttributeSet?):super(context,attrs)
    constructor(context: Context,attrs: AttributeSet?,defStyleAttr : Int):super(context,attrs,defStyleAttr)

    var onActionListener : OnActionListener?= null
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (!this.isEnabled) {
            return super.onTouchEvent(event)
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                isTouch = true
                isPressed = true

                // Raw coordinates are screen-based, so moving this view during a drag does not
                // change the measured offset.
                startY = event.rawY
                startX = event.rawX
                onActionListener?.onStartDrag()
            }

            MotionEvent.ACTION_MOVE -> {
                endY = event.rawY
                endX = event.rawX

                if (!isTouch){
                    return@onTouchEvent super.onTouchEvent(event)
                }

                // From a start of (100, 100), a move to (110, 112) stays a possible click, but a
                // move to (116, 100) starts a drag. Once set, isDragging stays true for the rest
                // of the gesture, even if the finger comes back near the start.
                if (Math.abs(endY - startY) > 15 || Math.abs(endX - startX) > 15) {

                    isDragging = true
                    onActionListener?.onDragging(startX ,endX ,startY ,endY )
                }
            }

            MotionEvent.ACTION_UP -> {
                isTouch = false
                isPressed = false

                if (!isDragging){
                    // The listener's click result becomes the return value, and with no listener
                    // the event counts as unhandled.
                    return@onTouchEvent onActionListener?.onClick() ?: false
                } else {
                    onActionListener?.onEndDrag()
                }
                isDragging = false
            }
            MotionEvent.ACTION_CANCEL -> {
                isTouch = false
                isPressed = false

                if (isDragging) {
                    isDragging = false
                    onActionListener?.onEndDrag()
                }
            }
        }

        // While a touch is active the view claims every event so it keeps getting the gesture;
        // after up or cancel it defers to the FrameLayout handling.
        return if (!isTouch) super.onTouchEvent(event) else true
    }

}
