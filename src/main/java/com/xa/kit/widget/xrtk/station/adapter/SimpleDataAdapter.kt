package com.xa.kit.widget.xrtk.station.adapter

import androidx.recyclerview.widget.RecyclerView

/**
 * A list adapter over a plain list of items; subclasses create and bind the rows.
 */
abstract class SimpleDataAdapter<VH : RecyclerView.ViewHolder, T> : RecyclerView.Adapter<VH>() {
    private val items = ArrayList<T>()

    fun getItem(position: Int): T? = items.getOrNull(position)

    fun addAll(list: Collection<T>) {
        items.addAll(list)
    }

    fun clear() {
        items.clear()
    }

    override fun getItemCount(): Int = items.size
}
