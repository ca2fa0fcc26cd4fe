/*
 * Grid variant of the bottom-sheet adapter. Each cell is inflated from the grid item layout, and
 * its holder looks up the title and icon views, which the shared binding in BaseViewHolder then
 * fills.
 */
package com.ralranix.agri.operation.view.menu.config

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.operation.R

class BaseGrideAdapter(
    context: Context,
    menuData: List<BottomSheetMenuData>?,
    onClickListener: BottomSheetMenuData.OnClickListener,
) : BaseBottomSheetRecycleAdapter<BaseViewHolder>(context, menuData, onClickListener) {
    inner class BaseGrideViewHolder(itemView: View) : BaseViewHolder(itemView) {
        /**
         * Runs after the base constructor has run, so the views are assigned here rather than
         * through the initView hook.
         */
        init {
            title = itemView.findViewById(R.id.title)
            imageView = itemView.findViewById(R.id.icon)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return BaseGrideViewHolder(
             layoutInflater.inflate(
                R.layout.bottom_sheet_dialog_grid_item,
                parent,
                false
            )
        )
    }
}
