/*
 * Binds simple menu items into rows with an icon and a label, and copies each item's enabled flag
 * onto the row and both of its child views.
 */
package com.ralranix.agri.mapping.ui.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SimpleMenuItem

class MenuAdapter : XAdapter<SimpleMenuItem, RVHolder>(R.layout.mapping_item_menu) {
    override fun fillData(rvHolder: RVHolder, position: Int, model: SimpleMenuItem?) {
        // reuse the cached view when it has the expected type, otherwise look it up and cache it
        val ivIcon = (rvHolder.reusedViews.get(R.id.mapping_iv_item_menu_icon) as? ImageView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_iv_item_menu_icon)
                .also { rvHolder.reusedViews.put(R.id.mapping_iv_item_menu_icon, it) } as ImageView
        val tvLable = (rvHolder.reusedViews.get(R.id.mapping_tv_item_menu_label) as? TextView)
            ?: rvHolder.itemView.findViewById<View>(R.id.mapping_tv_item_menu_label)
                .also { rvHolder.reusedViews.put(R.id.mapping_tv_item_menu_label, it) } as TextView

        // A null model passes resource 0, which leaves the ImageView with no drawable instead of
        // the icon from the previous row.
        ivIcon.setImageResource(model?.icon?:0)
        tvLable.text = model?.title

        // Enabling the row does not pass down to its children, so the icon and label are set
        // separately to get their own enabled-state styling; a null model counts as enabled.
        rvHolder.itemView.isEnabled = model?.isEnable ?: true
        ivIcon.isEnabled = model?.isEnable ?: true
        tvLable.isEnabled = model?.isEnable ?: true

    }

}
