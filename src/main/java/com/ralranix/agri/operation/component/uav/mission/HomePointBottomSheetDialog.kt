/*
 * Shows the home point targets in a bottom sheet list, marks the tapped one as selected and passes
 * its index and target to one listener. onCreate takes the map from the activity's components.
 * View creation builds the list and, when homePoints is set, a go-home overlay that a shared
 * Handler runnable adds to the map under a fixed key 200 ms later. onResume clamps selectedIndex,
 * refills the adapter and schedules the add again, and onPause cancels any pending add and removes
 * the overlay. homePoints and selectedIndex are read at view creation and resume, so they must be
 * set before the sheet is shown.
 */
package com.ralranix.agri.operation.component.uav.mission

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.overlay.IMapOverlay
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.IGoHomeOverlay
import com.ralranix.agri.operation.base.model.route.HomePointTarget
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.view.dialog.bottomsheet.BaseBottomSheetDialog
import com.ralranix.agri.operation.view.dialog.select.AbstractSelectAdapter
import com.ralranix.agri.operation.view.ex.initLinearLayoutDividerItemDecoration

/**
 * 选择返航点 BottomSheetDialog
 */
class HomePointBottomSheetDialog : BaseBottomSheetDialog() {

    private val adapter: GoHomeTargetAdapter by lazy {
        GoHomeTargetAdapter()
    }

    /**
     * Stays null when homePoints was null at view creation or the factory returned null; the
     * runnable then adds nothing.
     */
    private var goHomeOverlay: IGoHomeOverlay? = null

    /**
     * The no-argument Handler posts to the looper of the thread that constructs this dialog.
     */
    private val handler = Handler()

    /**
     * Reads goHomeOverlay when it runs, not when posted, and uses the same key that onPause
     * removes.
     */
    private val addOverlayRunnable = Runnable {
        goHomeOverlay?.apply {
            map.overlayManager.add(this as IMapOverlay, "GOHOME_OVERLAY")
        }
    }

    /**
     * Assigned in onCreate; any use before that throws.
     */
    private lateinit var map: IMap

    private var homeChangedListener: OnHomePointSelectedListener? = null

    var homePoints: List<HomePointTarget>? = null

    /**
     * Index into homePoints; onResume resets an out-of-range value, e.g. 3 with two points becomes
     * 0.
     */
    var selectedIndex: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the dialog is not attached, and a map component must be registered
        // under "map".
        map = Components.of(activity!!).require("map") { "No Map" }
        this.isCancelOnSwipedDown = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.main_gohome_homepoint, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        homePoints?.let {
            // When homePoints is null nothing is clamped and the adapter gets null data.
            if (selectedIndex >= it.size || selectedIndex < 0) selectedIndex = 0
        }

        adapter.setNewData(homePoints)
        adapter.setSelected(selectedIndex, true)

        // Removing first keeps only one add pending; on first show initView's post is replaced by
        // this one.
        handler.removeCallbacks(addOverlayRunnable)
        handler.postDelayed(addOverlayRunnable, 200)
    }

    override fun onPause() {
        super.onPause()

        // Cancels a pending add so a delayed runnable cannot put the overlay back after the
        // removal below.
        handler.removeCallbacks(addOverlayRunnable)
        // Same key as the delayed add, so leaving the screen takes the go-home overlay off the
        // map.
        map.overlayManager.remove("GOHOME_OVERLAY")
    }

    private fun initView() {
        // view!! holds here because this is only called from onViewCreated.
        view!!.findViewById<RecyclerView>(R.id.recyclerview).initLinearLayoutDividerItemDecoration(adapter)

        homePoints?.let { points ->
            goHomeOverlay = MapFactory.getInstance().createOverlay(map, IGoHomeOverlay::class.java)?.apply {
                setHomePoints(points)
            }
            // 延迟添加返航点图层到地图
            handler.postDelayed(addOverlayRunnable, 200)
        }
    }

    private fun initListener() {
        adapter.setOnItemClickListener { quickAdapter, _, pos ->
            val targetAdapter = quickAdapter as GoHomeTargetAdapter
            // The row is marked before the listener runs; homepoint!! throws if the adapter
            // returns no item for pos.
            targetAdapter.setSelected(pos, true)
            val homepoint = targetAdapter.getItem(pos)
            homeChangedListener?.onHomePointSelected(pos, homepoint!!)
        }
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    fun setGoHomeChangedListener(homeChangedListener: OnHomePointSelectedListener) {
        this.homeChangedListener = homeChangedListener
    }

    class GoHomeTargetAdapter : AbstractSelectAdapter<HomePointTarget>(R.layout.main_gohome_option_target_item) {

        override fun bind(vh: BaseViewHolder, item: HomePointTarget, isSelected: Boolean) {
            // The distance view is shown for every row, and the check mark appears only on the
            // selected one.
            vh.setText(R.id.tv_title, item.name)
                    .setVisible(R.id.tv_distance, true)
                    .setVisible(R.id.iv_checked, isSelected)
        }

    }

    interface OnHomePointSelectedListener {
        fun onHomePointSelected(index: Int, homepoint: HomePointTarget)
    }
}
