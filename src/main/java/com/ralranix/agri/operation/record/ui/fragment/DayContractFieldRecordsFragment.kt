/*
 * Shows the work records of one contract field for one day, as a list beside a satellite map. A
 * refresh fetches the record list for the timestamp and field guid from the arguments and fills
 * the adapter. It then loads each record's versioned details in the background, converts them to
 * TaskRecord and stores them by guid in a map that is also handed to the overlay. Tapping a row
 * toggles its selection and tells the overlay to show or hide that record. The nav action opens a
 * detail fragment. initData uses the overlay that initView creates, so initView must run first.
 */
package com.ralranix.agri.operation.record.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.xa.kit.widget.xrtk.cors.exception.AuthorizeFailException
import com.xa.xdk.common.postUI
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.stysle.DividerItemDecoration
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.ProgressTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.GsonFactory
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.osmdroid.OsmMapImpl
import com.ralranix.agri.map.osmdroid.tilesource.SatelliteTileSource
import com.ralranix.agri.map.osmdroid.widget.MapHelper
import com.ralranix.agri.operation.record.R
import com.ralranix.agri.operation.record.api.RecordApiManager
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldBean
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordBean
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV1
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV2
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV3
import com.ralranix.agri.operation.record.api.model.DayWorkContractFieldRecordDetailsBeanV4
import com.ralranix.agri.operation.record.config.UserProfile
import com.ralranix.agri.operation.record.ext.getData
import com.ralranix.agri.operation.record.ext.requireBody
import com.ralranix.agri.operation.record.model.TaskRecord
import com.ralranix.agri.operation.record.ui.map.overlay.DayContractFieldRecordOverlay
import com.ralranix.agri.operation.record.util.RefreshLayoutConfig
import com.ralranix.agri.operation.record.util.TaskRecordConverter
import com.ralranix.cloud.agri.exception.AuthApiException

/**
 * The caller must assign field before the view is built, because the toolbar title and onResume
 * read its name and bound.
 */
class DayContractFieldRecordsFragment : BaseRecordFragment() {

    /**
     * Created in initView once the map exists; it draws the land and the records selected in the
     * list.
     */
    private lateinit var contractFieldRecordOverlay: DayContractFieldRecordOverlay
    private lateinit var mapHelper: MapHelper
    /**
     * Built in initView from the container's context and added to the map container.
     */
    internal lateinit var map: IMap
    lateinit var field: DayWorkContractFieldBean.Land

    /**
     * Stays -1 when the argument is absent, and that value is sent as-is in the list request.
     */
    private var timeStamp = -1L

    internal var adapter = RecordAdapter()

    /**
     * The setter only stores the value; each successful refresh replaces the whole list.
     */
    internal var fieldRecordData: List<DayWorkContractFieldRecordBean> = listOf()
        set(value) {
            field = value
        }

    /**
     * Record details keyed by record guid; writes happen only inside postUI blocks, and a later
     * load for the same guid overwrites the earlier entry.
     */
    private val taskRecords = hashMapOf<String, TaskRecord>()

    /**
     * Empty when the FIELD_UUID_TAG argument is missing, and still sent to the list request.
     */
    private var fieldGuid: String = ""

    override fun getLayoutId(): Int {
        return R.layout.operation_record_fragment_day_contact_field_records
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        timeStamp = arguments?.getLong(TIME_TAG) ?: -1L
        fieldGuid = arguments?.getString(FIELD_UUID_TAG) ?: ""
        // Gives the overlay the same map instance that the detail loaders fill.
        contractFieldRecordOverlay.setTaskRecord(taskRecords)
    }

