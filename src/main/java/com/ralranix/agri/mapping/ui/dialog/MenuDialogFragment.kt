/*
 * Shows a bottom-sheet menu that lists SimpleMenuItem rows in a vertical RecyclerView and
 * dismisses itself when the backdrop area or a row is tapped. Items can be added before or after
 * the view exists, because every item is kept in menuItems and replayed into the adapter once
 * initView builds it. A row tap looks up the item by adapter position, passes it to
 * onMenuItemClickListener and then closes the sheet.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.ui.adapter.MenuAdapter

class MenuDialogFragment : BaseSheetFragment() {

    /**
     * Null until initView runs, so the addMenuItem overloads only add to the buffer before that
     * point.
     */
    private var menuAdapter: MenuAdapter? = null

    /**
     * Holds every item added so far, so items added before the view exists are not lost when the
     * adapter is created later.
     */
    private val menuItems = mutableListOf<SimpleMenuItem>()

    var onMenuItemClickListener: OnMenuItemClickListener? = null

    override fun getLayoutId(): Int = R.layout.mapping_dialog_menu

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        val rvMenu = container.findViewById<RecyclerView>(R.id.mapping_rv_menu)
        val area = container.findViewById<View>(R.id.mapping_vg_menu_dismiss)
        area.setOnClickListener {
            dismiss()
        }

        menuAdapter = MenuAdapter()
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rvMenu.layoutManager = linearLayoutManager
        rvMenu.adapter = menuAdapter

        val space = uiHelper.getDimens(R.dimen.mapping_item_divider_x).toInt()
        rvMenu.addItemDecoration(ItemSpaceDecoration(space))

        // Replays items added before the view was built. Items added after this point reach the
        // adapter directly through addMenuItem.
        menuAdapter?.addNewData(menuItems)

        menuAdapter?.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // A position with no item yields null, so the listener is not called and the sheet
                // stays open.
                val item = menuAdapter?.getItem(position)
                item?.let {
                    // The listener is notified before dismiss, so it receives the item while the
                    // sheet is still attached.
                    onMenuItemClickListener?.onMenuItemClick(it)
                    dismiss()
                }
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })

    }

    /**
     * Appends to both the buffer and the live adapter when one exists. Passing the same list twice
     * adds its items twice.
     */
    fun addMenuItem(menuItems: List<SimpleMenuItem>) {
        this.menuItems.addAll(menuItems)
        menuAdapter?.addNewData(menuItems)
    }

    fun addMenuItem(menuItem: SimpleMenuItem) {
        this.menuItems.add(menuItem)
        menuAdapter?.addLastItem(menuItem)
    }

    interface OnMenuItemClickListener {

        fun onMenuItemClick(menuItem: SimpleMenuItem)
    }
}
