/*
 * Converts the dp margin to pixels with each row's display density and sets it on all four sides.
 */
package com.ralranix.agri.base.adapter.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts margin dp around every row.
 */
class MarginItemDecoration(private val marginDp: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Truncates: 3 dp at density 2.75 gives 8 px.
        val px = (marginDp * view.resources.displayMetrics.density).toInt()
        outRect.set(px, px, px, px)
    }
}
