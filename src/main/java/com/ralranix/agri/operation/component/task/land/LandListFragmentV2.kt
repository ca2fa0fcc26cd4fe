/*
 * Shows the lands of the current contract (taken from ContractManager.contract) in a
 * pull-to-refresh list and links list selection to the map's multi-land overlay. refresh caches
 * the contract guid and first fills the list through loadLands. It then runs
 * SyncContractLandsTask, and on success reloads the list, counts the contract's lands in PrivateDB
 * and posts LandSizeChangeEvent and LandLoadedEvent. Background work goes through Task with
 * callback objects that receive the fragment and call back into its internal methods. Event-bus
 * subscriptions exist only between onResume and onPause, and selectMode 2 is the multi-select mode
 * whose bars open and close together.
 */
package com.ralranix.agri.operation.component.task.land

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.DragEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.google.gson.reflect.TypeToken
import com.tencent.bugly.crashreport.CrashReport
import com.xa.xdk.common.Res
import com.xa.xdk.common.WXHelper
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.common.utils.SharedPreHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.operation.R
import com.ralranix.agri.operation.base.base.BaseMapZoomFragment
import com.ralranix.agri.operation.base.db.db.personal.PrivateDB
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity
import com.ralranix.agri.operation.base.event.land.ContractChangeEvent
import com.ralranix.agri.operation.base.event.land.LandSizeChangeEvent
import com.ralranix.agri.operation.base.event.land.ProgressUpdateEvent
import com.ralranix.agri.operation.base.event.map.LandLoadedEvent
import com.ralranix.agri.operation.base.event.route.CreateRouteEvent
import com.ralranix.agri.operation.base.map.interfaces.IMultiLandOverlay
import com.ralranix.agri.operation.base.model.uav.Uav
import com.ralranix.agri.operation.base.util.Bus
import com.ralranix.agri.operation.base.util.kit.KitUtil
import com.ralranix.agri.operation.base.xmodule.Components
import com.ralranix.agri.operation.component.task.contract.ContractInfo
import com.ralranix.agri.operation.component.task.contract.ContractLandAdapter
import com.ralranix.agri.operation.component.task.contract.ContractManager
import com.ralranix.agri.operation.component.task.contract.SyncContractLandsTask
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.view.LoadingFrameLayout
import com.ralranix.cloud.Cloud
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.geo.LatLng

import java.util.concurrent.atomic.AtomicBoolean

import org.greenrobot.eventbus.Subscribe

class LandListFragmentV2: BaseMapZoomFragment() {
    private var sharedPreHelper: SharedPreHelper? = null

    /**
     * Created on the first getAdapter call, so initView, the listeners, the bus handlers and
     * onDestroy all work on this single adapter instance.
     */
    private val adapterDelegate = lazy<ContractLandAdapter> {
        ContractLandAdapter()
    }

    /**
     * Starts true so that only the first onSupportVisible triggers refresh; compareAndSet flips it
     * to false once, and later visibility changes rely on pull-to-refresh, onResume or contract
     * events instead.
     */
    private val firstLoad = AtomicBoolean(true)

    private lateinit var inputMethodManager: InputMethodManager

    /**
     * Resolved in onCreate from the host activity's components under the key "map"; the item-click
     * handler and onDestroy both depend on it being set.
     */
    lateinit var map: IMap

    /**
     * Set only by refresh from the current contract; until then it is null, and loadLands and
     * searchLands respond to null by clearing the list instead of querying.
     */
    internal var contractGuid: String? = null

    /**
     * 临时编辑的地块guid
     */
    internal var tempEditLandGuid: String? = null

    override fun getLayoutId(): Int {
        return R.layout.operation_fragment_land_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup result is cast to IMap, so whatever is registered under "map" must implement
        // that interface.
        map = Components.of(requireActivity()).require("map") { "No Map" } as IMap
        // The cast is to a non-null type, so this needs the fragment to be attached; a null
        // activity makes the cast throw.
        inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so progress and contract-change events
        // posted while the fragment is paused are not received.
        Bus.register(this)

        // A pending temporary edit guid is cleared only after a successful sync, so returning to
        // this screen while it is still set triggers another refresh.
        if (tempEditLandGuid != null){
            refresh()
        }
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        if (firstLoad.compareAndSet(true,false)){
            refresh()
        }
    }

