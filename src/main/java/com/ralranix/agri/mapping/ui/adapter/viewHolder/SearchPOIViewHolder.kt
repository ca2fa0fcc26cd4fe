/*
 * Holds the single name view of a point-of-interest search row. setData copies only the result's
 * name into it.
 */
package com.ralranix.agri.mapping.ui.adapter.viewHolder

import android.view.View
import android.widget.TextView

import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SearchPOI

internal class SearchPOIViewHolder(itemView: View) : RVHolder(itemView) {

    private val nameTv = itemView.findViewById<TextView>(R.id.mapping_tv_item_search_poi_name)

    fun setData(result: SearchPOI) {
        nameTv.text = result.name
    }

}
