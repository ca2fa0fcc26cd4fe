/*
 * Fills the grid item's title text and icon from a MenuItem.
 */
package com.ralranix.agri.operation.view.menu.widget

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.operation.R

class GridMenuViewHolder(itemView: View) : MenuViewHolder(itemView) {
    override fun bind(item: MenuItem) {
        val title = itemView.findViewById<TextView>(R.id.tv_title)
        val icon = itemView.findViewById<ImageView>(R.id.iv_icon)
        title.text = item.title
        // iconId must be a drawable resource id, and the views are looked up again on every bind.
        icon.setImageResource(item.iconId)
    }
}
