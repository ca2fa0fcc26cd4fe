/*
 * Base view holder that binds one menu entry: the title text, the icon image with its enabled
 * state, and a tap listener when the entry is clickable. Subclasses must assign title and
 * imageView, and any of the two left null is skipped.
 */
package com.ralranix.agri.operation.view.menu.config

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    protected var imageView: ImageView? = null
    protected var title: TextView? = null

    init {
        // This is called from the base constructor, before subclass properties are initialised, so
        // an override must not depend on them.
        initView()
    }

    protected open fun initView() {}

    open fun initViewData(
        menuData: BottomSheetMenuData?,
        onClickListener: BottomSheetMenuData.OnClickListener,
    ) {
        menuData?.apply {
            this@BaseViewHolder.title?.let {
                it.text = menuData.title
            }
            imageView?.apply {
                imageView?.setImageResource(menuData.resId)
                this.isEnabled = menuData.clickStatus
            }



            // A clickable entry gets a new listener on each bind, so a recycled holder reports the
            // entry it now shows.
            if (menuData.clickStatus) {
                itemView.apply {
                    isClickable = true
                    setOnClickListener {
                        onClickListener.onClick(
                            menuData
                        )
                    }
                }

            } else {
                itemView.apply {
                    isClickable = menuData.clickStatus
                }
            }
        }
    }
}
