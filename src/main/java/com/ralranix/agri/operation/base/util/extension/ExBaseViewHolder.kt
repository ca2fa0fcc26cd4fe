/*
 * Adds chained setters to BaseViewHolder for a child view's selected state and for a TextView's
 * compound drawable padding and drawables, each returning the holder.
 */
package com.ralranix.agri.operation.base.util.extension

import android.view.View
import android.widget.TextView
import androidx.annotation.IdRes

import com.chad.library.adapter.base.BaseViewHolder

/**
 * BaseViewHolder的拓展函数
 */
fun BaseViewHolder.setCompoundDrawablePadding(@IdRes viewId: Int, pad: Int): BaseViewHolder {
    val view = this.getView<TextView>(viewId)
    view.compoundDrawablePadding = pad
    return this
}

/**
 * The four arguments are drawable resource ids in start, top, end, bottom order, so start and end
 * follow layout direction, and 0 leaves that side empty.
 */
fun BaseViewHolder.setCompoundDrawablesRelativeWithIntrinsicBounds(@IdRes viewId: Int, start: Int, top: Int, end: Int, bottom: Int): BaseViewHolder {
    val view = this.getView<TextView>(viewId)
    view.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    return this
}

fun BaseViewHolder.setSelected(@IdRes viewId: Int, isSelected: Boolean): BaseViewHolder {
    val view = this.getView<View>(viewId)
    view.isSelected = isSelected
    return this
}
