/*
 * Slide-to-unlock control that inflates a layout holding a label, a seek bar and a background
 * view, styles them from XML attributes, and turns a full drag of the seek bar into an unlock
 * callback. A drag is taken only if it starts within the thumb's width from the left edge. While
 * dragging, the label fades out. On release the bar either animates back to 0 or, at progress 100,
 * calls OnUnlockListener. OnTrackingTouchListener gets down, reached-end and up events around that
 * flow, and reset() returns the bar to 0 for reuse.
 */
package com.ralranix.agri.operation.view

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.res.ResourcesCompat

import com.ralranix.agri.operation.R

class SlideToUnlockView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : RelativeLayout(context, attrs, defStyle) {

    private var label: TextView? = null
    private var seekbar: AppCompatSeekBar? = null
    private var backgroundView: View? = null
    /**
     * Optional track drawable from XML; when it is absent, the background view keeps the
     * background its layout defines.
     */
    private var track: Drawable? = null
    /**
     * Intrinsic width of the thumb in pixels; it bounds the region where a drag may begin.
     */
    private var thumbWidth = 0
    private var listener: OnUnlockListener? = null

    private var mOnTrackingTouchListener: OnTrackingTouchListener? = null

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.widget_slidetounlock_lt, this, true)
        label = findViewById(R.id.slider_label)
        seekbar = findViewById(R.id.slider_seekbar)
        backgroundView = findViewById(R.id.slider_bg)
        val array = context.obtainStyledAttributes(attrs, R.styleable.SlideToUnlockView)
        val text = array.getString(R.styleable.SlideToUnlockView_unlock_text)
        // The bundled thumb image is used when the attribute is unset, so thumb is non-null by the
        // time its width is read.
        var thumb: Drawable? = array.getDrawable(R.styleable.SlideToUnlockView_unlock_thumb)
        if (null == thumb) {
            thumb = ResourcesCompat.getDrawable(resources, R.mipmap.slidetounlock_thumb, null)
        }
        track = array.getDrawable(R.styleable.SlideToUnlockView_unlock_track)
        // Recycled only after every attribute has been read; the TypedArray must not be used
        // afterwards.
        array.recycle()
        thumbWidth = thumb!!.intrinsicWidth
        if (null != track) {
            backgroundView!!.background = track
        }
        if (text != null) {
            label!!.text = text
        }
        label!!.setPadding(0, 0, 0, 0)
        // In the layout editor only the label and background are set up; the thumb and listeners
        // are skipped.
        if (isInEditMode) {
            return
        }
        seekbar!!.thumb = thumb
        seekbar!!.setPadding(0, 0, 0, 0)
        // Zero padding and zero thumb offset put the thumb's left edge at x = 0 of the seek bar at
        // progress 0, which the touch check below relies on.
        seekbar!!.thumbOffset = 0
        // A drag is only accepted when it starts on the thumb
        seekbar!!.setOnTouchListener(object : OnTouchListener {
            // Decided on ACTION_DOWN and reused for the rest of the gesture, so a rejected press
            // stays rejected through move and up.
            private var isInvalidMove = false

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                when (motionEvent.action) {
                    MotionEvent.ACTION_DOWN -> {
                        // With a 120 px wide thumb, a press at x = 300 sets the flag and returns
                        // true, so the seek bar never sees the gesture; a press at x = 80 returns
                        // false and the drag goes ahead.
                        isInvalidMove = motionEvent.x > thumbWidth
                        return isInvalidMove
                    }
                    MotionEvent.ACTION_MOVE -> return isInvalidMove
                    MotionEvent.ACTION_UP -> return isInvalidMove
                    else -> {
                    }
                }
                // Other actions, such as cancel, pass through to the seek bar.
                return false
            }
        })
        seekbar!!.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // The label fades linearly: progress 25 gives alpha 0.5 and progress 50 gives 0.
                label!!.alpha = 1f - progress * .02f
                // Fires on every change that lands on 100, so dragging away and back calls
                // onTouchEnd again.
                if (seekBar.progress == 100 && null != mOnTrackingTouchListener) {
                    mOnTrackingTouchListener?.onTouchEnd()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                if (null != mOnTrackingTouchListener) {
                    mOnTrackingTouchListener?.onTouchDown()
                }
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Short of 100, the bar animates back to 0 over the platform's short animation
                // time; onProgressChanged runs for each step, so the label fades back in.
                if (seekBar.progress < 100) {
                    val animator = ObjectAnimator.ofInt(seekBar, "progress", 0)
                    animator.interpolator = AccelerateDecelerateInterpolator()
                    animator.duration = resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
                    animator.start()
                } else if (listener != null) listener!!.onUnlock()
                // onTouchUp comes after onUnlock, or after the return animation has started.
                if (null != mOnTrackingTouchListener) {
                    mOnTrackingTouchListener?.onTouchUp()
                }
            }
        })
    }

    /**
     * Forwards the state to the seek bar and the label; the safe calls skip any child that is
     * still null.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        seekbar?.isEnabled = enabled
        label?.isEnabled = enabled
    }

    interface OnUnlockListener {
        fun onUnlock()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (isInEditMode) return
        // Applies only to wrap_content height: the background becomes the seek bar's height plus 3
        // dp, where seekbar.height is the size from the latest layout, not from this measure pass.
        if (this.layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            backgroundView!!.layoutParams.height = seekbar!!.height + fromDpToPx(0 + 3)
        }
    }

    /**
     * Truncates rather than rounds: 3 dp at density 2.75 is 8.25, giving 8 px.
     */
    fun fromDpToPx(dp: Int): Int {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()
    }

    fun setOnUnlockListener(listener: OnUnlockListener?) {
        this.listener = listener
    }

    fun setText(resId: Int) {
        label!!.setText(resId)
    }

    /**
     * Setting progress runs onProgressChanged, which restores the label's alpha, but no tracking
     * or unlock callback fires.
     */
    fun reset() {
        seekbar!!.progress = 0
    }

    /**
     * Order within one drag: onTouchDown at the start, onTouchEnd each time progress reaches 100,
     * and onTouchUp on release.
     */
    public interface OnTrackingTouchListener {

        public fun onTouchDown()

        public fun onTouchUp()

        public fun onTouchEnd()

    }

    fun setOnTrackingTouchListener(onTrackingTouchListener: OnTrackingTouchListener) {
        this.mOnTrackingTouchListener = onTrackingTouchListener
    }
}
