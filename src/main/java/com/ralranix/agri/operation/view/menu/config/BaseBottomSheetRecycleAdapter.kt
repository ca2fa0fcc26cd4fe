/*
 * Shared RecyclerView adapter for the bottom-sheet menus. It keeps the entries, hands each entry
 * together with the listener to its view holder, and updates an entry in place. Subclasses supply
 * only the creation of the view holder.
 */
package com.ralranix.agri.operation.view.menu.config

import android.content.Context
import android.view.LayoutInflater
import androidx.recyclerview.widget.RecyclerView

abstract class BaseBottomSheetRecycleAdapter<V : BaseViewHolder>(
    context: Context,
    menuData: List<BottomSheetMenuData>?,
    onClickListener: BottomSheetMenuData.OnClickListener,
) : RecyclerView.Adapter<V>() {
    protected var context: Context
    protected var menuData: List<BottomSheetMenuData>?
    protected var layoutInflater: LayoutInflater
    protected val onClickListener: BottomSheetMenuData.OnClickListener

    init {
        this.context = context
        this.menuData = menuData
        this.onClickListener = onClickListener;
        this.layoutInflater = LayoutInflater.from(context)
    }

    /**
     * The !! holds here because RecyclerView binds only positions below getItemCount, which is 0
     * for a null list.
     */
    override fun onBindViewHolder(holder: V, position: Int) {
        holder.initViewData(menuData!![position], onClickListener)
    }

    override fun getItemCount(): Int {
        return if (menuData == null || menuData!!.isEmpty()) {
            0
        } else menuData!!.size
    }

    /**
     * Matches entries by tagId and copies icon, clickable state and title into the first match
     * only, then redraws the whole list. A tagId that matches no entry changes nothing. The entry
     * objects are changed in place.
     */
    open fun dataChange(
        changeData: BottomSheetMenuData,
    ) {
        // Also keeps the !! calls below from running on a null list.
        if (itemCount == 0) return

        var hasChanged = false
        for (index in menuData!!.indices) {
            if (menuData!![index].tagId != changeData.tagId) continue
            menuData!![index].resId = changeData.resId
            menuData!![index].clickStatus = changeData.clickStatus
            menuData!![index].title = changeData.title
            hasChanged = true
            break
        }
        if (hasChanged) {
            notifyDataSetChanged()
        }
    }

}
