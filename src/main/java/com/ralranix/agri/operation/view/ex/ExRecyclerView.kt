/*
 * Extension functions that set up a RecyclerView in one call: a layout manager, a spacing or
 * divider decoration, no item animator, then the adapter. BaseQuickAdapter lists are attached
 * through bindToRecyclerView, and grouped lists through plain adapter assignment.
 */
package com.ralranix.agri.operation.view.ex

import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter
import com.ralranix.agri.operation.view.recyclerview.GridSpacingItemDecoration
import com.ralranix.agri.operation.view.recyclerview.MarginItemDecoration

fun RecyclerView.initGridLayout(spanCount: Int, itemSpace: Int, adapter: BaseQuickAdapter<*, *>) {
    layoutManager = GridLayoutManager(context, spanCount)
    // Here itemSpace is a dimension resource id converted to pixels. initLinearLayout, by
    // contrast, passes its value straight to MarginItemDecoration.
    context.resources.getDimensionPixelSize(itemSpace).let {
        addItemDecoration(GridSpacingItemDecoration(spanCount, it, false))
    }
    // With no item animator, notifyItemChanged redraws rows without the default change animation.
    itemAnimator = null
    // bindToRecyclerView sets this RecyclerView's adapter and lets the adapter keep a reference to
    // the RecyclerView.
    adapter.bindToRecyclerView(this)
}

fun RecyclerView.initGridLayoutMarginDecoration(
    spanCount: Int,
    itemSpace: Int,
    adapter: BaseQuickAdapter<*, *>
) {
    layoutManager = GridLayoutManager(context, spanCount)
    context.resources.getDimensionPixelSize(itemSpace).let {
        addItemDecoration(MarginItemDecoration(it))
    }
    itemAnimator = null
    adapter.bindToRecyclerView(this)
}

fun RecyclerView.initGroupedLayout(adapter: GroupedRecyclerViewAdapter) {
    layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    addItemDecoration(MarginItemDecoration(2))
    itemAnimator = null
    // GroupedRecyclerViewAdapter is not a BaseQuickAdapter, so it is assigned directly rather than
    // bound.
    this.adapter = adapter
}

fun RecyclerView.initLinearLayout(itemSpace: Int, adapter: BaseQuickAdapter<*, *>) {
    layoutManager = LinearLayoutManager(context)
    itemAnimator = null
    // Disables the overscroll glow at the ends of the list.
    overScrollMode = View.OVER_SCROLL_NEVER
    addItemDecoration(MarginItemDecoration(itemSpace))
    adapter.bindToRecyclerView(this)
}

fun RecyclerView.initLinearLayoutDividerItemDecoration(adapter: BaseQuickAdapter<*, *>) {
    layoutManager = LinearLayoutManager(context)
    itemAnimator = null
    overScrollMode = View.OVER_SCROLL_NEVER
    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
    adapter.bindToRecyclerView(this)
}
