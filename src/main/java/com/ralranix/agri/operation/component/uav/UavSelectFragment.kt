/*
 * Shows the deployed UAVs in a horizontal list, mirrors each one on the map as an overlay group
 * plus an RTK base station overlay, and switches between a dashboard child fragment and a deploy
 * notice child. On resume it registers on the Bus and asks UavManager to load; whether the load
 * succeeds or fails, refreshDeployUavs rebuilds the list, the selection, the map overlays and the
 * warning groups from UavManager.getDeploys(). Every selection, whether from a tap, a long press,
 * a map marker or a bus event, goes through selectUav, which keeps UavManager.currentUav, the
 * dashboard, the adapter highlight and the view model in step. UIUpdateEvent posts then keep the
 * markers current, and onPause tears down the overlays, the pending tasks and the handler
 * messages.
 */
package com.ralranix.agri.operation.component.uav

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseFragment
import com.ralranix.agri.operation.base.config.AppConfig
import com.ralranix.agri.operation.base.delegate.IHomeDelegate
import com.ralranix.agri.operation.base.event.UIUpdateEvent
import com.ralranix.agri.operation.base.event.uav.UavSelectedEvent
import com.ralranix.agri.operation.base.listener.OnUavDashBoardOpenListener
import com.ralranix.agri.operation.base.listener.OnUavSelectorEventListener
import com.ralranix.agri.operation.base.map.core.MapFactory
import com.ralranix.agri.operation.base.map.interfaces.IBaseStationOverlay
import com.ralranix.agri.operation.base.map.interfaces.IUavOverlay
import com.ralranix.agri.operation.base.map.util.UavMapOverlayGroup
import com.ralranix.agri.operation.base.model.uav.RtkData
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.executor.AbstractTask
import com.ralranix.agri.operation.base.util.executor.SimpleTask
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.problem.warningboard.WarningGroup
import com.ralranix.agri.operation.component.problem.warningboard.WarningGroupManager
import com.ralranix.agri.operation.component.uav.dashboard.UavDashboardFragment
import com.ralranix.agri.operation.session.protocol.fc.model.TestModeResult
import com.ralranix.agri.operation.view.ex.startDrag
import com.ralranix.agri.operation.view.recyclerview.GridSpacingItemDecoration
import com.dorravia.support.geo.LatLng
import androidx.recyclerview.widget.RecyclerView
import org.greenrobot.eventbus.Subscribe
import kotlin.math.abs

class UavSelectFragment : BaseFragment(), IUavSelector {


    /**
     * Set to true once the camera has been centred on a UAV; nothing shown resets it, so centring
     * happens at most once per fragment instance.
     */
    private var firstLocation = false
    private lateinit var uavDeployNoticeFragment: UavDeployNoticeFragment
    private lateinit var uavDashboardFragmentV2: UavDashboardFragment
    /**
     * Time of the last onSupportVisible call; updateUavMarker waits 1500 ms after it before
     * centring the camera.
     */
    private var resumeTime: Long = 0
    /**
     * The overlay map is owned by the host activity, which must implement IHomeDelegate, so
     * clearing it here also clears what the activity sees. Keys are UAVs and values are their
     * UavMapOverlayGroup.
     */
    private val uavMapOverlays by lazy {
        (activity as IHomeDelegate).uavMapOverlays
    }

    /**
     * Receives true when two or more UAVs are deployed and false when exactly one is, but only
     * when AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY is set.
     */
    private var BtnMultUavTaskshowOrHideAction: ((Boolean) -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.main_uav_selector

    private val uavViewModel by lazy { ViewModelProviders.of(this).get(UavViewModel::class.java) }
    private lateinit var map: IMap

    private val uavAdapter by lazy {
        UavAdapterV4()
    }

    val adapter: UavAdapterV4
        get() = this.uavAdapter


    private var loadUavTask: AbstractTask<List<Uav>>? = null

    /**
     * Refilled from UavManager.getDeploys() on each refresh and handed to the adapter as its data.
     */
    private val tempList = ArrayList<Uav>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resolved in onCreate so that the map exists before initView, the bus subscribers and any
        // overlay work use it.
        map = Components.of(requireActivity()).require("map") { "No Map" } as IMap
    }


    override fun onResume() {
        super.onResume()
        Bus.register(this)
        // Both outcomes refresh, so a failed load still shows whatever deploys UavManager already
        // holds. canRefreshViews guards against a callback that arrives after the view is gone or
        // after state is saved, where requireView would throw and a fragment commit would throw
        // IllegalStateException.
        Task.singleTask { UavManager.load() }
            .success { if (canRefreshViews()) refreshDeployUavs() }
            .error { if (canRefreshViews()) refreshDeployUavs() }
            .start()
    }

