/*
 * Builds a bottom-sheet menu in a fluent style. of(context) creates an empty builder; setTitle,
 * addItem and onItemClick store their settings. show() then lays the items out in a vertical list
 * and opens a BottomSheetDialog. Each item keeps the id given to addItem, so the click callback
 * can tell items apart by their id.
 */
package com.ralranix.agri.base.widget.bottomsheet

import android.content.Context
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * A bottom sheet listing MenuSheetItems under a title; tapping an item closes the sheet and
 * hands the item to the onItemClick callback.
 */
class SimpleSheetMenu private constructor(private val context: Context) {
    private var title: String? = null
    private val items = ArrayList<MenuSheetItem>()
    private var onItemClick: ((MenuSheetItem) -> Unit)? = null

    fun setTitle(title: String): SimpleSheetMenu {
        this.title = title
        return this
    }

    /**
     * The id is written onto the item view itself, replacing any id it had, so the callback reads
     * it back as item.id.
     */
    fun addItem(id: Int, item: MenuSheetItem): SimpleSheetMenu {
        item.id = id
        items.add(item)
        return this
    }

    fun onItemClick(callback: (MenuSheetItem) -> Unit): SimpleSheetMenu {
        onItemClick = callback
        return this
    }

    fun show(): BottomSheetDialog {
        val dialog = BottomSheetDialog(context)
        val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        // A null title adds no header row. The header's padding is 16dp, halved below it so the
        // title sits close to the first item.
        title?.let {
            content.addView(TextView(context).apply {
                text = it
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
                val padding = (16 * resources.displayMetrics.density).toInt()
                setPadding(padding, padding, padding, padding / 2)
            })
        }
        items.forEach { item ->
            item.setOnClickListener {
                // The sheet is dismissed before the callback runs. If no callback was set, a tap
                // only closes the sheet.
                dialog.dismiss()
                onItemClick?.invoke(item)
            }
            content.addView(item)
        }
        dialog.setContentView(content)
        dialog.show()
        return dialog
    }

    companion object {
        @JvmStatic
        fun of(context: Context): SimpleSheetMenu = SimpleSheetMenu(context)
    }
}
