/*
 * Shows a mixed list of search results, each wrapping either a Land or a SearchPOI.
 * getItemViewType maps each item to its result type's value, and onCreateViewHolder inflates a
 * matching layout and holder. fillData dispatches on the holder class and then casts the wrapped
 * result. A land row also reads the adapter's select mode from selector at bind time.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.Land
import com.ralranix.agri.mapping.model.SearchPOI
import com.ralranix.agri.mapping.model.SearchResult
import com.ralranix.agri.mapping.ui.adapter.viewHolder.SearchLandViewHolder
import com.ralranix.agri.mapping.ui.adapter.viewHolder.SearchPOIViewHolder

class SearchAdapter : XAdapter<SearchResult, RVHolder>(-1) {

    override fun getItemViewType(position: Int): Int {
        val model = getItem(position)
        // A null item or a null type falls back to view type 0.
        return model?.type?.value ?: 0
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RVHolder {

        return when (viewType) {
            SearchResult.Type.LAND.value -> {
                val inflater = LayoutInflater.from(parent.context)
                return inflater.inflate(R.layout.mapping_item_search_land, parent, false).run {
                    SearchLandViewHolder(this)
                }.apply {
                    // The adapter's touch listener is read once here, when the holder is created,
                    // so a listener set later does not reach holders that already exist.
                    setOnItemTouchEventListener(getOnItemTouchEventListener())
                }
            }
            SearchResult.Type.POI.value -> {
                val inflater = LayoutInflater.from(parent.context)
                return inflater.inflate(R.layout.mapping_item_search_poi, parent, false).run {
                    SearchPOIViewHolder(this)
                }.apply {
                    setOnItemTouchEventListener(getOnItemTouchEventListener())
                }
            }
            else -> super.onCreateViewHolder(parent, viewType)
        }
    }

    override fun fillData(rvHolder: RVHolder, position: Int, model: SearchResult?) {
        if (rvHolder is SearchLandViewHolder){
            // If a land holder is paired with a result that is not a Land, the bind stops and the
            // row keeps its old content.
            val data = model?.result as? Land ?: return
            // The mode is passed on every bind, so rows already on screen show a new mode only
            // after they are rebound.
            rvHolder.setSelectMode(selector.getSelectMode())
            rvHolder.setData(data)
        } else if (rvHolder is SearchPOIViewHolder){
            (model?.result as? SearchPOI)?.let {
                rvHolder.setData(it)
            }
        }
    }

    /**
     * Only stores the mode in selector; callers must refresh the list for visible land rows to
     * pick it up.
     */
    fun setChooseMode(mode: Int){
        selector.setSelectMode(mode)
    }
}
