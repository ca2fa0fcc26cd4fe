/*
 * Collects menu items through chained addItem calls; show then builds a bottom sheet dialog
 * holding a grid RecyclerView of them. A tap goes through the touch listener to adapter.getItem
 * and then to onItemClick, which is read at tap time, so it can still be set after show.
 */
package com.ralranix.agri.operation.view.menu.widget

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralranix.agri.base.adapter.OnSimpleItemTouchListener
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.util.OperationRes

/**
 * 底部栏菜单
 */
class BottomSheetGridMenu {
    private val items = ArrayList<MenuItem>()
    var spanCount: Int = 3
    var onItemClick: ((item: MenuItem) -> Unit)? = null

    fun addItem(menuItem: MenuItem): BottomSheetGridMenu {
        items.add(menuItem)
        return this
    }

    fun show(context: Context): BottomSheetDialog {
        val contentView = View.inflate(context, R.layout.base_bottomsheet_menu, null)
        // The column count is capped at the item count: 2 items with spanCount 3 give 2 columns.
        // At least one item is needed, because GridLayoutManager rejects a span count of 0.
        val count = if (items.size > spanCount) spanCount else items.size

        val adapter = GridMenuAdapter()
        for (item in items) {
            adapter.add(item)
        }

        val rv = contentView.findViewById<RecyclerView>(R.id.rv_menu)
        rv.layoutManager = GridLayoutManager(context, count, GridLayoutManager.VERTICAL, false)
        rv.addOnItemTouchListener(OnSimpleItemTouchListener(context, object : OnSimpleItemTouchListener.OnItemTouchListener{
            override fun onItemClick(clickedView: View, position: Int) {
                val item = adapter.getItem(position)
                if (item != null){
                    onItemClick?.invoke(item)
                }
            }

            override fun onItemLongClick(clickedView: View, position: Int) {
            }

        }))
        // Every item is copied into the adapter before it is attached here, so the adapter needs
        // no change notices.
        rv.adapter = adapter

        val dialog = BottomSheetDialog(context)
        dialog.setContentView(contentView)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnShowListener {
            // The sheet's container view exists only once the dialog is showing, so its background
            // is made transparent here.
            dialog.delegate.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.setBackgroundColor(OperationRes.getColor(R.color.operation_color_transparent))
        }
        dialog.show()
        return dialog
    }
}
