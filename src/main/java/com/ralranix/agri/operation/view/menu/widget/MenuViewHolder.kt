/*
 * Base holder whose bind lets adapters fill their item layouts from a MenuItem.
 */
package com.ralranix.agri.operation.view.menu.widget

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    abstract fun bind(item: MenuItem)
}
