/*
 * Adds margins around RecyclerView items, using leftRight for horizontal spacing and topBottom for
 * vertical spacing. getItemOffsets tests for a grid first, because GridLayoutManager is itself a
 * LinearLayoutManager. Outer edges get full margins, while shared edges are given to one side or
 * split in half, so the gap between items matches the outer margin.
 */
package com.ralranix.agri.operation.view.recyclerview

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class MarginItemDecoration(
    private var leftRight: Int,
    private var topBottom: Int
) : RecyclerView.ItemDecoration() {

    constructor(marginAll:Int) : this(marginAll, marginAll)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        if (parent.layoutManager is GridLayoutManager) {
            setGridLayoutItemOffsets(outRect, view, parent, state)
        } else {
            setLinearLayoutItemOffsets(outRect, view, parent, state)
        }
    }

    private fun setLinearLayoutItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val manager = parent.layoutManager as LinearLayoutManager
        if (manager.orientation == LinearLayoutManager.VERTICAL) {
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            // Every item gets a top margin but only the last item gets a bottom one, so each gap
            // between items equals topBottom.
            outRect.top = topBottom
            outRect.bottom = if (childAdapterPosition == manager.itemCount - 1) {
                topBottom
            } else {
                0
            }
            outRect.left = leftRight
            outRect.right = leftRight
        } else {
            // Horizontal lists mirror this: every item gets a left margin and only the last item
            // gets a right one.
            if (parent.getChildAdapterPosition(view) == manager.itemCount - 1) {
                outRect.right = leftRight
            }
            outRect.top = topBottom
            outRect.left = leftRight
            outRect.bottom = topBottom
        }
    }

    private fun setGridLayoutItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val manager = parent.layoutManager as GridLayoutManager
        val itemCount = manager.itemCount
        // remainder is the size of the last, partly filled line, and the test below picks out that
        // line: with 3 spans, 6 items select positions 3 to 5 and 7 items select only position 6.
        val remainder = itemCount % manager.spanCount
        val childAdapterPosition = parent.getChildAdapterPosition(view)
        if (manager.orientation == GridLayoutManager.VERTICAL) {
            if (remainder == 0 && childAdapterPosition > itemCount - manager.spanCount - 1) {
                outRect.bottom = topBottom
            } else if (remainder != 0 && childAdapterPosition > itemCount - remainder - 1) {
                outRect.bottom = topBottom
            }
            // Outer columns take the full side margin and inner sides take half, so two neighbours
            // together leave leftRight. With 3 spans, position 2 gets a full right margin and a
            // half left margin.
            if ((childAdapterPosition + 1) % manager.spanCount == 0) {
                outRect.right = leftRight
            } else {
                outRect.right = leftRight / 2
            }
            if (childAdapterPosition % manager.spanCount == 0) {
                outRect.left = leftRight
            } else {
                outRect.left = leftRight / 2
            }
            if (childAdapterPosition / manager.spanCount == 0) {
                outRect.top = topBottom
            } else {
                outRect.top = topBottom
            }
        } else {
            // Horizontal grids fill column by column, so the same test finds the last column,
            // which gets the right margin.
            if (remainder == 0 && childAdapterPosition > itemCount - manager.spanCount - 1) {
                outRect.right = leftRight
            } else if (remainder != 0 && childAdapterPosition > itemCount - remainder - 1) {
                outRect.right = leftRight
            }
            // Items in the bottom row, such as positions 2 and 5 with 3 spans, get the bottom
            // margin.
            if ((childAdapterPosition + 1) % manager.spanCount == 0) {
                outRect.bottom = topBottom
            }
            outRect.top = topBottom
            outRect.left = leftRight
        }
    }
}
