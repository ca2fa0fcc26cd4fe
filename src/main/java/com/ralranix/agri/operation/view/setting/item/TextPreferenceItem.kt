/*
 * Builds a row that shows the title, the summary and the item's value as text, passed through the
 * formatter when one is set. The row never changes value itself; a click is only forwarded to the
 * stored listener. Formatter and clickable are read when createView runs, so later changes need a
 * rebind.
 */
package com.ralranix.agri.operation.view.setting.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.view.dialog.TextFormatter

/**
 * 数字、文字设置项
 */
class TextPreferenceItem : BasePreferenceItem() {

    private var formatter: TextFormatter<Any?>? = null
    private var onClickListener: View.OnClickListener? = null

    /**
     * When false, the row shows no arrow and gets no click listener.
     */
    private var clickable = true

    override fun createView(context: Context, container: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.option_item_number, container, false)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvSummary = view.findViewById<TextView>(R.id.tv_summary)
        val tvValue = view.findViewById<TextView>(R.id.tv_value)

        tvTitle.text = title
        tvSummary.text = description
        if (formatter != null) {
            tvValue.text = formatter!!.format(value)
        } else {
            // With no formatter set, value must be non-null or the !! throws; a value of 5 shows
            // as "5".
            tvValue.text = value!!.toString()
        }
        if (clickable) {
            tvValue.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_arrow_right, 0)
        } else {
            tvValue.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        }
        if (clickable) {
            // The listener is looked up at click time, so one set after the view is built still
            // works if clickable was true when it was built.
            view.setOnClickListener { onClickListener?.onClick(it) }
        }
        return view
    }

    fun setClickable(clickable: Boolean) {
        this.clickable = clickable
    }

    fun setFormatter(formatter: TextFormatter<Any?>) {
        this.formatter = formatter
    }

    fun setOnClickListener(onClickListener: View.OnClickListener) {
        this.onClickListener = onClickListener
    }

    private fun onChanged(oldValue: Any?, newValue: Any?) {
        onValueChangedListener?.onValueChanged(this, oldValue, newValue)
    }
}