    /**
     * Returning true consumes the back press after close() has run.
     */
    override fun onBackPressed(): Boolean{
        close()
        return true
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()

        sharedPreHelper = SharedPreHelper(context)

        val refreshViewHolder = BGANormalRefreshViewHolder(context,false)
        refreshViewHolder.apply {
            setRefreshingText(resources.getString(R.string.xstation_home_refreshing))
            setPullDownRefreshText(resources.getString(R.string.xstation_home_release_to_refresh))
            setReleaseRefreshText(resources.getString(R.string.xstation_home_release_to_refresh))
        }

        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).apply {
            setRefreshViewHolder(refreshViewHolder)
        }

        val divider = DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL)
        divider.setDrawable(ResourcesCompat.getDrawable(
            resources,
            R.drawable.base_shape_divider_item, null)!!)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(divider)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(context)
        // With no item animator, the notifyItemChanged calls from progress events and selection
        // changes redraw rows in place instead of running change animations.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = null

        // Attaches the adapter to the RecyclerView that was configured above.
        getAdapter().bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_view))
    }


    override fun initListener() {
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            close()
        }

        // The add button's behaviour lives in LandListFragmentV2MenuListener, which receives this
        // fragment.
        requireView().findViewById<ImageButton>(R.id.iv_add).setOnClickListener(LandListFragmentV2MenuListener(this))

        // Collects the guids of the selected rows and passes them to deleteContractLand. Positions
        // outside the adapter range and items with a null guid are dropped, so selected positions
        // [0, 5] with 3 items give only the guid at 0. With nothing selected, or with no current
        // contract guid, it just leaves multi-select mode.
        requireView().findViewById<Button>(R.id.btn_del_confirm).setOnClickListener {
            // 确定把选中的地快取关联了
            val positions = getAdapter().getSelectedPositions()
            if (positions.isEmpty()) {
                closeMultipleSelection()
                return@setOnClickListener
            }
            val guidList = ArrayList<String>()
            positions.forEach { pos ->
                if (pos in 0 until getAdapter().itemCount) {
                    val item = getAdapter().getItem(pos)
                    val itemGuid = item?.guid
                    if (itemGuid != null){
                        guidList.add(itemGuid)
                    }
                }
            }
            val contract = ContractManager.contract
            if (contract?.guid.isNullOrEmpty()) {
                closeMultipleSelection()
                return@setOnClickListener
            }
            // If every selected row was dropped, deleteContractLand returns at once on the empty
            // list, and multi-select mode stays open.
            deleteContractLand(guidList)
        }


        requireView().findViewById<ImageButton>(R.id.btn_edit_bar_close).setOnClickListener {
            closeMultipleSelection()
        }

        requireView().findViewById<TextView>(R.id.btn_select_all).setOnClickListener {
            // The "n selected" hint is rewritten only in multi-select mode (selectMode 2); the
            // same rule applies to cancel-all and inverse below.
            for (i in 0 until getAdapter().data.size){
                getAdapter().setSelected(i, true)
            }

            if (getAdapter().selectMode == 2){
                requireView().findViewById<TextView>(R.id.tv_selected_count).text = Res.getString(
                    R.string.operation_landlist_multiselect_hint,
                    getAdapter().getSelectedPositions().size
                )
            }
        }

        requireView().findViewById<TextView>(R.id.btn_select_cancel_all).setOnClickListener {
            for (i in 0 until getAdapter().data.size){
                getAdapter().setSelected(i, false)
            }

            if (getAdapter().selectMode == 2){
                requireView().findViewById<TextView>(R.id.tv_selected_count).text = Res.getString(
                    R.string.operation_landlist_multiselect_hint,
                    getAdapter().getSelectedPositions().size
                )
            }
        }

        requireView().findViewById<TextView>(R.id.btn_select_inverse).setOnClickListener {
            for (i in 0 until getAdapter().data.size){
                // Flips each row on its own, so with rows 0 and 2 selected out of 4, rows 1 and 3
                // end up selected.
                getAdapter().setSelected(i, !getAdapter().isSelected(i))
            }

            if (getAdapter().selectMode == 2){
                requireView().findViewById<TextView>(R.id.tv_selected_count).text = Res.getString(
                    R.string.operation_landlist_multiselect_hint,
                    getAdapter().getSelectedPositions().size
                )
            }
        }

        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).setDelegate(object :
            BGARefreshLayout.BGARefreshLayoutDelegate{
            // A pull gives refresh(false), so the sync runs with fully = false.
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                refresh(false)
            }

            // Returning false means the layout never starts a load-more.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                return false
            }

        })

        getAdapter().setOnItemChildClickListener(LandMenuItemChildClickListener(this))
        // Toggles the tapped row. When it becomes selected and both the land overlay and the
        // cached land exist, the land becomes the overlay's selected and focus land. The camera
        // then zooms to fit every point of every boundary ring, with 80dp padding. Deselecting
        // clears both overlay fields. The selected-count hint is only updated inside these
        // branches, so it stays unchanged when the overlay or the cached land is missing.
        getAdapter().setOnItemClickListener { adapter, view, position ->
            val adapter = adapter as ContractLandAdapter
            adapter.toggle(position)

            val item = adapter.getItem(position)
            if (item != null){
                val overlayManager = map.overlayManager
                // The overlay is registered under the simple class name of IMultiLandOverlay;
                // onDestroy uses the same key.
                val overlayName = IMultiLandOverlay::class.java.simpleName
                val overlay = overlayManager.getOverlay(overlayName) as IMultiLandOverlay?
                if (overlay != null){
                    val land = ContractManager.getCacheLand(item.guid)
                    if (land != null){
                        if (adapter.isSelected(position)){
                            overlay.selectedLand = land
                            overlay.focusLand = land

                            val points = ArrayList<LatLng>()

                            land.bounds.forEach {
                                it.points.forEach {
                                    points.add(LatLng(it.latitude, it.longitude))
                                }
                            }

                            map.camera.zoomToBounds(points, KitUtil.dp2px(80F))
                            map.invalidate()

                            points.clear()

                            if (adapter.selectMode == 2){
                                requireView().findViewById<TextView>(R.id.tv_selected_count).text = Res.getString(
                                    R.string.operation_landlist_multiselect_hint,
                                    adapter.getSelectedPositions().size
                                )
                            }
                        }else{
                            if (adapter.selectMode == 2){
                                requireView().findViewById<TextView>(R.id.tv_selected_count).text = Res.getString(
                                    R.string.operation_landlist_multiselect_hint,
                                    adapter.getSelectedPositions().size
                                )
                            }

                            overlay.selectedLand = null
                            overlay.focusLand = null
                        }
                    }
                }
            }
        }

        // Lets a drag that carries a Uav as its local state be dropped on a land row. Returning
        // true on ACTION_DRAG_STARTED is what keeps this view receiving the later drag events. Any
        // other action falls through to false.
        requireView().findViewById<RecyclerView>(R.id.recycler_view).setOnDragListener { v, event ->
            val action = event.action
            val x = event.x.toInt()
            val y = event.y.toInt()

            when (action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    return@setOnDragListener true
                }
                DragEvent.ACTION_DRAG_LOCATION -> {
                    Log.d("DEBUG", "x=$x, y=$y")

                    // Event coordinates are relative to the RecyclerView the listener sits on,
                    // which is the coordinate space findChildViewUnder expects. Rows the drag
                    // passes over are marked selected and never unselected here.
                    val childView = requireView().findViewById<RecyclerView>(R.id.recycler_view).findChildViewUnder(x.toFloat(), y.toFloat())
                    if (childView != null){
                        val childPosition = requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildLayoutPosition(childView)
                        getAdapter().setSelected(childPosition, true)
                    }
                    return@setOnDragListener true
                }
                // A drop on a row posts CreateRouteEvent for that single land's guid. Drops
                // outside any row, or drops whose local state is not a Uav, do nothing.
                DragEvent.ACTION_DROP -> {
                    try {
                        val childView = requireView().findViewById<RecyclerView>(R.id.recycler_view).findChildViewUnder(x.toFloat(), y.toFloat())
                        if (childView != null){
                            val childPosition = requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildLayoutPosition(childView)
                            val item = getAdapter().getItem(childPosition)
                            val uav = event.localState
                            if (item != null && uav != null && uav is Uav){
                                Bus.post(CreateRouteEvent(uav, arrayListOf(item.guid)))
                            }
                        }
                    }catch (e: Exception){
                        // A failure during the drop is reported through CrashReport and shown as
                        // an error toast with the exception message, and the drop still counts as
                        // handled.
                        CrashReport.postCatchedException(e)
                        KitUtil.showErrorToast(Res.getString(R.string.operation_0228_155) + e.message)
                        return@setOnDragListener true
                    }

                    return@setOnDragListener true
                }
                DragEvent.ACTION_DRAG_ENTERED -> {
                    return@setOnDragListener true
                }

                DragEvent.ACTION_DRAG_EXITED -> {
                    return@setOnDragListener true
                }

                DragEvent.ACTION_DRAG_ENDED -> {
                    return@setOnDragListener true
                }

            }
            return@setOnDragListener false
        }

        // Opens the search bar, focuses the input and asks the IME to show the keyboard.
        requireView().findViewById<TextView>(R.id.iv_search).setOnClickListener {
            requireView().findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.VISIBLE

            requireView().findViewById<EditText>(R.id.et_search).requestFocus()

            inputMethodManager.showSoftInput(requireView().findViewById<EditText>(R.id.et_search), InputMethodManager.SHOW_IMPLICIT)
        }

        // Leaving search hides the bar, empties the query, hides the keyboard and reloads the
        // unfiltered contract list.
        requireView().findViewById<TextView>(R.id.btn_search_land_back).setOnClickListener{
            requireView().findViewById<ConstraintLayout>(R.id.layout_search).visibility = View.INVISIBLE
            requireView().findViewById<EditText>(R.id.et_search).setText("")

            if (inputMethodManager.isActive){
                inputMethodManager.hideSoftInputFromWindow(it.applicationWindowToken, 0)
            }

            // With no contract guid set by refresh, loadLands empties the list.
            loadLands(contractGuid)
        }

        // 输入完成后隐藏虚拟键盘并按关键字搜索地块
        requireView().findViewById<EditText>(R.id.et_search).setOnEditorActionListener { v, actionId, event ->
            val key = v.text.toString().trim()
            if (inputMethodManager.isActive){
                inputMethodManager.hideSoftInputFromWindow(v.applicationWindowToken, 0)
            }
            searchLands(contractGuid, key)
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the search starts.
            return@setOnEditorActionListener false
        }
    }

    /**
     * Enters multi-select mode: swaps the top bar for the edit bars, switches the adapter to
     * selectMode 2 and clears every selection. The count text starts blank until the first
     * selection change writes the hint.
     */
    internal fun openMultipleSelection(){
        requireView().findViewById<ConstraintLayout>(R.id.vg_topbar).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.vg_editbar).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.vg_edit_bar_bottom).visibility = View.VISIBLE

        requireView().findViewById<TextView>(R.id.tv_selected_count).text = ""

        getAdapter().selectMode = 2
        for (i in 0 until getAdapter().data.size){
            getAdapter().setSelected(i, false)
        }
    }

    /**
     * Reverses openMultipleSelection, returning to selectMode 1 with all selections cleared; the
     * delete-confirm handler calls it on each of its early exits.
     */
    internal fun closeMultipleSelection(){
        requireView().findViewById<ConstraintLayout>(R.id.vg_topbar).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.vg_editbar).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.vg_edit_bar_bottom).visibility = View.GONE
        getAdapter().selectMode = 1

        for (i in 0 until getAdapter().data.size){
            getAdapter().setSelected(i, false)
        }
    }

    /**
     * Does nothing if the fragment is not added. With no current contract it only ends the
     * pull-to-refresh animation. Otherwise it caches the guid, shows the current list through
     * loadLands, and then syncs with fully passed through (false unless given).
     */
    internal fun refresh(fully: Boolean = false){
        if (!isAdded){
            return
        }

        val contract = ContractManager.contract
        if (contract == null){
            requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
            return
        }

        // Stops here, ending the refresh animation, when the status text view cannot be found in
        // the current view.
        if (requireView().findViewById<TextView>(R.id.tv_status) == null){
            requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
            return
        }

        contractGuid = contract.guid

        // The list is loaded before the sync starts, so existing rows show while the sync runs.
        loadLands(contractGuid!!)

        syncLand(fully, contract)
    }

    /**
     * Shows the loading overlay and runs the contract sync. Progress values are formatted into the
     * overlay message. On success it updates the list and counts, hides the overlay and then calls
     * ContractManager.refreshContract. Errors go to SyncLandErrorHandler along with fully and the
     * contract. The callbacks use view?. because the view may be gone by the time the task
     * reports.
     */
    internal fun syncLand(fully: Boolean, contractInfo: ContractInfo){
        requireView().findViewById<LoadingFrameLayout>(R.id.vg_loading)?.showLoading()
        val syncContractLandsTask = SyncContractLandsTask(contractInfo, fully)
        syncContractLandsTask.progress {
            view?.findViewById<LoadingFrameLayout>(R.id.vg_loading)?.setMessage(Res.getString(R.string.operation_landlist_refresh_progress, it))
        }.success {
            onSyncContractLandsSuccess(contractInfo)
            view?.findViewById<LoadingFrameLayout>(R.id.vg_loading)?.hideLoading()
            ContractManager.refreshContract()
        }.error(SyncLandErrorHandler(this, fully, contractInfo)).start()
    }

    /**
     * Ignored once the fragment is detached. Otherwise it stops the pull animation and reloads the
     * list from the cached contract guid.
     */
    internal fun onSyncContractLandsError(err: Throwable){
        if (!isAdded){
            return
        }
        requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()

        loadLands(contractGuid)
    }

    /**
     * Runs inside safeUI. It ends the pull animation, reloads the list and counts the contract's
     * lands through contractLandDao (0 when the contract guid is null). It shows the count
     * followed by the "lands" string, for example 12 followed by that string. It posts
     * LandSizeChangeEvent with the count and scrolls to the top. It clears tempEditLandGuid so
     * onResume stops re-refreshing, and finally posts LandLoadedEvent(true).
     */
    private fun onSyncContractLandsSuccess(contractInfo: ContractInfo){
        safeUI {
            requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).endRefreshing()
            loadLands(contractGuid)
            val contractUid = contractInfo.guid
            val contractName = contractInfo.name

            val count = contractUid?.let {
                PrivateDB.getDatabase().contractLandDao().countByContractUid(it)
            } ?: 0

            requireView().findViewById<TextView>(R.id.tv_status)?.text = count.toString() + getString(
                R.string.operation_number_land)

            Bus.post(LandSizeChangeEvent(count))
            requireView().findViewById<RecyclerView>(R.id.recycler_view)?.scrollToPosition(0)

            if (tempEditLandGuid != null){
                tempEditLandGuid = null
            }

            Bus.post(LandLoadedEvent(true))
        }
    }

    /**
     * A null guid clears the adapter. Otherwise LoadLandsByContractTask runs, and its success and
     * error callbacks receive this fragment to apply the result.
     */
    private fun loadLands(contractGuid: String?) {
        if (contractGuid == null) {
            getAdapter().setNewData(null)
            return
        }

        Task.singleTask(LoadLandsByContractTask(contractGuid)).success(LoadLandsSuccessCallback(this)).error(LoadLandsErrorCallback(this)).start()
    }

    /**
     * Same null rule as loadLands. The trimmed key is passed on as is, so an empty key still
     * starts a query.
     */
    private fun searchLands(contractGuid: String?, key: String){
        if (contractGuid == null) {
            getAdapter().setNewData(null)
            return
        }
        Task.singleTask(SearchLandsQuery(contractGuid, key)).success(SearchLandsSuccessCallback(this)).error(SearchLandsErrorCallback(this)).start()
    }

    /**
     * Every part of the fragment reaches the list through this accessor, which forces the lazy
     * adapter on first use.
     */
    fun getAdapter(): ContractLandAdapter = adapterDelegate.value

    /**
     * Refreshes only the first row whose guid equals the event's landUid, ignoring case. The
     * return inside the inline forEachIndexed leaves the whole handler after that match. A null
     * item guid matches only a null landUid.
     */
    @Subscribe
    fun onProgressUpdateEvent(event: ProgressUpdateEvent){
        Log.d("DEBUG", "地块进度更新: ${event.landUid}")
        getAdapter().data.forEachIndexed { index, item ->
            if (item?.guid.equals(event.landUid, true)){
                getAdapter().notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * A contract change re-runs refresh, which picks up the new ContractManager.contract and
     * clears nothing beforehand.
     */
    @Subscribe
    fun onContractChangeEvent(event: ContractChangeEvent) {
        refresh()
    }

    /**
     * Request and result codes are not checked, so any result that carries a non-empty
     * "choose_land" extra is handled. The extra is parsed with Gson as a JSON array of guid
     * strings; for example, ["a","b"] becomes a list of two. The lands are added only when a
     * current contract with a non-null guid exists.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val chooseLand = data?.getStringExtra("choose_land")
        if (TextUtils.isEmpty(chooseLand)) {
            return
        }

        val guidList: ArrayList<String>? = JsonUtils.gson.fromJson(chooseLand, object :
            TypeToken<ArrayList<String>>() {}.type)
        val contract = ContractManager.contract
        contract?.let {
            contract.guid?.let {
                addLandToContract(contract.guid!!, guidList)
            }
        }
    }

    /**
     * A null guid list, for example the extra parsing to JSON null, only shows a toast. Otherwise
     * the loading overlay is shown and AddLandToContractTask runs on a mutable copy of the guids.
     * The failure callback receives the contract guid and its own copy of the list.
     */
    internal fun addLandToContract(contractGuid: String, landGuids: List<String>?){

        if (landGuids == null){
            KitUtil.showToast(Res.getString(R.string.operation_0228_154))
            return
        }

        requireView().findViewById<LoadingFrameLayout>(R.id.vg_loading).showLoading()

        Task.singleTask(AddLandToContractTask(contractGuid, landGuids.toMutableList())).success(AddLandToContractSuccess(this)).error(AddLandToContractFailure(this, contractGuid, landGuids.toMutableList())).start()
    }

    /**
     * 删除合同的地块
     * @param landGuids List<String>
     */
    internal fun deleteContractLand(landGuids: List<String>){
        // An empty list returns without a dialog. Otherwise the confirm dialog shows the count in
        // its question, and the removal itself happens in DeleteContractLandCallback. That
        // callback receives the user read here and a mutable copy of the guids.
        if (landGuids.isEmpty()){
            return
        }

        val currentUser = AccountManager.getInstance().user

        // 展示确认框
        val hint = Res.getString(R.string.operation_landlist_remove_quest, landGuids.size)

        val dialog = ConfirmDialogFragment()
        dialog.setIcon(R.drawable.operation_ic_warning)
        dialog.setMessage(hint)
        dialog.setCallback(DeleteContractLandCallback(this, currentUser, landGuids.toMutableList()))
        dialog.show(fragmentManager)
    }

    /**
     * Empties the adapter and clears the overlay's selected land, so the map does not keep a land
     * highlighted that came from this list.
     */
    override fun onDestroy() {
        super.onDestroy()
        getAdapter().setNewData(null)

        val overlayManager = map.overlayManager
        val landOverlayName = IMultiLandOverlay::class.java.simpleName
        val overlay = overlayManager.getOverlay(landOverlayName) as IMultiLandOverlay?
        if (overlay != null) {
            overlay.selectedLand = null
        }
    }

    /**
     * LandDetailFetcher fetches with the current user, and LandDetailSaver receives the land and
     * its adapter position so the result can be applied to that row; failures go to
     * LandDetailErrorHandler.
     */
    internal fun updateLandDetail(land: SimpleLandEntity, position: Int){
        val user = AccountManager.getInstance().user

        Task.singleTask(LandDetailFetcher(user, land)).success(LandDetailSaver(this, land, position)).error(LandDetailErrorHandler(this)).start()
    }

    /**
     * 分享合同作业进度到微信
     *
     * @param contract
     */
    internal fun shareContractProgressToWeiXin(contract: ContractInfo) {
        // The loading dialog goes into childFragmentManager and is handed to both result
        // callbacks, which close it on success and on error.
        val loading = Dialogs.loading(getResources().getString(R.string.operation_open_wechat)).show(childFragmentManager)

        // The share call runs synchronously inside the task body with the user's access token and
        // a JSON array holding the one contract guid, for example ["c1"]. A missing body or data,
        // or no WeChat app, throws, so the error handler receives the exception.
        Task.singleTask {
            val user = AccountManager.getInstance().user
            val response = Cloud.AGRI.share(user.accessToken, "4", GsonFactory.getGson().toJson(arrayOf(contract.guid))).execute()
            val body = response.body()
            if (body == null) {
                throw RuntimeException("no body")
            }

            val data = body.data
            if (data == null) {
                throw RuntimeException("no data")
            }


            if (!WXHelper.isWXAppInstalled()) {
                throw RuntimeException(Res.getString(R.string.operation_wx_no_install))
            }

            // use closes the raw resource stream after its bytes are read. The share title falls
            // back to the "unknown" string when the contract name is null, and the guid passed is
            // the fragment's cached contractGuid, not contract.guid.
            resources.openRawResource(R.raw.base_bg_wx_share_contract).use { ins ->
                val info = ins.readBytes()
                WXHelper.shareMiniProgram(data, Res.getString(R.string.operation_0228_157, contract.name ?: Res.getString(R.string.unknown)), contractGuid, info)
            }
        }.success(DismissLoadingOnShare(loading)).error(ShareProgressErrorHandler(loading)).start()
    }
}
