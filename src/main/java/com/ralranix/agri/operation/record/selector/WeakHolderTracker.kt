package com.ralranix.agri.operation.record.selector

import java.lang.ref.WeakReference

/**
 * The view holder shown for each key, held weakly so that a recycled or dropped holder is not kept alive.
 */
class WeakHolderTracker {

    private val holders = HashMap<String, WeakReference<ISelectableViewHolder>>()

    fun track(holder: ISelectableViewHolder) {
        holders[holder.key] = WeakReference(holder)
    }

    fun getHolder(key: String): ISelectableViewHolder? {
        return holders[key]?.get()
    }
}
