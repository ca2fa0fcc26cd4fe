/*
 * Shows a mixed list of field and transfer entries, and each entry's row type comes from its
 * runtime class. Field rows are inflated here from item_combine_land with the adapter's touch
 * listener attached, while other view types fall back to XAdapter's own holder creation. fillData
 * fills each field row with the land's name and number. Every field row after the first also gets
 * a clickable transfer icon whose image depends on the entry's guide point count.
 */
package com.ralranix.agri.operation.component.route

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.interfaces.land.ILand

class CombineLandAdapter : XAdapter<CombineLandAdapter.Item, RVHolder>(-1) {

    init {
        selector.setSelectMode(3)
    }

    /**
     * The type is chosen by class, not by the stored type field, so a TransferItem counts as a
     * transfer row even if its type property was changed.
     */
    override fun getItemViewType(position: Int): Int {
        if (getItem(position) is TransferItem) return Item.TYPE_TRANSFER
        return Item.TYPE_FIELD
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVHolder {
        // Only field rows get a custom layout here, and a TYPE_TRANSFER view type is built by the
        // base implementation.
        if (viewType == Item.TYPE_FIELD) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_combine_land, parent, false)
            return RVHolder(view).apply {
                setOnItemTouchEventListener(this@CombineLandAdapter.getOnItemTouchEventListener())
            }
        }
        return super.onCreateViewHolder(parent, viewType)
    }

    override fun fillData(rvHolder: RVHolder, position: Int, model: Item?) {
        super.fillData(rvHolder, position, model)
        Log.d("CombineLandAdapter", "fill data, position: $position")
        // Transfer rows are bound only by super.fillData, and a field-typed position whose model
        // is not a FieldItem is left after the base binding.
        if (getItemViewType(position) == Item.TYPE_FIELD) {
            val item = model as? FieldItem ?: return
            rvHolder.findViewById<TextView>(R.id.tv_name).text = item.land.name
            rvHolder.findViewById<TextView>(R.id.tv_num).text = "#${item.land.id}"
            // The first field has no earlier field to transfer from, so its icon is hidden and its
            // click child removed. Holders are recycled, so each branch has to reset both
            // visibility and the click registration.
            if (position > 0) {
                rvHolder.findViewById<ImageView>(R.id.ly_transfer).visibility = View.VISIBLE
                rvHolder.addClickItemChild(R.id.ly_transfer)
                rvHolder.findViewById<ImageView>(R.id.ly_transfer).apply {
                    // Only counts 0, 1 and 2 map to a drawable, and any other count leaves the
                    // image as it was.
                    when (item.guidePointCount) {
                        0 -> this.setImageResource(R.drawable.ic_route_transfer_point_0)
                        1 -> this.setImageResource(R.drawable.ic_route_transfer_point_1)
                        2 -> this.setImageResource(R.drawable.ic_route_transfer_point_2)
                    }
                }
            } else {
                rvHolder.findViewById<ImageView>(R.id.ly_transfer).visibility = View.GONE
                rvHolder.removeClickItemChild(R.id.ly_transfer)
            }
        }
    }

    /**
     * Base for list entries, whose type is set by each subclass constructor to one of the
     * constants below.
     */
    open class Item(
        var type: Int = 0
    ) {
        companion object {
            const val TYPE_TRANSFER = 2 //转场
            const val TYPE_FIELD = 1 //地块
        }
    }

    class TransferItem constructor(
        var fieldA: ILand,
        var fieldB: ILand
    ) : Item(Item.TYPE_TRANSFER)

    /**
     * Holds the land shown in a field row, and guidePointCount selects that row's transfer icon.
     */
    class FieldItem constructor(
        var land: ILand,
        var isSelector: Boolean = false,
        var guidePointCount: Int = 0
    ) : Item(Item.TYPE_FIELD)
}
