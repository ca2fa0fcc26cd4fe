/*
 * Keeps track of which rows of a BaseQuickAdapter list are selected, in single or multi mode, and
 * leaves drawing each row to subclasses through bind. The selection state lives in a
 * SparseBooleanArray keyed by position. setSelected and toggle change that state, refresh the
 * affected rows and post a fresh copy of the selected positions to selectedList for observers.
 * setNewData wipes the state, because the old positions no longer match the new items.
 */
package com.ralranix.agri.operation.view.dialog.select

import android.util.SparseBooleanArray
import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

abstract class AbstractSelectAdapter<T> @JvmOverloads constructor(
    layoutResId: Int = 0,
    data: MutableList<T>? = null,
    var selectMode: Int = MODE_SINGLE
) : BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data) {
    companion object {
        const val MODE_SINGLE = 1
        /**
         * Evaluates to 2, and selectMode is matched by equality. With any other value, setSelected
         * changes nothing but still posts the list, while toggle behaves as in multi mode.
         */
        const val MODE_MULTI = 1.shl(1)
    }

    constructor(layoutResId: Int, selectMode: Int) : this(layoutResId, null, selectMode)

    /**
     * Keys that were never set read as false, and keys stay in ascending order, so selected
     * positions always come out sorted.
     */
    private val selections by lazy {
        SparseBooleanArray()
    }

    val selectedList: MutableLiveData<ArrayList<Int>> by lazy {
        MutableLiveData<ArrayList<Int>>()
    }

    override fun convert(helper: BaseViewHolder?, item: T?) {
        if (helper == null || item == null) return
        helper.itemView.isSelected = selections[helper.adapterPosition]
        // Subclasses get the same flag that was just applied to itemView, so they can style the
        // row beyond its selected state.
        bind(helper, item, selections.get(helper.adapterPosition, false))
    }

    fun setSelected(position: Int, selected: Boolean) {
        when (selectMode) {
            MODE_SINGLE -> {
                if (selected) {
                    // In single mode, selecting a row first clears and redraws every other
                    // selected row. Deselecting only touches the given row.
                    getSelectedPositions().forEach {
                        if (it != position && selections[it]) {
                            selections.put(it, false)
                            notifyItemChanged(it)
                        }
                    }
                }
                selections.put(position, selected)
                notifyItemChanged(position)
            }
            MODE_MULTI -> {
                selections.put(position, selected)
                notifyItemChanged(position)
            }
        }
        // postValue delivers to observers on the main thread, so this may be called from any
        // thread. Several quick calls can reach observers as a single update.
        selectedList.postValue(ArrayList(getSelectedPositions()))
    }

    fun isSelected(position: Int) = selections[position]

    fun toggle(position: Int) {
        when (selectMode) {
            MODE_SINGLE -> {
                // Overwriting existing keys keeps the size and order unchanged, so the index loop
                // stays valid. Example: with {2=true}, toggle(5) sets 2 to false and then 5 to
                // true; a second toggle(5) leaves nothing selected.
                for (index in 0 until selections.size()) {
                    if (selections.valueAt(index) && selections.keyAt(index) != position) {
                        selections.put(selections.keyAt(index), !selections.valueAt(index))
                        notifyItemChanged(selections.keyAt(index))
                    }
                }
            }
        }
        if (selections.indexOfKey(position) > -1) {
            selections.put(position, !selections[position])
        } else {
            selections.put(position, true)
        }
        notifyItemChanged(position)
        selectedList.postValue(ArrayList(getSelectedPositions()))
    }

    /**
     * Reused buffer: getSelectedPositions clears and refills this same list on each call, which is
     * why results are copied before they are posted.
     */
    private val positions = ArrayList<Int>()

    fun getSelectedPositions(): ArrayList<Int> {
        positions.clear()
        for (index in 0 until selections.size()) {
            if (selections.valueAt(index)) {
                positions.add(selections.keyAt(index))
            }
        }
        return positions
    }

    override fun setNewData(data: List<T>?) {
        super.setNewData(data)
        // Positions referred to the previous items, so they are dropped and observers are told
        // that nothing is selected.
        selections.clear()
        selectedList.postValue(ArrayList())
    }

    fun indexOf(item: T) = mData.indexOf(item)

    abstract fun bind(helper: BaseViewHolder, item: T, isSelected: Boolean)
}