    /**
     * Loads the details of a single record behind a loading dialog. A tap that triggers this only
     * stores the TaskRecord; it does not select the row or redraw the map, so the row is selected
     * only on a later tap once the entry exists.
     */
    private fun getRecordLog(guid: String) {
        val dialog = LoadingDialog()
        dialog.setMessage(R.string.operation_record_loading_data)
        dialog.show(parentFragmentManager)
        Task.singleTask {
            val response = RecordApiManager.getRecordAPI().getOperationRecord(
                UserProfile.getAccessToken(),
                guid
            ).execute()
            // The response data is a JSON object whose "version" field picks the bean class to
            // parse into.
            val data = response.requireBody().getData()
            // Every version is converted to the common TaskRecord, so the rest of the fragment
            // deals only with TaskRecord.
            when (data.get("version").asInt) {
                1 -> {
                    val body = GsonFactory.getGson().fromJson(
                        data,
                        DayWorkContractFieldRecordDetailsBeanV1::class.java
                    )
                    val taskRecord = TaskRecordConverter.convert(body)
                    this@DayContractFieldRecordsFragment.postUI {
                        taskRecords[taskRecord.guid] = taskRecord
                    }
                }
                2 -> {
                    val body = GsonFactory.getGson().fromJson(
                        data,
                        DayWorkContractFieldRecordDetailsBeanV2::class.java
                    )
                    val taskRecord = TaskRecordConverter.convert(body)
                    this@DayContractFieldRecordsFragment.postUI {
                        taskRecords[taskRecord.guid] = taskRecord
                    }
                }
                3 -> {
                    val body = GsonFactory.getGson().fromJson(
                        data,
                        DayWorkContractFieldRecordDetailsBeanV3::class.java
                    )
                    val taskRecord = TaskRecordConverter.convert(body)
                    this@DayContractFieldRecordsFragment.postUI {
                        taskRecords[taskRecord.guid] = taskRecord
                    }
                }
                4 -> {
                    val body = GsonFactory.getGson().fromJson(
                        data,
                        DayWorkContractFieldRecordDetailsBeanV4::class.java
                    )
                    val taskRecord = TaskRecordConverter.convert(body)
                    this@DayContractFieldRecordsFragment.postUI {
                        taskRecords[taskRecord.guid] = taskRecord
                    }
                }
                else -> {
                    // Versions other than 1 to 4 throw here and store nothing, whereas
                    // loadTaskRecordDetails skips them without any error.
                    throw RuntimeException("Unknown Version")
                }
            }
        }.success {
            postUI {
                if (dialog.isAdded)dialog.dismiss()
            }
        }.error {
            postUI {
                if (dialog.isAdded)dialog.dismiss()
                // An auth failure sends the user to log in again; any other failure is shown as a
                // toast built from the exception.
                if (it is AuthApiException){
                    reLogin()
                }else{
                    val message = ExceptionMessage.getMessage(it)
                    kit.showToast(message)
                }
            }
        }.start()
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        adapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // A null item, for example at a stale position, ends the click with no effect.
                val itemData = adapter.getItem(position) ?: return
                val taskRecord = taskRecords[itemData.guid]
                // Details that have not loaded yet are fetched instead of toggling the selection.
                if (taskRecord == null) {
                    getRecordLog(itemData.guid)
                } else {
                    val selector = adapter.selector
                    // Flips the selection. fillData reads this state to show or hide nav_tv, which
                    // is why the whole list is notified below.
                    selector.setSelected(position, !selector.isSelected(position))
                    val route = taskRecord.route
                    // The device marker moves to the first waypoint of the first route, and only
                    // when both the route and its waypoint list are non-empty.
                    if (route.isNotEmpty()) {
                        val waypoints = route[0].waypoints
                        if (waypoints.isNotEmpty()) {
                            val waypoint = waypoints[0]
                            contractFieldRecordOverlay.updateDevicePosition(
                                com.dorravia.support.geo.LatLng(
                                    waypoint.lat,
                                    waypoint.lng
                                )
                            )
                        }
                    }
                    // Passes the new selection state after the toggle, so a second tap on the same
                    // row hides the record again.
                    contractFieldRecordOverlay.setSelectTaskRecord(
                        itemData.guid,
                        selector.isSelected(position)
                    )
                    adapter.notifyDataSetChanged()
                    map.invalidate()
                }
            }

            // nav_tv is visible only on selected rows, and nothing happens unless the record's
            // details are already in taskRecords.
            override fun onItemChildClick(view: View, position: Int) {
                when (view.id) {
                    R.id.nav_tv -> {
                        val itemData = adapter.getItem(position) ?: return
                        val taskRecord = taskRecords[itemData.guid] ?: return
                        val fragment = DayContractFieldRecordFragment()
                        fragment.field = this@DayContractFieldRecordsFragment.field
                        fragment.taskRecord = taskRecord
                        fragment.deviceModel = itemData.eqModel
                        this@DayContractFieldRecordsFragment.run {
                            // The title joins the field name and the record's start time, for
                            // example "North(08:30)" for a field named North and a start time of
                            // 08:30.
                            val title = "${field.name}(${itemData.startTime})"
                            fragment.title = title
                            // The detail fragment is stacked into fl_second_content.
                            fragmentKit.addFragmentToStack(R.id.fl_second_content, fragment)
                        }
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }
        })

