package com.ralranix.agri.map.osmdroid.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.app.R
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.selector.Selector
import com.ralranix.agri.map.osmdroid.bean.BaseItemData

/**
 * The tile layers to choose from, one selected at a time; the selected one is framed. A tap on
 * another layer selects it and reports it to the change action.
 */
class MapLayerAdapter : XAdapter<BaseItemData, RVHolder>(R.layout.item_map_layer) {
    private var changeAction: ((Int, BaseItemData, Selector) -> Unit)? = null

    init {
        selector.selectMode = Selector.MODE_SINGLE
    }

    fun setChangeAction(action: (Int, BaseItemData, Selector) -> Unit) {
        changeAction = action
    }

    override fun fillData(rvHolder: RVHolder, position: Int, model: BaseItemData?) {
        val item = model ?: return
        val view = rvHolder.itemView
        val icon = view.findViewById<ImageView>(R.id.img_map_layer)
        icon.setImageResource(item.imgID)
        icon.setBackgroundColor(if (selector.isSelected(position)) 0xFFFFC107.toInt() else 0)
        view.findViewById<TextView>(R.id.tv_map_layer).text = item.title
        view.setOnClickListener(View.OnClickListener {
            if (selector.isSelected(position)) return@OnClickListener
            selector.setSelected(position, true)
            changeAction?.invoke(position, getItem(position), selector)
        })
    }
}
