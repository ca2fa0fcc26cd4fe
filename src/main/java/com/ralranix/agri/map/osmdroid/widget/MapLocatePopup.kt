package com.ralranix.agri.map.osmdroid.widget

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.PopupWindow

/**
 * A row of icon buttons next to the map's locate button (the drone, following it, me, following
 * me...); a tap runs the item's action and closes the row.
 */
class MapLocatePopup {
    private class Item(val id: Int, val icon: Int, val action: () -> Unit)

    private val items = ArrayList<Item>()
    private var window: PopupWindow? = null

    fun addItem(id: Int, icon: Int, action: () -> Unit): MapLocatePopup {
        items.add(Item(id, icon, action))
        return this
    }

    fun show(anchor: View) {
        val context = anchor.context
        val row = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
        val popup = PopupWindow(row, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popup.setBackgroundDrawable(ColorDrawable(0xCC202020.toInt()))
        popup.isOutsideTouchable = true
        for (item in items) {
            row.addView(ImageButton(context).apply {
                id = item.id
                setImageResource(item.icon)
                setOnClickListener {
                    popup.dismiss()
                    item.action()
                }
            })
        }
        window = popup
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // to the left of the anchor, level with it
        popup.showAsDropDown(anchor, -row.measuredWidth, -anchor.height)
    }

    fun dismiss() {
        window?.dismiss()
    }
}
