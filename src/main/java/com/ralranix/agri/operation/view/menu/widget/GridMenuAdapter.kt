/*
 * Grid version of BaseMenuAdapter: each row inflates the grid item layout into a
 * GridMenuViewHolder.
 */
package com.ralranix.agri.operation.view.menu.widget

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ralranix.agri.operation.R

class GridMenuAdapter : BaseMenuAdapter() {
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.base_bottomsheet_menu_item_grid, parent, false)
        return GridMenuViewHolder(view)
    }

    override fun onBindViewHolder(vh: MenuViewHolder, position: Int) {
        val item = getItem(position)
        // Positions out of range and holders of any other type are left unbound.
        if (item != null && vh is GridMenuViewHolder){
            vh.bind(item)
        }
    }
}
