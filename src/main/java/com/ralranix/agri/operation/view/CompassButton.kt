/*
 * An ImageButton that draws its image rotated about its centre by the last bearing passed to
 * setBearing, and reports every assignment to isLocked to a listener.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageButton

class CompassButton : ImageButton {

    private var listener: OnLockChangedListener? = null
    private var compassDrawable: Drawable? = null
    private var compassLockDrawable: Drawable? = null

    private var bearing: Float = 0f

    /**
     * The listener is called on every assignment, even when the value is unchanged.
     */
    var isLocked: Boolean = false
        set(locked) {
            field = locked
            listener?.onCompassLockChanged(locked)
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)


    /**
     * Only a changed bearing triggers a redraw.
     */
    fun setBearing(bearing: Float) {
        if (this.bearing != bearing) {
            this.bearing = bearing
            invalidate()
        }
    }

    /**
     * Rotates clockwise in degrees around the centre, so 90 turns the image a quarter turn; save
     * and restore keep the rotation out of later drawing.
     */
    override fun onDraw(canvas: Canvas) {
        canvas?.save()
        canvas?.rotate(bearing, (width / 2).toFloat(), (height / 2).toFloat())
        super.onDraw(canvas)
        canvas?.restore()
    }


    fun setOnLockChangedListener(listener: OnLockChangedListener) {
        this.listener = listener
    }

    interface OnLockChangedListener {
        fun onCompassLockChanged(locked: Boolean)
    }


}
