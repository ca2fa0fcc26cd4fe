/*
 * Builds a switch row for a boolean preference. It shows the title, shows the summary only when
 * description is non-empty, and starts the switch from value, which must hold a Boolean or the
 * cast throws.
 */
package com.ralranix.agri.operation.view.setting.item

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.ralranix.agri.operation.R

class BooleanPreferenceItem : BasePreferenceItem() {

    override fun createView(context: Context, container: ViewGroup): View {
        val view = LayoutInflater.from(context).inflate(R.layout.option_item_switch, container, false)
        val tvTitle = view.findViewById<TextView>(R.id.tv_title)
        val tvSummary = view.findViewById<TextView>(R.id.tv_summary)
        val compat = view.findViewById<SwitchCompat>(R.id.sw)

        tvTitle.text = title
        if (TextUtils.isEmpty(description)) {
            tvSummary.visibility = View.GONE
        } else {
            tvSummary.visibility = View.VISIBLE
            tvSummary.text = description
        }
        compat.isChecked = value as Boolean
        // Value is stored before the listener runs, so the listener already sees the new value;
        // switching on passes oldValue false and newValue true.
        compat.setOnCheckedChangeListener { _, isChecked ->
            val oldValue = value
            value = isChecked
            onValueChangedListener?.onValueChanged(this, oldValue, isChecked)
        }
        return view
    }
}
