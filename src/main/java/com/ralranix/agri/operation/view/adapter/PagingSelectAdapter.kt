/*
 * Backs a selectable list adapter with a paged list: submitList hands the same list both to an
 * AsyncPagedListDiffer and to the base adapter's data. getItem and getItemCount consult the differ
 * before answering from the base data. Reading an item through the differ lets the paged list load
 * pages near that position, so rows bind from the base data while paging still advances as they
 * are requested.
 */
package com.ralranix.agri.operation.view.adapter

import androidx.annotation.LayoutRes
import androidx.paging.AsyncPagedListDiffer
import androidx.paging.PagedList
import androidx.recyclerview.widget.DiffUtil

import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter

abstract class PagingSelectAdapter<T>(
    @LayoutRes layoutResId: Int,
    diffCallback: DiffUtil.ItemCallback<T>,
    selectMode: Int
) :
    AbstractSelectAdapter<T>(layoutResId, selectMode) {

    constructor(
        @LayoutRes layoutResId: Int,
        diffCallback: DiffUtil.ItemCallback<T>
    ) : this(layoutResId, diffCallback, 1)

    private val mDiffer = AsyncPagedListDiffer(this, diffCallback)

    /**
     * A null list is ignored; clear is the way to empty the adapter.
     */
    fun submitList(pagedList: PagedList<T>?) {
        if (pagedList == null) {
            return
        }
        mDiffer.submitList(pagedList)
        setNewData(pagedList)
    }

    override fun getItem(position: Int): T? {
        // Touch the differ so the paged list loads around this position
        if (position in 0 until mDiffer.itemCount) {
            mDiffer.getItem(position)
        }
        return super.getItem(position)
    }

    override fun getItemCount(): Int {
        mDiffer.itemCount
        return super.getItemCount()
    }

    fun getCurrentList(): PagedList<T>? {
        return mDiffer.currentList
    }

    fun clear() {
        mDiffer.submitList(null)
        setNewData(null)
    }
}
