/*
 * Keeps the items in data and redraws the whole list with notifyDataSetChanged after each change.
 * onCreateViewHolder builds a plain RVHolder and casts it to VH. Each bind gives the holder the
 * current listener before fillData. setData and clear also clear the selector, but the add and
 * remove methods leave its positions as they were.
 */
package com.ralranix.agri.base.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.selector.Selector

/**
 * A list adapter over data, whose rows are inflated from layoutId (unless onCreateViewHolder is
 * overridden) and filled by fillData. Row taps reach the OnItemTouchEventListener; selector holds
 * the selected positions.
 */
open class XAdapter<T, VH : RVHolder>(private val layoutId: Int) : RecyclerView.Adapter<VH>() {
    val data: MutableList<T> = mutableListOf()
    val selector = Selector(this)
    lateinit var context: Context
        private set
    private var onItemTouchEventListener: OnItemTouchEventListener? = null

    fun setOnItemTouchEventListener(listener: OnItemTouchEventListener?) {
        onItemTouchEventListener = listener
        // Rebinding every row is how rows already on screen pick up the new listener, since
        // onBindViewHolder sets it.
        notifyDataSetChanged()
    }

    fun getOnItemTouchEventListener(): OnItemTouchEventListener? = onItemTouchEventListener

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // context is set here and again in onCreateViewHolder. Reading it before either runs
        // throws UninitializedPropertyAccessException.
        context = recyclerView.context
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        context = parent.context
        // Without a layout id the row is an empty frame.
        val view = if (layoutId > 0) LayoutInflater.from(parent.context).inflate(layoutId, parent, false) else FrameLayout(parent.context)
        return (RVHolder(view) as VH).apply { setOnItemTouchEventListener(onItemTouchEventListener) }
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.setOnItemTouchEventListener(onItemTouchEventListener)
        // getItem is used, so the model is never null for a bound position even though fillData
        // takes T?.
        fillData(holder, position, getItem(position))
    }

    open fun fillData(rvHolder: VH, position: Int, model: T?) {
    }

    override fun getItemCount(): Int = data.size

    /**
     * A position outside 0 until data.size throws IndexOutOfBoundsException, and removeItem does
     * the same.
     */
    fun getItem(position: Int): T = data[position]

    fun setData(list: List<T>?) {
        data.clear()
        if (list != null) data.addAll(list)
        // Selections are cleared because their positions referred to the old list.
        selector.clearSelections()
        notifyDataSetChanged()
    }

    fun addData(list: List<T>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    /** Appends the items of list after those shown (null adds nothing). */
    fun addNewData(list: List<T>?) {
        if (list != null) addData(list)
    }

    /**
     * Same as addItem: the item goes at the end, at index data.size - 1 afterwards.
     */
    fun addLastItem(item: T) = addItem(item)

    fun addItem(item: T) {
        data.add(item)
        notifyDataSetChanged()
    }

    fun addFirstItem(item: T) {
        // Inserting at 0 moves every existing item down one. For example, the item at 2 is at 3
        // afterwards.
        data.add(0, item)
        notifyDataSetChanged()
    }

    fun removeItem(position: Int) {
        data.removeAt(position)
        notifyDataSetChanged()
    }

    fun clear() {
        data.clear()
        selector.clearSelections()
        notifyDataSetChanged()
    }
}