    private fun canRefreshViews(): Boolean =
        isAdded && view != null && !childFragmentManager.isStateSaved

    override fun onPause() {
        super.onPause()
        loadUavTask?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        Bus.unregister(this)
        // Resetting the counter restarts the every-second-event parity after the next resume.
        uavListUpdateCount = 0
        cleanUavGroupOverlay()
        sprayTask?.cancel()
        sprayTask = null
        sprayControlTask?.cancel()
        sprayControlTask = null

        testTask?.cancel()
        testTask = null

        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }


    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.rv_uav.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }

        view.rv_uav.addItemDecoration(
            GridSpacingItemDecoration(
                2,
                resources.getDimensionPixelSize(R.dimen.operation_dimen_uav_item_space),
                true
            )
        )
        // No item animations run, so the frequent notifyDataSetChanged calls from UI updates do
        // not animate rows.
        view.rv_uav.itemAnimator = null
        uavAdapter.bindToRecyclerView(view.rv_uav)

        view.vg_uav_selector_loading?.visibility = View.GONE
        val oldDashboard = childFragmentManager.findFragmentByTag(UavDashboardFragment::class.java.simpleName) as? UavDashboardFragment
        val oldNotice = childFragmentManager.findFragmentByTag(UavDeployNoticeFragment::class.java.simpleName) as? UavDeployNoticeFragment
        // After recreation the fragment manager restores both children by tag, and they are reused
        // so that no duplicates are added. Both must be found, or fresh ones are created.
        if (oldDashboard != null && oldNotice != null) {
            uavDashboardFragmentV2 = oldDashboard
            uavDeployNoticeFragment = oldNotice
            return
        }
        uavDashboardFragmentV2 = UavDashboardFragment()
        uavDeployNoticeFragment = UavDeployNoticeFragment()
        // Both children share one container and start hidden; refreshDeployUavs decides which one
        // to show.
        childFragmentManager.beginTransaction()
            .add(R.id.vg_uav_dashboard, uavDashboardFragmentV2, uavDashboardFragmentV2.javaClass.simpleName)
            .add(R.id.vg_uav_dashboard, uavDeployNoticeFragment, uavDeployNoticeFragment.javaClass.simpleName)
            .hide(uavDashboardFragmentV2)
            .hide(uavDeployNoticeFragment)
            .commit()
    }


    override fun initListener() {

        uavAdapter.setOnItemClickListener { _, _, position ->
            val uav = uavAdapter.getItem(position)
            // The check runs before selectUav changes the selection, so the first tap only selects
            // and a second tap on the same row opens the dashboard.
            if (uavAdapter.isSelected(position)) {
                openUavDashBoard(uavAdapter.getItem(position))
            }
            selectUav(uav)
        }

        // A long press always selects and consumes the event when a UAV is there; a drag starts
        // only if UavManager allows it for that UAV.
        uavAdapter.setOnItemLongClickListener { _, view, position ->
            val uav = uavAdapter.getItem(position)
            if (uav != null) {
                selectUav(uav)
                if (_listener.canDragUav(uav)) {
                    view.startDrag(uav)
                }
                return@setOnItemLongClickListener true
            }
            return@setOnItemLongClickListener false
        }
    }

    /**
     * A null UAV is ignored. The order is current UAV, dashboard, adapter highlight, view model
     * action, then a sticky event.
     */
    override fun selectUav(uav: Uav?) {
        if(uav != null) {
            UavManager.currentUav = uav
            uavDashboardFragmentV2.uav = uav

            // The row is matched by sn rather than by instance, so a UAV object taken from another
            // list still highlights the adapter's row.
            uavAdapter.data.find { it.sn == uav?.sn }?.let {
                val idx = uavAdapter.indexOf(it)
                if (idx > -1 && idx < uavAdapter.itemCount) {
                    uavAdapter.setSelected(idx, true)
                }
            }

            _listener.onSelectUav(uav)

            // Sticky, so subscribers that register later still receive the last selection.
            Bus.postSticky(UavSelectedEvent(uav))
        }

    }

    private val _listener by lazy {
        object : OnUavSelectorListener {

            override fun canDragUav(uav: Uav): Boolean {
                return UavManager.canDragUav(uav)
            }

            override fun onSelectUav(uav: Uav) {
                uavViewModel.startActionOfUavSelected(uav)
            }

            override fun onUavLoaded(uav: List<Uav>) {
            }
        }
    }

    override fun onSupportVisible() {
        resumeTime = System.currentTimeMillis()
    }

    private var uavListUpdateCount: Int = 0

    @Subscribe
    fun onUIUpdateEvent(event: UIUpdateEvent) {
        // Only every second UI update refreshes the list
        if(++uavListUpdateCount%2 == 0) {
            uavAdapter.notifyDataSetChanged()
        }
        updateUavMarker()
    }

    @Subscribe
    fun OnMultUavTaskDoubleClickEvent(event: MultUavTaskFragment.ItemDoubleOnclickEvent){
        val position = event.position
        val uav = uavAdapter.getItem(position)

        if (uavAdapter.isSelected(position)) {
            openUavDashBoard(uavAdapter.getItem(position))
        }
        selectUav(uav)

        requireView().rv_uav.scrollToPosition(position)
    }

    private fun updateUavMarker() {
        uavMapOverlays.forEach {
            it.value.update(it.key)
        }

        UavManager.getDeploys().forEach { uav ->
            // Center the camera once, on the first UAV with a valid position
            if (!firstLocation) {
                // Waits until more than 1500 ms have passed since the fragment became visible.
                if (System.currentTimeMillis() - resumeTime > 1500) {
                    val coords = uav.fcData
                    val lat = coords.latitude
                    val lng = coords.longitude
                    // A position with both |lat| and |lng| below 1e-7, such as 0.0 and 0.0, is
                    // treated as having no fix and skipped, so the next UAV is tried.
                    if (!(abs(lat) < 1e-07 && abs(lng) < 1e-07)) {
                        map.camera.center = LatLng(lat, lng)
                        firstLocation = true
                    }
                }
            }
            updateBaseStation(uav)
        }
    }


    private fun refreshDeployUavs() {

        tempList.clear()
        tempList.addAll(UavManager.getDeploys())

        // The old selected position is kept if it still fits the new list and falls back to 0
        // otherwise. For example, if position 3 was selected and 2 UAVs remain, position 0 is
        // selected. It is read before the data is replaced.
        val selection = uavAdapter.getSelectedPositions()
        val selectedIndex = if (selection.isEmpty()) 0
        else {
            if (selection[0] < tempList.size)
                selection[0]
            else {
                0
            }
        }


        uavAdapter.setNewData(tempList)

        val hasDeployUav = tempList.isNotEmpty()

        if(hasDeployUav) {
            uavAdapter.setSpanCount()
            // Numbering is 1-based and is assigned after selection: the first UAV gets index 1.
            selectUav(uavAdapter.getItem(selectedIndex))
            tempList.forEachIndexed { index, uav ->
                uav.index = index + 1
            }
        } else {
            // With nothing deployed, no UAV stays current.
            UavManager.currentUav = null
        }



        if(tempList.isNotEmpty()) {
            if (tempList.size > 1) {
                // The indicator is visible only when more than one UAV is deployed.
                requireView().vg_uav_selector_loading?.visibility = View.VISIBLE
                if (AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY) {
                    BtnMultUavTaskshowOrHideAction?.invoke(true)
                }
            } else {
                requireView().vg_uav_selector_loading?.visibility = View.GONE
                if (AppConfig.DEBUG.DEV_MULTI_UAV_ROUTE_READY){
                    BtnMultUavTaskshowOrHideAction?.invoke(false)
                }
            }

            Log.d("DEBUG", "uav selector: set visible: ${requireView().vg_uav_selector_loading?.visibility}")

            childFragmentManager.beginTransaction()
                .show(uavDashboardFragmentV2)
                .commit()

            childFragmentManager.beginTransaction()
                .hide(uavDeployNoticeFragment)
                .commit()
        }
        else
        {
            requireView().vg_uav_selector_loading?.visibility = View.GONE

            childFragmentManager.beginTransaction()
                .hide(uavDashboardFragmentV2)
                .commit()

            childFragmentManager.beginTransaction()
                .show(uavDeployNoticeFragment)
                .commit()
        }


        // Overlays are rebuilt from scratch on every refresh, so UAVs that are no longer deployed
        // lose their markers.
        showUavsOnMap(tempList)


        addWarningGroup(tempList)

        onUavSelectorEventListener?.onLayoutLoaded()
    }


    /**
     * Each UAV gets a new overlay group stored under that UAV. A marker tap selects the adapter's
     * own instance, found by sn, and a long press drags the marker's UAV if dragging is allowed.
     */
    private fun showUavsOnMap(uavs: List<Uav>?) {
        cleanUavGroupOverlay()
        if (uavs.isNullOrEmpty()) return
        uavs.forEach {
            val group = UavMapOverlayGroup(map)
            group.update(it)
            group.setOnUavMarkerListener(object : UavMapOverlayGroup.OnUavMarkerListener {
                override fun onClick(marker: IUavOverlay, map: IMap) {
                    val sn = marker.uav.sn
                    val uav = uavAdapter.data.find { it.sn == sn }
                    if (uav != null) {
                        selectUav(uav)
                    }
                }

                override fun onLongClick(marker: IUavOverlay) {
                    val uav = marker.uav
                    if (_listener.canDragUav(uav)) {
                        view?.startDrag(uav)
                    }
                }
            })
            uavMapOverlays[it] = group
        }
    }

    /**
     * Removes every group's overlays from the map before dropping the entries from the shared map.
     */
    private fun cleanUavGroupOverlay() {
        uavMapOverlays.forEach {
            it.value.removeAll()
        }
        uavMapOverlays.clear()
    }

    /**
     * Warning groups are rebuilt from scratch, keyed by each UAV's hashCode. A null name becomes
     * an empty string.
     */
    private fun addWarningGroup(uavs: List<Uav>?) {
        WarningGroupManager.cleanGroup()
        if (uavs.isNullOrEmpty()) return
        uavs.forEach {
            WarningGroupManager.addGroup(WarningGroup(it.hashCode(), it.name ?: ""))
        }
    }

    private var onUavSelectorEventListener: OnUavSelectorEventListener? = null
    private var dashBoardListener: OnUavDashBoardOpenListener? = null

    /**
     * Each UAV gets its own overlay key, for example sn "A1" gives "IBaseStationOverlayA1". A
     * stationId of 0 removes any existing overlay; otherwise the existing overlay is updated in
     * place or a new one is created and added.
     */
    private fun updateBaseStation(uav: Uav) {
        val data: RtkData = uav.rtkData
        val key1 = IBaseStationOverlay::class.java.simpleName + uav.sn
        if (data.stationId == 0) {
            val baseStationOverlay = map.getOverlayManager().getOverlay(key1) as IBaseStationOverlay?
            if (baseStationOverlay != null) {
                map.getOverlayManager().remove(key1)
            }
        } else {
            val baseStationOverlay2 = map.getOverlayManager().getOverlay(key1) as IBaseStationOverlay?
            if (baseStationOverlay2 != null) {
                baseStationOverlay2.baseStation = data
            } else {
                val baseStationOverlay3: IBaseStationOverlay =
                    MapFactory.getInstance().createOverlay(map, IBaseStationOverlay::class.java)
                baseStationOverlay3.baseStation = data
                map.getOverlayManager().add(baseStationOverlay3, key1)
            }
        }
    }

    private var sprayTask: SimpleTask<Boolean>? = null
    private var sprayControlTask: AbstractTask<Boolean>? = null
    private var testTask: SimpleTask<TestModeResult>? = null

    /**
     * Only notifies the listener; the UAV itself is not passed on.
     */
    private fun openUavDashBoard(uav: Uav?) {
        if (uav == null) return

        dashBoardListener?.onOpen()

    }

    fun setOnUavDashBoardOpenListener(listener: OnUavDashBoardOpenListener?) {
        this.dashBoardListener = listener
    }

    fun setOnUavSelectorEventListener(listener: OnUavSelectorEventListener?) {
        onUavSelectorEventListener = listener
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    fun setBtnMultUavTaskShowOrHideAction(action: (Boolean) -> Unit): UavSelectFragment{
        BtnMultUavTaskshowOrHideAction = action
        return this
    }

    /**
     * Drops the list data along with the view so the adapter holds no rows.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tempList.clear()
        uavAdapter.setNewData(null)
    }

    /**
     * Clears the shared overlay entries and the current UAV.
     */
    override fun onDestroy() {
        super.onDestroy()
        uavMapOverlays.clear()
        UavManager.currentUav = null
    }
}

// The views of main_uav_selector that this file reads by id.
private val View.rv_uav: RecyclerView get() = findViewById(R.id.rv_uav)
/**
 * Nullable, so every use goes through ?. and a layout without this view is tolerated.
 */
private val View.vg_uav_selector_loading: View? get() = findViewById(R.id.vg_uav_selector_loading)
