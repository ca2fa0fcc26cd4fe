/*
 * Passes the land at index item.id to the selection callback, so item ids must match positions in
 * lands, starting at 0.
 */
package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.view.menu.BottomSheetItem

internal class LandDragItemClickListener<T>(
    private val onSelectedField: (T) -> Unit,
    private val lands: List<T>
) : BottomSheetItem.OnClickListener {
    override fun onClick(item: BottomSheetItem) {
        onSelectedField(lands[item.id])
    }
}
