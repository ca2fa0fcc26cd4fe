/*
 * Lets the user pick lands from a paged list or a keyword search, and returns the chosen lands'
 * container GUIDs to the caller as a JSON array string. Tapping a list row toggles its selection
 * in the list's adapter, mirrors the change in the map's MultiLandOverlay and zooms the satellite
 * map to that land. Scrolling the map at zoom 15 or closer reloads the overlay's lands for the
 * area around the view once scrolling pauses. Pull-to-refresh runs a sync through LandViewModel.
 * Each sync is tracked by a CallState, and all of them are cancelled in onStop.
 */
package com.ralranix.agri.mapping.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.google.gson.JsonArray
import com.xa.xdk.common.Res
import com.ralranix.agri.base.BaseActivity
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.util.StatusBarUtil
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.location.ILocationManager
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.event.IMapListener
import com.ralranix.agri.map.core.event.MapScrollEvent
import com.ralranix.agri.map.core.event.MapZoomEvent
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.location.ILocationProvider
import com.ralranix.agri.map.osmdroid.location.IOrientationProvider
import com.ralranix.agri.map.osmdroid.location.OrientationProvider
import com.ralranix.agri.map.osmdroid.overlay.OsmMyLocationOverlay
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.map.osm.overlay.MultiLandOverlay
import com.ralranix.agri.mapping.model.CallState
import com.ralranix.agri.mapping.model.Land
import com.ralranix.agri.mapping.model.LandFilter
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.adapter.LandAdapter
import com.ralranix.agri.mapping.ui.fragment.SearchBarFragment
import com.ralranix.agri.mapping.ui.popupwindow.LandFilterPopupWindow
import com.ralranix.agri.mapping.ui.viewmodel.LandViewModel
import com.ralranix.agri.mapping.ui.widget.LoadingFrameLayout
import com.ralranix.agri.mapping.utils.InputUtil
import com.ralranix.agri.mapping.utils.LandFactory
import com.ralranix.agri.mapping.utils.MappingLoginHelper
import com.ralranix.cloud.agri.exception.AuthApiException
import com.ralranix.cloud.agri.model.LandBean
import com.ralranix.cloud.util.RequestState
import com.dorravia.support.geo.LatLng

/**
 * Acts as the delegate of its own refresh layout, so a pull gesture and the beginRefreshing call
 * in initData both start a land sync.
 */
class LandPickerActivity : BaseActivity(),BGARefreshLayout.BGARefreshLayoutDelegate{

