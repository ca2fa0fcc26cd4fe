/*
 * Holder for a name/value row with an optional trailing icon, using the regular-size row layout.
 * onCreateView inflates that layout and keeps its three child views, and the chained setters fill
 * them in. The fields start null, so a setter does nothing until its view has been bound.
 */
package com.ralranix.agri.operation.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.ralranix.agri.operation.R

class TextItemHolder(container: ViewGroup) : ItemHolder(container) {
    private var tv_name: TextView? = null
    private var tv_value: TextView? = null
    private var iv_end: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val v = inflater.inflate(R.layout.info_bottom_sheet_item, container, false)
        tv_name = v.findViewById(R.id.tv_name)
        tv_value = v.findViewById(R.id.tv_value)
        iv_end = v.findViewById(R.id.iv_end)
        return v
    }

    fun setName(@StringRes stringRes: Int): TextItemHolder {
        tv_name?.setText(stringRes)
        return this
    }

    fun setName(name: String): TextItemHolder {
        tv_name?.text = name
        return this
    }

    fun setText(text: String): TextItemHolder {
        tv_value?.text = text
        return this
    }

    /**
     * Any id above 0 loads the image and shows it; 0 or a negative id hides the icon with GONE, so
     * the row keeps no empty space for it.
     */
    fun setIcon(@DrawableRes iconResId: Int): TextItemHolder {
        if (iconResId > 0) {
            iv_end?.setImageResource(iconResId)
            iv_end?.visibility = View.VISIBLE
        } else {
            iv_end?.visibility = View.GONE
        }
        return this
    }
}
