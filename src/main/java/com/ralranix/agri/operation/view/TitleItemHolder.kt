/*
 * Holder for a section title row. onCreateView inflates the title layout and keeps its single
 * TextView, and either setTitle overload writes to it and returns the holder for chaining. Until
 * that field is set, the setters do nothing.
 */
package com.ralranix.agri.operation.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.StringRes

import com.ralranix.agri.operation.R

class TitleItemHolder(container: ViewGroup) : ItemHolder(container) {
    private var tv_title: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val v = inflater.inflate(R.layout.operation_item_holder_title, container, false)
        tv_title = v.findViewById(R.id.tv_title)
        return v
    }

    fun setTitle(@StringRes stringRes: Int): TitleItemHolder {
        tv_title?.setText(stringRes)
        return this
    }

    fun setTitle(name: String): TitleItemHolder {
        tv_title?.text = name
        return this
    }
}