    private lateinit var landViewModel: LandViewModel
    private lateinit var backBtn: ImageButton
    private lateinit var nextBtn: Button
    private lateinit var mapCtn: FrameLayout
    private lateinit var refreshVg: BGARefreshLayout
    /**
     * Set to true in searchNew and back to false in onSearchClose. The add and next buttons use it
     * to choose which adapter's selection they read.
     */
    private var isSearching = false
    lateinit var multiLandOverlay: MultiLandOverlay
    private lateinit var orderTv: TextView
    private lateinit var landsAdapter: LandAdapter
    /**
     * The current list query. fillData replaces it each time and removes the old one's observers
     * first, so only the newest query updates landsAdapter.
     */
    private var queryLand:LiveData<PagedList<Land>>? = null
    var landFilterPopupWindow: LandFilterPopupWindow? = null
    /**
     * Holds one CallState for each sync still running. An entry is removed when its sync reports
     * SUCCESS or FAIL. onStop marks every remaining entry as cancelled and clears the list.
     */
    private val callStates = ArrayList<CallState>()
    /**
     * The popup callbacks change landOrder here, and fillData then passes the filter to the view
     * model's query.
     */
    private val landFilter = LandFilter()
    private lateinit var noDataIv: ImageView
    lateinit var map: IMap
    private lateinit var myLocationOverlay: OsmMyLocationOverlay
    private lateinit var orientationProvider: IOrientationProvider
    /**
     * The live paged result of the latest keyword search. searchKeyword and onSearchClose remove
     * its observers before it is replaced or left.
     */
    var searchLand:LiveData<PagedList<Land>>? = null
    lateinit var searchLandsAdapter: LandAdapter
    /**
     * Lazy, so the registry is first read when a location is needed, not when the activity is
     * constructed, which is before ServerRegistry.init runs in onCreate.
     */
    private val locationManager: ILocationManager by lazy {
        ServerRegistry.getInstance().locationManager
    }
    /**
     * Gives the my-location overlay the location manager's last known fix, read fresh on every
     * call.
     */
    private val locationProvider:ILocationProvider = object :ILocationProvider{
        override fun getLocation(): LatLng {
            val lastLocation = locationManager.lastLocation
            return LatLng(lastLocation.lat,lastLocation.lng)
        }
    }
    /**
     * The registry and status bar are set up before super.onCreate, so the registry is ready for
     * every later use in this class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ServerRegistry.init(applicationContext)
        StatusBarUtil.setStatusBarColor(this,resources.getColor(R.color.base_color_background))
        StatusBarUtil.setStatusBarStyle(this,true)
        super.onCreate(savedInstanceState)
    }

    companion object{
        /**
         * Key of the result extra. Its value is a JSON array string of containerFieldGuid values,
         * which is empty when no selected land has one.
         */
        const val CHOOSE_LAND = "choose_land"
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_activity_land_picker
    }

    override fun initView(savedInstanceState: Bundle?) {
        landViewModel = ViewModelProviders.of(this).get(LandViewModel::class.java)
        backBtn = findViewById(R.id.mapping_btn_land_choose_back)
        nextBtn = findViewById(R.id.mapping_btn_land_next)
        mapCtn = findViewById(R.id.ctn_map)
        refreshVg = findViewById(R.id.mapping_vg_land_choose_refresh)
        orderTv = findViewById(R.id.mapping_tv_land_picker_order)
        noDataIv = findViewById(R.id.mapping_iv_lands_no_data)
        initMapView(mapCtn)
        landsAdapter = LandAdapter()
        searchLandsAdapter = LandAdapter()
        landsAdapter.apply {
            setSelectedMode(2)
        }
        searchLandsAdapter.apply {
            setSelectedMode(2)
        }
        var divider = DividerItemDecoration(Res.context, DividerItemDecoration.VERTICAL)
        var dividerDrawable = ResourcesCompat.getDrawable(
            resources,
            R.drawable.base_shape_divider_item,
            null
        )
        // The non-null assertion throws if the divider drawable cannot be loaded.
        divider.setDrawable(dividerDrawable!!)
        findViewById<RecyclerView>(R.id.rv_lands).addItemDecoration(divider)
        findViewById<RecyclerView>(R.id.rv_lands).layoutManager =
            LinearLayoutManager(applicationContext, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_lands).adapter = landsAdapter
        val refreshHolder = BGANormalRefreshViewHolder(applicationContext, true)
        refreshHolder.setRefreshingText(getString(R.string.mapping_lands_refreshing))
        refreshHolder.setReleaseRefreshText(getString(R.string.mapping_lands_release_refresh))
        refreshVg.setRefreshViewHolder(refreshHolder)
        refreshVg.setDelegate(this)
        noDataIv.visibility = View.GONE
        // An optional "TITLE" extra replaces the title text. Without it, the layout's own text
        // stays.
        val title = intent.getStringExtra("TITLE")
        if (title!=null){
            findViewById<TextView>(R.id.tv_title).text = title
        }

    }

    /**
     * Adds the map view to the container, switches it to satellite tiles, and adds two overlays:
     * the lands overlay first, then the current-location marker. It then centers the camera on the
     * last known location.
     */
    private fun initMapView(mapCtn: FrameLayout) {
        map = OsmMapImpl(this)
        mapCtn.addView(map.getView())
        map.setTileSource(SatelliteTileSource())
        orientationProvider = OrientationProvider(map)
        myLocationOverlay = OsmMyLocationOverlay(map,locationProvider,orientationProvider)
        multiLandOverlay = MultiLandOverlay(map)
        // Allows several lands to be highlighted at once, matching the lists' multi-row selection.
        multiLandOverlay.setSingleSelect(false)
        map.overlayManager.add(multiLandOverlay)
        map.overlayManager.add(myLocationOverlay)
        setMyLocation()
    }

    override fun initListener(savedInstanceState: Bundle?) {
        backBtn.setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.btn_search).setOnClickListener {
            searchNew()
        }

        // Builds the result from the visible adapter's selected positions. A land whose
        // containerFieldGuid is null is skipped. For example, if positions 0 and 3 are selected
        // and hold "a" and null, the result is ["a"]. The activity then finishes with RESULT_OK.
        findViewById<TextView>(R.id.btn_add).setOnClickListener {
            val selectPos = if (isSearching) searchLandsAdapter.selector.selectedPositions
            else landsAdapter.selector.selectedPositions
            val landJson = JsonArray()
            for (pos in selectPos) {
                val bean = if (isSearching) {
                    searchLandsAdapter.getItemAt(pos)
                } else {
                    landsAdapter.getItemAt(pos)
                }
                var fieldGuid = bean?.containerFieldGuid
                if (fieldGuid != null) {
                    landJson.add(fieldGuid)
                }
            }
            var intent = Intent()
            intent.putExtra(CHOOSE_LAND, landJson.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }

        nextBtn.setOnClickListener {
            // Reads the selection from whichever adapter is on screen. The result has the same
            // format as the add button's.
            val selectPos = if (isSearching) searchLandsAdapter.selector.selectedPositions
            else landsAdapter.selector.selectedPositions
            val landJson = JsonArray()
            for (pos in selectPos) {
                val bean = if (isSearching) searchLandsAdapter.getItemAt(pos) else landsAdapter.getItemAt(pos)
                var fieldGuid = bean?.containerFieldGuid
                if (fieldGuid != null) {
                    landJson.add(fieldGuid)
                }
            }
            var intent = Intent()
            intent.putExtra(CHOOSE_LAND, landJson.toString())
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
        orderTv.setOnClickListener {
            toggleLandsFilter()
        }

        // Only scrolling reloads the overlay's data. Zoom events are ignored here.
        map.addMapListener(object : IMapListener{
            override fun onScroll(event: MapScrollEvent?): Boolean {
                updateMultiLandOverlay()
                return false
            }

            override fun onZoom(event: MapZoomEvent?): Boolean {
                return false
            }

        })

        // Rows whose land has no gis data are ignored. For other rows, the selection is toggled,
        // the overlay highlight follows the new state keyed by fieldGuid, the next button is
        // enabled only while at least one row is selected and its label shows that count, and the
        // map zooms to the land.
        searchLandsAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener{
            override fun onItemClick(view: View, position: Int) {
                val landBean = searchLandsAdapter.getItemAt(position)
                if (landBean!=null) {
                    val gis = landBean.gis
                    if (gis != null) {
                        val selector = searchLandsAdapter.getSelector()
                        selector?.setSelected(position,!selector.isSelected(position))
                        if (selector?.isSelected(position) == true){
                            multiLandOverlay.addSelected(landBean.fieldGuid)
                        }else {
                            multiLandOverlay.removeSelected(landBean.fieldGuid)
                        }
                        val selectedCount = selector.selectedCount
                        nextBtn.isEnabled = selectedCount > 0
                        // Redraws only the tapped row so it shows its new selection state.
                        searchLandsAdapter.notifyItemChanged(position)
                        nextBtn.text = uiHelper.getString(R.string.mapping_lands_add_land,selectedCount)
                        zoomToRoute(gis)
                    }
                }
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

        })
        // Same handling as the search list, applied to the main list's adapter and selection.
        landsAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener{
            override fun onItemClick(view: View, position: Int) {
                val landBean = landsAdapter.getItemAt(position)
                if (landBean!=null){
                    val gis = landBean.gis
                    if (gis!=null) {
                        val selector = landsAdapter.getSelector()
                        selector?.setSelected(position,!selector.isSelected(position))
                        if (selector?.isSelected(position) == true){
                            multiLandOverlay.addSelected(landBean.fieldGuid)
                        }else {
                            multiLandOverlay.removeSelected(landBean.fieldGuid)
                        }
                        val selectedCount = selector.selectedCount
                        nextBtn.isEnabled = selectedCount > 0
                        landsAdapter.notifyItemChanged(position)
                        nextBtn.text = uiHelper.getString(R.string.mapping_lands_add_land,selectedCount)
                        zoomToRoute(gis)
                    }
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
     * Entering search discards the selections in both lists and on the overlay, so a selection
     * never carries over between the two lists. The search bar fragment is added into vg_bar.
     */
    private fun searchNew() {
        landsAdapter.getSelector()?.clearSelections()
        searchLandsAdapter.getSelector()?.clearSelections()
        multiLandOverlay.clearSelected()
        nextBtn.isEnabled = false
        isSearching = true
        val fragment = SearchBarFragment()
        fragment.onKeywordAction = object : SearchBarFragment.OnKeywordAction {
            override fun onKeywordChange(keyword: String) {}
            override fun onSearchKeyword(keyword: String) {
                searchKeyword(keyword)
            }
            // Leaves search mode. It stops observing search results, clears the main list's
            // selection and the overlay highlights, puts the main adapter back on the
            // RecyclerView, and reloads the list through fillData.
            override fun onSearchClose() {
                isSearching = false
                searchLand?.removeObservers(this@LandPickerActivity)
                landsAdapter.getSelector()?.clearSelections()
                multiLandOverlay.clearSelected()
                findViewById<RecyclerView>(R.id.rv_lands).adapter = landsAdapter
                landsAdapter.notifyDataSetChanged()
                nextBtn.isEnabled = false
                map.invalidate()
                fillData()
            }

        }
        fragmentKit.addFragment(R.id.vg_bar, fragment)
        // Re-apply the map container's layout params to force a relayout
        val layoutParams = mapCtn.layoutParams
        mapCtn.layoutParams = layoutParams
    }

    /**
     * Debounces map scrolling. Each scroll event cancels any pending load and schedules a new one
     * 300 ms later, so the load runs only after 300 ms with no scroll. For example, scroll events
     * at 0, 100 and 250 ms lead to a single load at about 550 ms. Below zoom 15 nothing is
     * scheduled, and the overlay keeps its last data.
     */
    private fun updateMultiLandOverlay() {
        if (map.zoom < 15){
            return
        }
        val handler = this.uiHelper.handler
        handler.removeCallbacks(mapScrollFinishCallback)
        handler.postDelayed(mapScrollFinishCallback,300)
    }

    // Loads the lands around the visible region once scrolling has settled
    private var mapScrollFinishCallback:Runnable = object : Runnable{
        // Queries lands inside the visible bounds enlarged by a factor of 1.5, converts each
        // result to a Land, and on success replaces the overlay's whole data set before asking the
        // map to redraw.
        override fun run() {
            Task.singleTask {
                val projection = map.getProjection()
                val dataRepo = ServerRegistry.getInstance().dataRepo
                var boundingBox = projection.latLngBounds.increaseByScale(1.5f)
                dataRepo.queryLandsByRegion(
                    boundingBox.getActualSouth(),
                    boundingBox.getActualNorth(),
                    boundingBox.getLonWest(),
                    boundingBox.getLonEast()
                ).map {
                    LandFactory.createLand(it)
                }.toMutableList()
            }.success {
                multiLandOverlay.data = it
                map.postInvalidate()
            }.start()
        }
    }

    /**
     * A new search drops the previous search's observers and selection and disables the next
     * button until a row is picked again.
     */
    private fun searchKeyword(keyword: String) {
        searchLand?.removeObservers(this)
        searchLandsAdapter.getSelector()?.clearSelections()
        multiLandOverlay.clearSelected()
        nextBtn.isEnabled = false
        // Wraps the keyword in % on both sides, so "rice" becomes "%rice%", which is the form of a
        // SQL LIKE contains-match.
        val searchKey = "%$keyword%"
        val loadingDialog = Dialogs.loading(R.string.mapping_searching).show(supportFragmentManager)
        Task.singleTask {
            val landsPagedFactory = ServerRegistry.getInstance()
                .dataRepo.queryLandByKeywordByPager(searchKey).map {
                    LandFactory.createLand(it)
                }
            // The paged list loads 30 items per page.
            LivePagedListBuilder(landsPagedFactory,30).build()
        }.success {
            // Dismisses the loading dialog only if it is still attached, since it may already be
            // gone when the task finishes.
            if (loadingDialog.isAdded){
                loadingDialog.dismiss()
            }
            searchLand = it
            findViewById<RecyclerView>(R.id.rv_lands).adapter = searchLandsAdapter
            searchLand?.observe(this@LandPickerActivity, Observer {
                searchLandsAdapter.submitList(it)
            })
            searchLandsAdapter.notifyDataSetChanged()
            // Hides the soft keyboard 200 ms after the results are bound.
            kit.runDelay(Runnable {
                InputUtil.hideSoftInputFromWindow(this)
            },200)
        }.error {
            val message = getString(R.string.mapping_search_fail)
            kit.showToast(message)
        }.start()
    }

    private fun setMyLocation() {
        val lastLocation = locationManager.lastLocation
        map.camera.setCenter(LatLng(lastLocation.lat,lastLocation.lng))
    }

    override fun initData(savedInstanceState: Bundle?) {
        fillData()
        refreshVg.beginRefreshing()
    }

    /**
     * Location updates and the orientation sensor run only between onStart and onStop. The camera
     * is recentered each time the activity becomes visible.
     */
    override fun onStart() {
        super.onStart()
        locationManager.startLocation()
        orientationProvider.onStart()
        setMyLocation()
    }

    /**
     * Stops the location and orientation sources. It flags every running sync as cancelled and
     * forgets it, so a sync still in flight is not tracked once the activity is stopped.
     */
    override fun onStop() {
        locationManager.stopLocation()
        orientationProvider.onStop()
        for (cs in callStates){
            cs.isCancel = true
        }
        callStates.clear()
        map.invalidate()
        super.onStop()
    }

    /**
     * Zooms the camera to fit the outer points of the land's first polygon only, with no padding.
     * A land with no polygons, or whose first polygon has no points, leaves the camera unchanged.
     */
    private fun zoomToRoute(land: LandBean) {
        val polygons = land.bounds
        if (polygons.size <= 0) {
            return
        }
        val polygon = polygons[0]
        val polygonPoints = polygon.points
        if (polygonPoints.size <= 0) {
            return
        }
        val latLngs = ArrayList<LatLng>()
        for (point in polygonPoints) {
            latLngs.add(LatLng(point.lat,point.lng))
        }
        map.camera.zoomToBounds(latLngs,0)
    }

    /**
     * Registers a new CallState and observes the view model's sync result. While it is LOADING,
     * the overlay message shows callState.remain. On SUCCESS or FAIL, the refresh header and
     * loading overlay close, the observer is removed and the CallState is unregistered. On FAIL,
     * an AuthApiException goes to the re-login check, any other error becomes a toast, and a
     * missing throwable shows nothing.
     */
    private fun syncLands() {
        val callState = CallState()
        callStates.add(callState)
        var updateLand = landViewModel.syncLands(callState)
        updateLand.observe(this, Observer {
            when (it?.state) {
                RequestState.LOADING -> {
                    val message = uiHelper.getString(R.string.mapping_lands_remain_to_load,callState.remain)

                    findViewById<LoadingFrameLayout>(R.id.mapping_vg_land_picker_loading).setMessage(message)
                }
                RequestState.SUCCESS -> {
                    refreshVg.endRefreshing()
                    findViewById<LoadingFrameLayout>(R.id.mapping_vg_land_picker_loading).hide()
                    updateLand.removeObservers(this)
                    callStates.remove(callState)
                }
                RequestState.FAIL -> {
                    refreshVg.endRefreshing()
                    findViewById<LoadingFrameLayout>(R.id.mapping_vg_land_picker_loading).hide()
                    updateLand.removeObservers(this)
                    callStates.remove(callState)
                    val throwable = it?.throwable
                    if (throwable == null) {
                        return@Observer
                    }
                    if (throwable is AuthApiException) {
                        MappingLoginHelper.checkNeedReLogin(this, throwable)
                    } else {
                        var message = ExceptionMessage.getMessage(throwable)
                        kit.showToast(message)

                    }
                }
                else -> {

                }
            }
        })
    }

    /**
     * Opens the sort popup only when none is showing. The reference is cleared 500 ms after the
     * popup is dismissed, so taps on the order label during that time do nothing.
     */
    private fun toggleLandsFilter() {
        if (landFilterPopupWindow != null) {
            return
        }
        landFilterPopupWindow = LandFilterPopupWindow(applicationContext)
        landFilterPopupWindow?.callBack = object : LandFilterPopupWindow.CallBack {
            override fun onCreateAtSelected() {
                // Each sort choice writes landOrder and reloads the list at once with the new
                // filter.
                landFilter.landOrder = "create_at"
                fillData()

            }

            override fun onModifyAtSelected() {
                landFilter.landOrder = "modify_at"
                fillData()
            }

            override fun onDistanceSelected() {
                landFilter.landOrder = "create_at"
                fillData()
            }

        }

        landFilterPopupWindow?.setOnDismissListener(object : PopupWindow.OnDismissListener {
            override fun onDismiss() {
                kit.runDelay(Runnable { landFilterPopupWindow = null }, 500)
            }
        })

        showAsDropDown(landFilterPopupWindow!!, orderTv, 0, 0);
    }

    /**
     * On API 24 and above, the popup's height is set to the space between the anchor's visible
     * bottom edge and the bottom of the screen. For example, a 1920-pixel screen and an anchor
     * bottom at 300 give a height of 1620. Below API 24, the popup keeps its own height.
     */
    private fun showAsDropDown(pw: PopupWindow, anchor: View?, xOff: Int, yOff: Int) {
        if (Build.VERSION.SDK_INT >= 24) {
            val rect = Rect()
            anchor?.getGlobalVisibleRect(rect)
            // The non-null assertions throw if anchor is null on this path.
            val h: Int = anchor?.getResources()?.getDisplayMetrics()?.heightPixels!! - rect.bottom
            pw.height = h
            pw.showAsDropDown(anchor, xOff, yOff)
        } else {
            pw.showAsDropDown(anchor, xOff, yOff)
        }
    }

    /**
     * Restarts the list query with the current filter and shows the empty-state image whenever an
     * emitted page list is null or empty. The check right after observe uses the adapter's current
     * list, so the image reflects what is on screen before the new query first emits. The list is
     * then scrolled back to the top.
     */
    private fun fillData() {
        queryLand?.removeObservers(this)
        queryLand = landViewModel.queryLand(landFilter)
        queryLand?.observe(this,Observer{
            if (it != null && !it.isEmpty()) {
                noDataIv.visibility = View.GONE
            } else {
                noDataIv.visibility = View.VISIBLE
            }
            landsAdapter.submitList(it)
        })
        val items = landsAdapter.getCurrentList()
        if (items != null && !items.isEmpty()) {
            noDataIv.visibility = View.GONE
        } else {
            noDataIv.visibility = View.VISIBLE
        }
        findViewById<RecyclerView>(R.id.rv_lands).scrollToPosition(0)
    }

    /**
     * Load-more is not handled, because paging loads further pages as the list scrolls.
     */
    override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
        return false
    }

    /**
     * Shows the blocking loading overlay for the whole sync. syncLands hides it again on SUCCESS
     * or FAIL.
     */
    override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
        findViewById<LoadingFrameLayout>(R.id.mapping_vg_land_picker_loading).show()
        syncLands()
    }

    /**
     * Releases the map's resources after the base class has finished its own teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        map.dispose()
    }
}
