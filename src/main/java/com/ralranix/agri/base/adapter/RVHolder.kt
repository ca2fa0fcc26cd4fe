/*
 * A row holder that caches view lookups by id in reusedViews. It routes clicks to the listener
 * that the adapter sets on each bind. Each click reads adapterPosition at click time and ignores
 * NO_POSITION, so a row being removed or not yet bound reports nothing.
 */
package com.ralranix.agri.base.adapter

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * A row holder that caches the views it looks up and reports taps on the row and on the child
 * views registered with addClickItemChild to its OnItemTouchEventListener.
 */
open class RVHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val reusedViews = SparseArray<View>()
    private var listener: OnItemTouchEventListener? = null
    /**
     * One shared listener serves every registered child, and the tapped view tells them apart.
     */
    private val childClick = View.OnClickListener { v ->
        val position = adapterPosition
        if (position != RecyclerView.NO_POSITION) listener?.onItemChildClick(v, position)
    }

    init {
        itemView.setOnClickListener { v ->
            val position = adapterPosition
            if (position != RecyclerView.NO_POSITION) listener?.onItemClick(v, position)
        }
        itemView.setOnLongClickListener { v ->
            val position = adapterPosition
            // The press is consumed only when there is a position and the listener returns true.
            // With no listener it is not consumed.
            position != RecyclerView.NO_POSITION && listener?.onItemLongClick(v, position) == true
        }
    }

    fun setOnItemTouchEventListener(listener: OnItemTouchEventListener?) {
        this.listener = listener
    }

    fun addClickItemChild(viewId: Int) {
        findViewById<View>(viewId)?.setOnClickListener(childClick)
    }

    fun removeClickItemChild(viewId: Int) {
        findViewById<View>(viewId)?.let {
            it.setOnClickListener(null)
            // Setting a click listener makes a view clickable. Clickable is reset here so that
            // touches pass through to the row again.
            it.isClickable = false
        }
    }

    fun <T : View> findViewById(viewId: Int): T = findReusedView(viewId)

    fun <T : View> findView(viewId: Int): T = findReusedView(viewId)

    fun <T : View> getView(viewId: Int): T = findReusedView(viewId)

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findReusedView(viewId: Int): T {
        var view = reusedViews.get(viewId)
        if (view == null) {
            // A null put here reads back as null, so an id missing from the row is searched again
            // on each call.
            view = itemView.findViewById(viewId)
            reusedViews.put(viewId, view)
        }
        return view as T
    }

    fun reusedTextView(viewId: Int): TextView = findReusedView(viewId)
}
