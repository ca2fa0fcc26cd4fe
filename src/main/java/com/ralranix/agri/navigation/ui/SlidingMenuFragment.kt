/*
 * Adds one row per NavItem when the view is created, NavItemConfig's two maps first and the host's
 * create block after, and keeps each row under its item id so setCurrentModule can move the
 * selected state. The setters and add functions use requireView, so they work only while the view
 * exists, as inside the create block.
 */
package com.ralranix.agri.navigation.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.ralranix.agri.app.R
import com.ralranix.agri.navigation.config.NavItemConfig
import com.ralranix.agri.navigation.model.NavItem

/**
 * The drawer: the user's avatar and name, the modules of NavItemConfig, then the second group, then a footer
 * that the host adds. Tapping an item closes the drawer and runs the item's callback, unless the item is the
 * current module.
 */
class SlidingMenuFragment : Fragment() {

    private var closeListener: (() -> Unit)? = null
    private var createBlock: (SlidingMenuFragment.() -> Unit)? = null
    private var footerBlock: ((ViewGroup) -> Unit)? = null
    /**
     * Keyed by item id: a second item with the same id replaces the entry, and the earlier row
     * stays in the layout without being reached by setCurrentModule.
     */
    private val itemViews = LinkedHashMap<Int, Pair<NavItem, TextView>>()
    /**
     * -1 means no module is current yet, so a tap on any row runs its callback.
     */
    private var currentModule = -1

    fun onCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    fun onSlidingMenuCreate(block: SlidingMenuFragment.() -> Unit) {
        createBlock = block
    }

    fun setOnCreateFooter(block: (ViewGroup) -> Unit) {
        footerBlock = block
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.navigation_fragment_sliding_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated view starts with empty containers, so entries for the old rows are dropped
        // before the rows are added again.
        itemViews.clear()
        NavItemConfig.navItems.values.forEach { addItem(R.id.navigation_vg_modules, it) }
        NavItemConfig.secondNavItems.values.forEach { addItem(R.id.navigation_vg_second_modules, it) }
        createBlock?.invoke(this)
        footerBlock?.invoke(view.findViewById(R.id.navigation_vg_footer))
    }

    fun setUserIcon(url: String?) {
        val iv = requireView().findViewById<ImageView>(R.id.navigation_iv_avatar)
        if (!url.isNullOrEmpty()) {
            Glide.with(this).load(url).circleCrop().into(iv)
        }
    }

    fun setUserName(name: String?) {
        requireView().findViewById<TextView>(R.id.navigation_tv_user_name).text = name ?: ""
    }

    fun addModule(item: NavItem) = addItem(R.id.navigation_vg_modules, item)

    fun addSecondModule(item: NavItem) = addItem(R.id.navigation_vg_second_modules, item)

    /** Marks the module with this id as the screen the drawer belongs to. */
    fun setCurrentModule(id: Int) {
        currentModule = id
        // With rows 1 and 2, setCurrentModule(2) selects row 2 and unselects row 1; an unknown id
        // unselects all rows.
        itemViews.forEach { (itemId, pair) -> pair.second.isSelected = itemId == id }
    }

    private fun addItem(parentId: Int, item: NavItem) {
        val parent = requireView().findViewById<LinearLayout>(parentId)
        val tv = layoutInflater.inflate(R.layout.navigation_item_nav, parent, false) as TextView
        tv.id = item.id
        tv.text = item.title
        tv.setOnClickListener {
            closeListener?.invoke()
            // The drawer closes on every tap; a tap on the row of a non-popup item whose id equals
            // currentModule stops there.
            if (item.popup || item.id != currentModule) {
                item.callback.onClick(requireActivity(), item)
            }
        }
        parent.addView(tv)
        itemViews[item.id] = item to tv
    }
}
