/*
 * Keeps an ordered list of MenuItem for RecyclerView adapters, and subclasses create and bind the
 * holders. getItem returns null for any position outside 0 until size, so callers check the result
 * before using it.
 */
package com.ralranix.agri.operation.view.menu.widget

import androidx.recyclerview.widget.RecyclerView

abstract class BaseMenuAdapter : RecyclerView.Adapter<MenuViewHolder>() {
    private val items = ArrayList<MenuItem>()

    fun add(item: MenuItem) {
        items.add(item)
    }

    fun clear() {
        items.clear()
    }

    fun remove(item: MenuItem) {
        items.remove(item)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun getItem(position: Int): MenuItem? {
        return if (position >= 0 && position < items.size) {
            items[position]
        } else null
    }
}
