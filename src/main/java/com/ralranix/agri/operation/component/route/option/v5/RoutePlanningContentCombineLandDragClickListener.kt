package com.ralranix.agri.operation.component.route.option.v5

import com.ralranix.agri.operation.base.interfaces.land.ILand
import com.ralranix.agri.operation.view.menu.BottomSheetItem

internal class RoutePlanningContentCombineLandDragClickListener(private val onSelectedField: (ILand) -> Unit, private val lands: List<ILand>) : BottomSheetItem.OnClickListener {

    // The item id is the index of the land in the list
    override fun onClick(item: BottomSheetItem) {
        // An id outside 0 until lands.size throws IndexOutOfBoundsException.
        onSelectedField(lands[item.id])
    }
}
