/*
 * Reacts to touches on the combine screen's land list. A tap on a field row opens its range panel.
 * A long press vibrates, shows the delete area and gives the pressed field to the drag-out helper.
 * Tapping a row's transfer control opens the transfer guide for the previous field and this one.
 * Rows that are not FieldItem are ignored in each case.
 */
package com.ralranix.agri.operation.component.route.option.v5

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.xa.kit.util.VibrationUtils
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.component.route.CombineLandAdapter
import com.ralranix.agri.operation.component.route.drawer.TransferGuideOptionFragment

class RoutePlanningContentCombineItemListener(val combine: RoutePlanningContentCombine) : OnItemTouchEventListener {

    override fun onItemClick(view: View, position: Int) {
        combine.adapter.data[position].let {
            if (it is CombineLandAdapter.FieldItem)
                combine.showRangePanel(it.land)
        }
    }

    override fun onItemLongClick(view: View, position: Int): Boolean {
        VibrationUtils.vibrate(combine.context!!)
//        提示用户可以拖拽地块至删除区域
        combine.requireView().findViewById<ConstraintLayout>(R.id.ly_delete).isVisible = true

        combine.adapter.data[position].let {
            if (it is CombineLandAdapter.FieldItem) {
                // isDrag is cleared and the pressed position and land are stored. The drag-out
                // helper starts from this state when the user drags the row.
                combine.dragOutHelper.isDrag = false
                combine.dragOutHelper.position = position
                combine.dragOutHelper.item = it.land
            }
        }
        return false
    }

    override fun onItemChildClick(view: View, position: Int) {
        if (view.id == R.id.ly_transfer) {
            // A transfer runs from the row above to this row, so row 0 has no source and is
            // skipped. For example, tapping the control at position 3 sets row 2 as the from field
            // and row 3 as the to field.
            if (position < 1) {
                return
            }
            // If either neighbouring row is not a FieldItem, the cast throws. The exception is
            // caught and only printed, so no option page opens.
            try {
                val fromField = ((combine.adapter.data[position - 1]) as CombineLandAdapter.FieldItem).land
                val toField = ((combine.adapter.data[position]) as CombineLandAdapter.FieldItem).land
                TransferGuideOptionFragment().also {
                    it.uav = combine.project.uav
                    it.map = combine.map
                    it.option = combine.project.option
                    it.fromFieldId = fromField.id
                    it.toFieldId = toField.id
                    it.listener = TransferGuideChangedListener(this)
                    combine.showOptionPage(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
