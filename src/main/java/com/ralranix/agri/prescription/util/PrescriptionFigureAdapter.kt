/*
 * Shows each prescription figure as a row with an icon, a title and a check mark, and flips the
 * row's selection on the base adapter's shared selector when the row is tapped. The check mark is
 * drawn from that selector at bind time. The adapter calls the registered change action after each
 * toggle but never redraws rows itself, so the caller has to refresh the rows it needs.
 */
package com.ralranix.agri.prescription.util

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.R
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.selector.Selector
import com.ralranix.agri.map.osmdroid.bean.BaseItemData

class PrescriptionFigureAdapter :  XAdapter<PrescriptionFigureAdapter.Data, RVHolder>(R.layout.item_prescription_figure) {

    init {
        selector.selectMode = 1
    }

    override fun fillData(
        holder: RVHolder,
        position: Int,
        item: Data?
    ) {
        // A null item leaves the recycled row's old icon, title and listener in place.
        if(item==null)return
        Log.d("xyq","item: $item")
        val view = holder.itemView
        val icon = view.findViewById<ImageView>(com.ralranix.agri.prescription.R.id.img_prescription_figure)
        icon.setImageResource(item.imgID)
        val title = view.findViewById<TextView>(com.ralranix.agri.prescription.R.id.tv_prescription_figure)
        title.text = item.title
        // INVISIBLE instead of GONE keeps the check mark's space, so the row's layout does not
        // shift when selection changes.
        if(selector.isSelected(position)){
            view.findViewById<ImageView>(com.ralranix.agri.prescription.R.id.img_checkbox_prescription_figure).visibility = View.VISIBLE
        }else{
            view.findViewById<ImageView>(com.ralranix.agri.prescription.R.id.img_checkbox_prescription_figure).visibility = View.INVISIBLE
        }
        // The listener is set again on every bind and uses the bound position. It fetches the item
        // when clicked, so a missing item ignores the tap.
        view.findViewById<ConstraintLayout>(com.ralranix.agri.prescription.R.id.layout).setOnClickListener {
            val data = getItem(position)
            if( data != null){
                val selected = !selector.isSelected(position)
                selector.setSelected(position,selected)
                // The selector has already been updated here, so the callback reads the new state.
                changeAction?.invoke(position, data, selector)
            }
        }
    }

    /**
     * While this stays null, taps still toggle selection, but nothing outside the adapter is told.
     */
    private var changeAction: ((Int, BaseItemData, Selector) -> Unit)? = null
    fun setChangeAction(action: (Int, BaseItemData, Selector) -> Unit) {
        changeAction = action
    }

    /**
     * Adds a string tag to the base item data for callers to match against.
     */
    class Data(
        index: Int,
        imgID: Int,
        title: String,
        var tag: String,
    ): BaseItemData(index, imgID, title){
    }
}
