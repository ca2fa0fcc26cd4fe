/*
 * A vertical slide-to-unlock control: the user presses the thumb, drags it down the track, and
 * releasing it at the bottom locks the control and calls the unlock listener. Releasing anywhere
 * short of the bottom animates the thumb back to the top. A single progress value from 0 to max is
 * shared by touch handling and drawing. getThumbTop and getTrackLength turn that progress into
 * pixels, and onDraw repaints the indicator, thumb background and thumb icon at those positions on
 * every invalidate().
 */
package com.ralranix.agri.operation.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.animation.AccelerateDecelerateInterpolator
import com.ralranix.agri.common.utils.UIHelper
import com.ralranix.agri.operation.R
import java.util.Arrays

class VerticalUnlock : View {

    companion object {
        private const val TAG = "UNLOCK"
        /**
         * Gap in pixels kept to the left of the thumb and at both ends of the track; the default
         * thumb width also subtracts it twice from the view width.
         */
        const val THUMB_MARGING = 10
    }

    /**
     * Progress runs from 0 to max: 0 puts the thumb at the top of the track and max puts it at the
     * bottom.
     */
    private val max = 100
    private var progress = 0
    /**
     * Set when the thumb is released at max; while true, touches go straight to the base View
     * handling and dragging no longer works.
     */
    private var isLocked = false
    private var isTouched = false
    /**
     * Finger y and progress recorded at ACTION_DOWN, so each move is measured from where the press
     * started rather than from the top of the track.
     */
    private var downY = 0
    private var downProgress = 0
    private val uiHelper: UIHelper
    private var listener: (() -> Unit)? = null

    private var thumbIconDrawable: Drawable? = null

    private var thumbBackgroundDrawable: Drawable? = null

    private var indicatorDrawable: Drawable? = null


    /**
     * These hold LayoutParams.WRAP_CONTENT when the attribute is absent; onDraw replaces them with
     * defaults the first time it runs.
     */
    private var thumbWidth: Int = 0
    private var thumbHeight: Int = 0

