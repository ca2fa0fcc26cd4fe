/*
 * A composite slider that maps an integer SeekBar progress onto a decimal range from min to max in
 * increments of step, with trim buttons and text labels. The value is computed as min plus
 * progress times step, and setting it rounds back to the nearest step; updateSeekBar recomputes
 * the bar's maximum whenever min, max or step changes. The listener formats every label and is
 * told of live changes during drags and of committed values when a drag ends, a trim button moves
 * the bar, or min or max change after their first assignment. Labels are formatted through the
 * listener, so it should be set before min, max and value.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.ralranix.agri.operation.R

class SeekBarAdvancedView @JvmOverloads constructor(
    context: Context,

    attrs: AttributeSet? = null,

    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var seekBar: SeekBar
    private lateinit var btnLeft: ImageButton
    private lateinit var btnRight: ImageButton
    private lateinit var tvTextTop: TextView
    private lateinit var tvMin: TextView
    private lateinit var tvMax: TextView
    private lateinit var tvUnit: TextView

    /**
     * Lets the first min assignment skip notification; firstSetMax does the same for max.
     */
    private var firstSetMin = true

    var min: Double = 0.0
        set(value) {
            // The first assignment never fires onValueChanged. Later changes report the value held
            // before the change, which callers keep and clamp to the new range.
            if (field != value && !firstSetMin) {
                listener?.onValueChanged(this.value)
            }
            firstSetMin = false
            field = value
            updateSeekBar()
            tvMin.text = listener?.onTextFormat(field)
        }
    var max: Double = 10.0
        set(value) {
            // Unlike min, max resizes the bar before notifying, so the reported value already
            // reflects any progress clamped to the new maximum.
            val changed = field != value && !firstSetMax
            firstSetMax = false
            field = value
            updateSeekBar()
            tvMax.text = listener?.onTextFormat(field)
            if (changed) {
                listener?.onValueChanged(this.value)
            }

        }

    var step: Double = 0.5
        set(value) {
            field = value
            updateSeekBar()
        }

    /**
     * Example: min 0, step 0.5 and progress 7 give 3.5; setting 3.6 gives 3.6/0.5+0.5 = 7.7,
     * truncated to progress 7, so the value reads back as 3.5.
     */
    var value: Double
        get() = convert(seekBar.progress)
        set(value) {
            seekBar.progress = convertBack(value)
            updateTopText()
        }

    private var isShowRange = false

    private var listener: OnSeekBarAdvancedListener? = null

    private var firstSetMax = true

    init {
        val rootView = LayoutInflater.from(context)
            .inflate(R.layout.widget_seekbar_advanced, this)

        initView(rootView)
        initListener()
        setShowRange(false)
    }

    private fun initView(rootView: View) {
        seekBar = rootView.findViewById(R.id.seekbar)
        btnLeft = rootView.findViewById(R.id.btn_left)
        btnRight = rootView.findViewById(R.id.btn_right)
        tvTextTop = rootView.findViewById(R.id.tv_text_top)
        tvMin = rootView.findViewById(R.id.tv_min)
        tvMax = rootView.findViewById(R.id.tv_max)
        tvUnit = rootView.findViewById(R.id.tv_unit)

        listener?.let {
            tvTextTop.text = it.onTextFormat(value)
        }

    }

    private fun initListener() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // Fires for every progress change, including the value setter, trim buttons and
                // bar resizing, because fromUser is not checked.
                listener?.onValueChanging(convert(progress))
                updateTopText()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

                // The range labels are refreshed just before they become visible, so they match
                // the current min and max.
                listener?.let {
                    tvMin.text = it.onTextFormat(min)
                    tvMax.text = it.onTextFormat(max)
                }

                setShowRange(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setShowRange(false)

                // The committed value is reported once, when the finger lifts.
                listener?.onValueChanged(convert(this@SeekBarAdvancedView.seekBar.progress))
            }
        })

        btnLeft.setOnClickListener { onTrimClicked(-1) }
        btnRight.setOnClickListener { onTrimClicked(1) }
    }

    fun updateTopText() {
        val text = formatValue(value)
        tvTextTop.text = text
    }

    fun formatValue(value: Double): String {
        listener?.let {
            val value = it.onTextFormat(value)
            if (value != null) {
                return value
            }
        }
        // A null from the formatter, or no listener, yields empty text.
        return ""
    }

    private fun convert(progress: Int): Double {
        // No clamping here; progress is already limited to 0..seekBar.max by the SeekBar.
        return min + progress.toDouble() * step
    }

    fun convertBack(value: Double): Int {
        // Adding 0.5 before truncation rounds to the nearest step for values at or above min.
        return ((value - min) / step + 0.5).toInt()
    }

    fun setShowRange(showRange: Boolean) {
        isShowRange = showRange
        if (showRange) {
            tvMin.visibility = View.VISIBLE
            tvMax.visibility = View.VISIBLE
        } else {
            tvMin.visibility = View.GONE
            tvMax.visibility = View.GONE
        }
    }

    private fun onTrimClicked(diff: Int) {
        val old = seekBar.progress
        // Progress is clamped to the bar's range, so at either end it stays put and nothing is
        // reported.
        seekBar.incrementProgressBy(diff)

        if (seekBar.progress != old) {
            listener?.onValueChanged(value)
        }

    }

    fun setTopText(text: String) {
        tvTextTop.text = text
    }

    fun setUnitText(unitText: String) {
        tvUnit.text = unitText
    }

    fun setListener(listener: OnSeekBarAdvancedListener) {
        this.listener = listener
    }

    fun getListener(): OnSeekBarAdvancedListener? {
        return listener
    }

    private fun updateSeekBar() {
        // A zero step would divide by zero, so the bar keeps its previous maximum.
        if (step == 0.0) {
            return
        }
        // Example: min 0, max 10, step 0.5 give a maximum of 20; with max 10.2 it is still 20, so
        // the top position maps to 10.0 rather than 10.2.
        seekBar.max = ((max - min) / step).toInt()

        Log.d("xyq", "sb.max=" + seekBar.max)

    }

    companion object {
        private const val TAG = "SeekBarAdvancedView"
    }

    interface OnSeekBarAdvancedListener {
        fun onTextFormat(value: Double): String?
        fun onValueChanging(value: Double)
        fun onValueChanged(value: Double)
    }
}
