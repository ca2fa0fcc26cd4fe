/*
 * A bottom-sheet dialog that shows a list of menu entries either as a grid or as a vertical list,
 * and passes item taps to the given listener. Callers build it, set gridCount if needed, and then
 * call initView. initView inflates the layout and picks the adapter from showModule. Later changes
 * to a single entry go through changData to that adapter.
 */
package com.ralranix.agri.operation.view.menu.config

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ralranix.agri.operation.R

class BaseBottomSheet(
    context: Context,
    protected var onClickListener: BottomSheetMenuData.OnClickListener,
    protected var menuData: List<BottomSheetMenuData>,
    protected var showModule: BottomSheetMenuConfig.BottomSheetMenuShowModule,
) :
    BottomSheetDialog(context) {
    protected var recyclerView: RecyclerView? = null
    protected var baseAdapter: BaseBottomSheetRecycleAdapter<*>? = null

    /**
     * Any showModule other than GRID falls through to the vertical list. If the layout has no
     * recycler_view, baseAdapter stays null.
     */
    fun initView() {
        setContentView(R.layout.bottom_sheet_dialog_base)
        recyclerView = findViewById(R.id.recycler_view)

        when (showModule) {
            BottomSheetMenuConfig.BottomSheetMenuShowModule.GRID -> {
                recyclerView?.let {
                    it.layoutManager =
                        GridLayoutManager(it.context, gridCount, RecyclerView.VERTICAL, false)
                    baseAdapter = BaseGrideAdapter(it.context, menuData, onClickListener)
                    it.adapter = baseAdapter
                }
            }

            else -> {
                recyclerView?.let {
                    it.layoutManager = LinearLayoutManager(it.context).apply {
                        orientation = RecyclerView.VERTICAL
                    }
                    baseAdapter = BaseVerticalAdapter(
                        it.context,
                        menuData,
                        onClickListener
                    )
                    it.adapter = baseAdapter
                }
            }
        }

    }

    /**
     * Does nothing before initView has run, because baseAdapter is still null then.
     */
    fun changData(
        menuData: BottomSheetMenuData,
    ) {
        baseAdapter?.dataChange(menuData)

    }

    /**
     * Read only inside initView, so changing it after that call does not change the grid that is
     * shown.
     */
    var gridCount = 4;
}