    constructor(context: Context) : super(context) {
        uiHelper = UIHelper(getContext())
        initView(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        uiHelper = UIHelper(getContext())
        initView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        uiHelper = UIHelper(getContext())
        initView(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        uiHelper = UIHelper(getContext())
        initView(context, attrs)
    }

    private fun initView(context: Context?, attrs: AttributeSet?) {
        if (context == null) {
            return
        }

        // The TypedArray must be recycled after reading, so recycle() sits in finally and runs
        // even if a read throws.
        context.obtainStyledAttributes(attrs, R.styleable.VerticalUnlock)
            .apply {
                try {
                    thumbIconDrawable = getDrawable(R.styleable.VerticalUnlock_v_unlock_thumb_icon)
                    thumbBackgroundDrawable =
                        getDrawable(R.styleable.VerticalUnlock_v_unlock_thumb_background)
                    indicatorDrawable = getDrawable(R.styleable.VerticalUnlock_v_unlock_indicator)

                    thumbWidth = getDimensionPixelSize(R.styleable.VerticalUnlock_v_unlock_thumb_width, LayoutParams.WRAP_CONTENT)
                    thumbHeight = getDimensionPixelSize(R.styleable.VerticalUnlock_v_unlock_thumb_height, LayoutParams.WRAP_CONTENT)

                } finally {
                    recycle()
                }
            }
        minimumHeight = uiHelper.dp2px(200f)

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (isLocked) {
            return super.onTouchEvent(event)
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                val y = event.y.toInt()
                val top = getThumbTop()
                // Only a press inside the thumb's vertical span starts a drag; the x position is
                // not checked.
                if (top <= y && (top + thumbHeight) >= y) {
                    downProgress = progress
                    downY = y
                    isTouched = true
                    isPressed = true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // If released short of the bottom, or the gesture is cancelled, the thumb returns
                // to the top and the listener is not called.
                if (progress < max || event.action == MotionEvent.ACTION_CANCEL) {
                    // Animates progress from its current value down to 0, repainting on each frame
                    // so the thumb slides back up.
                    val anim = ValueAnimator.ofInt(progress, 0)
                        .apply {
                            addUpdateListener {
                                progress = it.animatedValue as Int
                                invalidate()
                            }
                            interpolator = AccelerateDecelerateInterpolator()
                            duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                        }
                    anim.start()
                    progress = 0
                    println("$TAG rollback")
                } else {
                    // Locking here stops later drags, so the listener fires once per completed
                    // slide.
                    isLocked = true
                    listener?.invoke()
                }
                isTouched = false
                isPressed = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (isTouched) {
                    val y = event.y
                    // Converts the finger's pixel offset into progress units; for example, with a
                    // 300 px track a 150 px drag gives 150 * 100 / 300 = 50. Integer division
                    // drops any remainder.
                    val dy = (y - downY).toInt() * max / getTrackLength()
                    progress = (downProgress + dy).coerceIn(0, max)
                    invalidate()
                }
            }
        }
        // Returning true while pressed keeps the following MOVE and UP events of this gesture
        // coming to this view.
        return isPressed || super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {

        // With the default thumb width, the thumb spans the view width minus a margin on each
        // side; for a 120 px wide view that is 120 - 20 = 100 px.
        if (thumbWidth == LayoutParams.WRAP_CONTENT)  thumbWidth = width - 2 * THUMB_MARGING
        if (thumbHeight == LayoutParams.WRAP_CONTENT)  thumbHeight = 80

        //绘制指示图标
        indicatorDrawable?.apply {

            // Centres the indicator on the middle of the view, shifted down by half the thumb
            // height plus its margins.
            val initTop = height/2 + (thumbHeight + 2 * THUMB_MARGING)/2
            val iconWidth = intrinsicWidth
            val iconHeight = intrinsicHeight
            val iconTop = initTop - iconHeight / 2
            val iconLeft = (width - iconWidth) / 2

            // Fades the indicator as the thumb moves down: 255 at progress 0, 153 at progress 40
            // ((100 - 40) * 255 / 100), and 0 at max.
            val alphaValue = (max - progress) * 255 / max
            Log.d("DEBUG", "alpha: $alphaValue")
            this.alpha = alphaValue
            setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight)
            draw(canvas)
        }

        if (thumbBackgroundDrawable != null) {
            val drawable = thumbBackgroundDrawable!!

            val drawableWidth = thumbWidth
            val drawableHeight = thumbHeight
            val drawableTop = getThumbTop()
            val drawableLeft = getThumbLeft()

            drawable.apply {
                // drawableState is this view's state, so a stateful background can follow the
                // pressed flag that onTouchEvent sets.
                val state = drawableState
                if (isStateful) {
                    setState(state)
                }
                Log.d("DEBUG", Arrays.toString(drawableState))
                setBounds(drawableLeft, drawableTop, drawableLeft + drawableWidth, drawableTop + drawableHeight)
                draw(canvas)

            }
        }

        //绘制主要功能图标
        thumbIconDrawable?.apply {
            val iconWidth = intrinsicWidth
            val iconHeight = intrinsicHeight
            val iconTop = getThumbTop() + (thumbHeight - iconHeight)/2
            val iconLeft = getThumbLeft() + (thumbWidth - iconWidth)/2

            setBounds(iconLeft, iconTop, iconLeft + iconWidth, iconTop + iconHeight)
            draw(canvas)
        }

    }

    /**
     * When the width or height is not EXACTLY, the size comes from the thumb icon's intrinsic size
     * plus padding. The height never drops below minimumHeight; without an icon size, the width
     * falls back to the offered size and the height falls back to minimumHeight.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width: Int
        var height: Int
        //获取宽-测量规则的模式和大小
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        //wrap_content
        if (widthMode != MeasureSpec.EXACTLY) {
            val drawable = thumbIconDrawable
            if (drawable != null && drawable.intrinsicWidth != -1) {
                width = drawable.intrinsicWidth + paddingLeft + paddingRight
            } else {
                width = widthSize
            }
        } else {
            width = widthSize
        }

        if (heightMode != MeasureSpec.EXACTLY) {
            val drawable = thumbIconDrawable
            if (drawable != null && drawable.intrinsicHeight != -1) {
                height = drawable.intrinsicHeight + paddingTop + paddingBottom
                if (height < minimumHeight) {
                    height = minimumHeight
                }
            } else {
                height = minimumHeight
            }
        } else {
            height = heightSize
        }

        setMeasuredDimension(width, height)
    }

    private fun getThumbLeft() = paddingLeft + THUMB_MARGING

    /**
     * Distance the thumb's top edge can travel; for example, a 400 px view with an 80 px thumb and
     * no padding gives 400 - 80 - 20 = 300.
     */
    private fun getTrackLength() = height - thumbHeight - paddingTop - paddingBottom - 2 * THUMB_MARGING

    /**
     * With that 300 px track and progress 50, the thumb top is 0 + 10 + 50 * 300 / 100 = 160.
     */
    private fun getThumbTop() = paddingTop + THUMB_MARGING + progress * getTrackLength() / max

    fun setOnUnlockListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * Snaps the thumb back to the top without animation and without calling the listener.
     */
    fun reset() {
        progress = 0
        invalidate()
    }
}
