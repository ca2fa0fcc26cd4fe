package com.ralranix.agri.base.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

/**
 * A seek bar over an XSeekBarAdapter: one tick a step of the adapter, with the adapter's text
 * of the current value and a unit beside it. Moving the bar stores the value in the adapter.
 */
class XASeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val seekBar = SeekBar(context)
    private val valueText = TextView(context)
    private val unitText = TextView(context)
    private var adapter: XSeekBarAdapter<*>? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(seekBar, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueText)
        addView(unitText)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                val adapter = adapter ?: return
                if (fromUser) adapter.onProgressChanged(progress)
                valueText.text = adapter.format(progress)
            }

            override fun onStartTrackingTouch(bar: SeekBar) {}

            override fun onStopTrackingTouch(bar: SeekBar) {}
        })
    }

    fun setAdapter(adapter: XSeekBarAdapter<*>) {
        this.adapter = adapter
        seekBar.max = adapter.ticks
        @Suppress("UNCHECKED_CAST")
        val typed = adapter as XSeekBarAdapter<Any?>
        val progress = typed.convertBack(typed.value)
        seekBar.progress = progress
        valueText.text = adapter.format(progress)
    }

    fun setUnitText(unit: String?) {
        unitText.text = unit ?: ""
    }
}
