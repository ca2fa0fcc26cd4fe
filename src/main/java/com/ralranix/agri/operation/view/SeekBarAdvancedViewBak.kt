/*
 * A FrameLayout widget inflates a seek bar with two trim buttons and text labels, and maps the
 * bar's integer progress to a double value as min + progress * step. Changing min, max or step
 * recomputes the bar's progress range. Drags and button taps go to an OnSeekBarAdvancedListener:
 * onValueChanging on each progress change, and onValueChanged when a drag ends or a trim moves the
 * bar. The listener also formats the labels, so they stay blank until one is set.
 */
package com.ralranix.agri.operation.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.SeekBar
import android.widget.TextView
import com.ralranix.agri.operation.R

class SeekBarAdvancedViewBak : FrameLayout {
    private var listener: OnSeekBarAdvancedListener? = null
    private lateinit var seekBar: SeekBar
    private lateinit var btnLeft: ImageButton
    private lateinit var btnRight: ImageButton
    private lateinit var tvTextTop: TextView

    private lateinit var tvMin: TextView
    private lateinit var tvMax: TextView
    private lateinit var tvUnit: TextView
    private var isShowRange: Boolean = false
    var min: Double = 0.0
        set(value) {
            // The first assignment never notifies. Later changes report a value read before field
            // is updated, so it is computed with the old min.
            if (field != value && !firstSetMin) {
                listener?.onValueChanged(this.value)
            }
            firstSetMin = false
            field = value
            updateSeekBar()
            // With no listener the label text is set to null, which leaves it empty.
            tvMin.text = listener?.onTextFormat(field)
        }
    var max: Double = 10.0
        set(value) {
            if (field != value && !firstSetMax) {
                listener?.onValueChanged(this.value)
            }
            firstSetMax = false
            field = value
            updateSeekBar()
            tvMax.text = listener?.onTextFormat(field)
        }
    var step: Double = 0.5
        set(value) {
            field = value
            // The step is not reported to the listener, but the same progress now converts to a
            // different value.
            updateSeekBar()
        }

    private var firstSetMax = true
    private var firstSetMin = true

    var value: Double
        get() {
            // Example: min 0, step 0.5 and progress 7 give 3.5.
            return convert(seekBar.progress)
        }
        set(value) {
            // Setting progress also fires onProgressChanged, so the listener's onValueChanging
            // runs too.
            seekBar.progress = convertBack(value)
            updateTopText()
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout attaches to this view, so its children must be found before initListener
        // wires them.
        val view = LayoutInflater.from(context).inflate(R.layout.widget_seekbar_advanced, this as ViewGroup)
        initView(view)
        initListener()
        setShowRange(false)
    }

    private fun initView(view: View) {
        seekBar = view.findViewById(R.id.seekbar)
        btnLeft = view.findViewById(R.id.btn_left)
        btnRight = view.findViewById(R.id.btn_right)
        tvTextTop = view.findViewById(R.id.tv_text_top)
        tvMin = view.findViewById(R.id.tv_min)
        tvMax = view.findViewById(R.id.tv_max)
        tvUnit = view.findViewById(R.id.tv_unit)

        listener?.let {
            tvTextTop.text = it.onTextFormat(this.value)
        }
    }

    private fun initListener() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                listener?.onValueChanging(convert(progress))
                updateTopText()
            }

            // The range labels are refreshed on each drag start because they are hidden at all
            // other times.
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                listener?.let {
                    tvMin.text = it.onTextFormat(min)
                    tvMax.text = it.onTextFormat(max)
                }
                setShowRange(true)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                setShowRange(false)
                listener?.onValueChanged(convert(this@SeekBarAdvancedViewBak.seekBar.progress))
            }

        })

        btnLeft.setOnClickListener {
            onTrimClicked(-1)
        }

        btnRight.setOnClickListener {
            onTrimClicked(+1)
        }
    }

    private fun updateTopText() {
        val text = formatValue(value)
        tvTextTop.text = text
    }

    fun formatValue(value: Double): String {
        listener?.let {
            it.onTextFormat(value)?.apply {
                return this
            }
        }
        return ""
    }

    fun setShowRange(isShowRange: Boolean) {
        this.isShowRange = isShowRange
        if (isShowRange) { // show range
            tvMin.visibility = View.VISIBLE
            tvMax.visibility = View.VISIBLE
        } else {
            tvMin.visibility = View.GONE
            tvMax.visibility = View.GONE
        }
    }

    private fun onTrimClicked(diff: Int) {
        val originProgress = seekBar.progress
        // The SeekBar clamps progress to its range, so a tap at either end leaves progress
        // unchanged and sends no onValueChanged.
        seekBar.incrementProgressBy(diff)
        val currentProgress = seekBar.progress
        if (currentProgress != originProgress) {
            listener?.onValueChanged(value)
        }
    }

    fun setTopText(text: String) {
        tvTextTop.text = text
    }

    private fun convert(progress: Int): Double {
        return min + progress * step
    }

    fun convertBack(value: Double): Int {
        // The step count is rounded: min 0, step 0.5 and value 1.3 give 2.6 + 0.5, truncated to 3,
        // which reads back as 1.5.
        return ((value - min) / step + 0.5).toInt()
    }

    private fun updateSeekBar() {
        // A zero step is skipped, so the previous range stays in place.
        if (step == 0.0) {
            return
        }
        // Any partial step is dropped: min 0, max 10 and step 3 give a range of 3, so the top
        // value is 9.
        seekBar.max = ((max - min) / step).toInt()
    }

    interface OnSeekBarAdvancedListener {
        /**
         * A null result is turned into an empty string by formatValue.
         */
        fun onTextFormat(value: Double): String?
        fun onValueChanging(value: Double)
        fun onValueChanged(value: Double)
    }

    companion object {
        private const val TAG = "SeekBarAdvancedView"
    }

    fun setUnitText(unitText: String) {
        tvUnit.text = unitText
    }

    fun setListener(listener: OnSeekBarAdvancedListener) {
        // Set the listener before min and max; otherwise their labels are left empty.
        this.listener = listener
    }

    fun getListener(): OnSeekBarAdvancedListener? {
        return listener
    }
}
