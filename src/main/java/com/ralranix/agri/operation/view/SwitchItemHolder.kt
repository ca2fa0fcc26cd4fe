/*
 * Row with a name and a switch, where the caller's listener runs for checked changes except those
 * made through setChecked. setChecked raises settingChecked around its update, and the
 * checked-change lambda installed by setOnClickListener skips the callback while that flag is set.
 */
package com.ralranix.agri.operation.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import com.ralranix.agri.operation.R

class SwitchItemHolder(container: ViewGroup) : ItemHolder(container) {
    private var tv_name: TextView? = null
    private var sw: SwitchCompat? = null
    /**
     * True only while setChecked is updating the switch.
     */
    private var settingChecked = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val v = inflater.inflate(R.layout.info_bottom_sheet_item_switch, container, false)
        tv_name = v.findViewById(R.id.tv_name)
        sw = v.findViewById(R.id.sw)
        // Rows share the switch's id: a restored view state must not set them alike and run the listener.
        sw?.isSaveEnabled = false
        return v
    }

    fun setOnClickListener(l: View.OnClickListener?): SwitchItemHolder {
        // Replaces any earlier listener; the switch view, not the holder, is passed to onClick,
        // and a null listener leaves a handler that does nothing.
        sw?.setOnCheckedChangeListener { v, _ -> if (!settingChecked) l?.onClick(v) }
        return this
    }

    fun setName(name: String): SwitchItemHolder {
        tv_name?.text = name
        return this
    }

    /**
     * Reports false while the switch has not been inflated; isEnabled behaves the same way.
     */
    fun isChecked() = sw?.isChecked ?: false

    fun setChecked(checked: Boolean) {
        settingChecked = true
        sw?.isChecked = checked
        settingChecked = false
    }

    fun isEnabled() = sw?.isEnabled ?: false

    fun setEnabled(enable: Boolean) {
        sw?.isEnabled = enable
    }
}
