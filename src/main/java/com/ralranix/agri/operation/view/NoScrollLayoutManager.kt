package com.ralranix.agri.operation.view

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * A grid of spanCount columns that never scrolls: every item has to fit in the list's bounds.
 */
class NoScrollLayoutManager(context: Context?, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun canScrollVertically(): Boolean = false

    override fun canScrollHorizontally(): Boolean = false
}