        // The same RecyclerView is looked up again for each setting below.
        requireView().findViewById<RecyclerView>(R.id.data_recycler).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.data_recycler).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.data_recycler)
            .addItemDecoration(
                DividerItemDecoration(
                    context,
                    1,
                    uiHelper.getColor(R.color.base_color_divider),
                    false
                )
            )
        // A pull-to-refresh, or beginRefreshing in onResume, both end in
        // refreshContractFieldRecord.
        val config = RefreshLayoutConfig()
            .onBeginRefreshing {
                refreshContractFieldRecord()
            }
        config.config(requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout))

        requireView().findViewById<ImageButton>(R.id.toolbar_back).setOnClickListener {
            this.parentFragmentManager.popBackStack()
        }
        // The toolbar reads as the localized title followed by the field name in parentheses.
        requireView().findViewById<TextView>(R.id.toolbar_title).text = "${
            getString(R.string.operation_record_title_contract_field_record)
        }(${field.name})"

        map = OsmMapImpl(container.context)
        mapHelper = MapHelper(map)
        requireView().findViewById<FrameLayout>(R.id.fl_map_container).addView(
            map.view
        )
        mapHelper.setLayer(1)
        // The overlay has to be created after the map it draws on.
        contractFieldRecordOverlay = DayContractFieldRecordOverlay(map)
    }

    /**
     * Frames only the first route's waypoints with 20 dp of padding; an empty route list returns
     * early, and other routes are ignored.
     */
    private fun zoomToTaskRecord(taskRecord: TaskRecord) {
        val route = taskRecord.route
        if (route.isEmpty()) return
        val waypoints = route[0].waypoints
        val target = arrayListOf<com.dorravia.support.geo.LatLng>()
        waypoints.forEach { waypoint ->
            target.add(
                com.dorravia.support.geo.LatLng(
                    waypoint.lat,
                    waypoint.lng
                )
            )
        }
        this@DayContractFieldRecordsFragment.map.camera.zoomToBounds(
            target,
            this@DayContractFieldRecordsFragment.uiHelper.dp2px(20f)
        )
    }

    override fun onResume() {
        super.onResume()
        // Starting the refresh through the layout runs its onBeginRefreshing callback, so data
        // marked dirty is reloaded the same way as a manual pull.
        if (this@DayContractFieldRecordsFragment.isDataDirty()) {
            requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout).beginRefreshing()
        }
        // The overlay is added on every resume and removed on every pause, so it is on the map
        // only while the fragment is resumed.
        this@DayContractFieldRecordsFragment.map.overlayManager.add(contractFieldRecordOverlay)

        contractFieldRecordOverlay.setLand(this@DayContractFieldRecordsFragment.field)
        // Collects every vertex of the field boundary so the camera can frame the whole field.
        val target = arrayListOf<com.dorravia.support.geo.LatLng>()
        field.bound.forEach { bound ->
            target.add(
                com.dorravia.support.geo.LatLng(
                    bound.lat,
                    bound.lng
                )
            )
        }
        // The zoom to the field, with 10 dp of padding, runs 100 ms after resume rather than at
        // once.
        kit.runDelay({
            map.camera.zoomToBounds(
                target,
                uiHelper.dp2px(10f)
            )
        }, 100L)

        // The satellite tile source is set again on every resume.
        map.tileSource = SatelliteTileSource()
        mapHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        map.overlayManager.remove(contractFieldRecordOverlay)
        mapHelper.onPause()
    }

    /**
     * Binds one row per record. Row selection comes from the adapter's selector, which the click
     * listener toggles.
     */
    inner class RecordAdapter :
        XAdapter<DayWorkContractFieldRecordBean, RVHolder>(R.layout.operation_record_item_work_record) {
        override fun fillData(
            rvHolder: RVHolder,
            position: Int,
            model: DayWorkContractFieldRecordBean?
        ) {
            super.fillData(rvHolder, position, model)
            try {
                // Records without an equipment model show the localized unknown-device text.
                val deviceModelStr = model?.eqModel
                    ?: this@DayContractFieldRecordsFragment.resources.getString(R.string.operation_record_unknown_device_type)
                findTextView(rvHolder, R.id.uav_type_tv).text =
                    deviceModelStr
                findTextView(rvHolder, R.id.create_time_tv).text =
                    model?.startTime
                findTextView(rvHolder, R.id.work_time_tv).text =
                    model?.flightTime
                val navTv = findTextView(rvHolder, R.id.nav_tv)
                // The nav action shows only for selected rows, matching the check in
                // onItemChildClick.
                if (selector.isSelected(position)) {
                    navTv.visibility = View.VISIBLE
                } else {
                    navTv.visibility = View.GONE
                }
                // Registers nav_tv as a clickable child so its taps reach onItemChildClick.
                rvHolder.addClickItemChild(navTv.id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Uses the holder's cached view when it is a TextView, otherwise looks it up and caches it
        private fun findTextView(rvHolder: RVHolder, viewId: Int): TextView {
            var view: View? = rvHolder.reusedViews.get(viewId)
            // The cached entry is replaced when it is missing or not a TextView, so later binds of
            // the same holder skip findViewById.
            if (view == null || view !is TextView) {
                val foundView = rvHolder.itemView.findViewById<View>(viewId)
                rvHolder.reusedViews.put(viewId, foundView)
                view = foundView
            }
            return view as TextView
        }
    }

    /**
     * Fetches the record list for the day and field from the arguments, then starts loading
     * details for every record in it.
     */
    private fun refreshContractFieldRecord() {
        Task.singleTask {
            val response = RecordApiManager.getRecordAPI().getDayWorkContractFieldRecord(
                UserProfile.getAccessToken(),
                timeStamp,
                fieldGuid
            ).execute()
            // The parsed list is the task result handed to the success block.
            response.requireBody().getData()
        }.success { it ->
            this@DayContractFieldRecordsFragment.postUI {
                // On success the refresh spinner stops, the list is stored and the count title is
                // set. For example, 3 records give "3" followed by the localized record word.
                updateDataRefreshTime()
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
                    .endRefreshing()
                fieldRecordData = it
                requireView().findViewById<TextView>(R.id.record_title_tv).apply {
                    text = "${fieldRecordData.size}${resources.getString(R.string.operation_record_num_record)}"
                }
                adapter.setData(fieldRecordData)
                // Starts fetching details for every record in the new list, including records
                // already in taskRecords.
                loadTaskRecordDetails(it)
            }
        }.error {
            this@DayContractFieldRecordsFragment.postUI {
                // Failure also stops the spinner, so the refresh layout does not stay stuck.
                requireView().findViewById<BGARefreshLayout>(R.id.refresh_layout)
                    .endRefreshing()
                if (it is AuthApiException){
                    reLogin()
                }else{
                    val message = ExceptionMessage.getMessage(it)
                    kit.showToast(message)
                }
            }
        }.start()
    }

    /**
     * Fetches details one record at a time, in list order, inside one background task. Each result
     * is stored by guid through postUI, and progress is published after each record. Versions
     * outside 1 to 4 fall through the when without storing anything, but they still publish
     * progress. There is no loading dialog here.
     */
    internal fun loadTaskRecordDetails(records: List<DayWorkContractFieldRecordBean>) {
        Task.progressTask { task: ProgressTask<Boolean, Unit> ->
            records.forEach { item ->
                val response = RecordApiManager.getRecordAPI().getOperationRecord(
                    UserProfile.getAccessToken(),
                    item.guid
                ).execute()
                val data = response.requireBody().getData()
                when (data.get("version").asInt) {
                    1 -> {
                        val body = GsonFactory.getGson().fromJson(
                            data,
                            DayWorkContractFieldRecordDetailsBeanV1::class.java
                        )
                        val taskRecord = TaskRecordConverter.convert(body)
                        this@DayContractFieldRecordsFragment.postUI {
                            taskRecords[taskRecord.guid] = taskRecord
                        }
                    }
                    2 -> {
                        val body = GsonFactory.getGson().fromJson(
                            data,
                            DayWorkContractFieldRecordDetailsBeanV2::class.java
                        )
                        val taskRecord = TaskRecordConverter.convert(body)
                        this@DayContractFieldRecordsFragment.postUI {
                            taskRecords[taskRecord.guid] = taskRecord
                        }
                    }
                    3 -> {
                        val body = GsonFactory.getGson().fromJson(
                            data,
                            DayWorkContractFieldRecordDetailsBeanV3::class.java
                        )
                        val taskRecord = TaskRecordConverter.convert(body)
                        this@DayContractFieldRecordsFragment.postUI {
                            taskRecords[taskRecord.guid] = taskRecord
                        }
                    }
                    4 -> {
                        val body = GsonFactory.getGson().fromJson(
                            data,
                            DayWorkContractFieldRecordDetailsBeanV4::class.java
                        )
                        val taskRecord = TaskRecordConverter.convert(body)
                        this@DayContractFieldRecordsFragment.postUI {
                            taskRecords[taskRecord.guid] = taskRecord
                        }
                    }
                }
                // One publish per record means one map redraw per record; for example, 5 records
                // give 5 redraws, so routes appear as their details arrive.
                task.publishProgress(true)
            }
        }.progress {
            this@DayContractFieldRecordsFragment.postUI {
                this@DayContractFieldRecordsFragment.map.invalidate()
            }
        }.start()
    }

    companion object {
        /**
         * Argument key for the day timestamp read in initData.
         */
        const val TIME_TAG = "DATA_TIME_TAG"
        const val FIELD_UUID_TAG = "FIELD_UUID_TAG"
    }
}
