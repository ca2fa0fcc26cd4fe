/*
 * Loads the AI recognition results for one task, chosen by taskName and recognitionType, and shows
 * them both as a selectable list and as a map overlay. Both views are indexed by the same list
 * position, so every selection handler updates the adapter's selector and the overlay together.
 * The user can then merge the selected results in a child fragment, or save them as survey lands.
 * Saving converts and inserts the data on the disk IO executor, then closes the fragment on the
 * main thread. onStart and onStop swap this fragment's overlay with the task overlay and resize
 * the map and main board.
 */
package com.ralranix.agri.mapping.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.map.core.model.LatLngBounds
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMapDelegate
import com.ralranix.agri.mapping.delegae.IMapHomeDelegate
import com.ralranix.agri.mapping.map.osm.overlay.AiTaskLandOverlay
import com.ralranix.agri.mapping.map.osm.overlay.AiTaskOverlay
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.enums.AltTypeEnum
import com.ralranix.agri.mapping.mapping.enums.BoundEnum
import com.ralranix.agri.mapping.mapping.enums.LandEnum
import com.ralranix.agri.mapping.mapping.enums.LandSourceEnum
import com.ralranix.agri.mapping.mapping.enums.LandStatusEnum
import com.ralranix.agri.mapping.mapping.enums.SurveyStick
import com.ralranix.agri.mapping.model.AiTaskLand
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.server.ServerRegistry
import com.ralranix.agri.mapping.ui.adapter.AiTaskLandAdapter
import com.ralranix.agri.mapping.ui.viewmodel.AiTaskViewModel
import com.ralranix.agri.mapping.utils.LandFactory
import com.dorravia.support.design.dialog.AlertDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.unit.AreaUnits
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState
import com.ralranix.agri.common.exception.message.ExceptionMessage

/**
 * The host activity must implement both IMapDelegate and IMapHomeDelegate, because onCreate casts
 * to each with `as` and throws otherwise. recognitionType and taskName must be set before the
 * fragment is added, because initView and initData read them at once.
 */
class AITaskLandFragment : BaseFragment() {

    /**
     * The host's board container, not part of this fragment's layout; it is read only to measure
     * its height for sizing the map.
     */
    private lateinit var aiTaskLandContentVg: ViewGroup

    private lateinit var aiTaskLandAdapter: AiTaskLandAdapter
    private lateinit var titleTv: TextView
    private lateinit var refreshBtn: Button
    private lateinit var mergeBtn: Button
    private lateinit var saveLandBtn: Button
    private lateinit var allLandBtn: Button
    private lateinit var cancelSelectBtn: Button
    private lateinit var areaSizeTv: TextView


    /**
     * Chooses both which buttons show and how saving works. "tree" saves one SPOT land, "land"
     * saves one STANDER land per result, and "teaGarden" saves one CUSTOM land. Any other value
     * makes the save button do nothing.
     */
    var recognitionType: String? = null
    var taskName: String? = null

    private lateinit var mapDelegate: IMapDelegate
    private lateinit var mapHomeDelegate: IMapHomeDelegate
    private lateinit var map: IMap
    private lateinit var aiTaskViewModel: AiTaskViewModel
    /**
     * Its land indices are the adapter's positions, because getAiTaskLand passes the same list to
     * both the adapter and this overlay.
     */
    private lateinit var aiTaskLandOverlay: AiTaskLandOverlay


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The explicit cast throws ClassCastException if the activity lacks the interface, rather
        // than failing later.
        mapDelegate = activity as IMapDelegate
        mapHomeDelegate = activity as IMapHomeDelegate
        map = mapDelegate.getMap()
    }

    override fun getLayoutId(): Int {
        return R.layout.mapping_dialog_ai_task_land
    }

    override fun initView(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {
        titleTv = container.findViewById(R.id.mapping_tv_ai_task_land_title)
        aiTaskLandContentVg = mapHomeDelegate.getBoardContainer()
        saveLandBtn = container.findViewById(R.id.mapping_btn_ai_task_land_save_land)
        allLandBtn = container.findViewById(R.id.mapping_btn_ai_task_land_all)
        cancelSelectBtn = container.findViewById(R.id.mapping_btn_ai_task_land_cancel_select)
        mergeBtn = container.findViewById(R.id.mapping_btn_ai_task_land_merge)
        refreshBtn = container.findViewById(R.id.mapping_btn_ai_task_land_refresh)
        areaSizeTv = container.findViewById(R.id.mapping_tv_ai_task_land_select_area_size)

        mapHomeDelegate.setTitle(getString(R.string.mapping_fragment_title_ai_task_land))

        aiTaskLandOverlay = AiTaskLandOverlay(map)

        aiTaskLandAdapter = AiTaskLandAdapter()
        // The mode value is handed to the adapter's selector as is; the handlers below assume more
        // than one position can be selected at once.
        aiTaskLandAdapter.selector.setSelectMode(2)

        // Merging stays available only for "land". For an unknown non-empty type, the no-result
        // dialog is shown here. When either value is missing, initData shows that dialog instead,
        // so this branch's guard keeps that case to one dialog.
        when (recognitionType) {
            "tree", "teaGarden" -> {
                mergeBtn.visibility = View.GONE
            }
            "land" -> {
            }
            else -> {
                if (!taskName.isNullOrEmpty() && !recognitionType.isNullOrEmpty()) {
                    noResultWarming()
                }
                mergeBtn.visibility = View.GONE
            }
        }

        val refreshViewHolder =
            BGANormalRefreshViewHolder(context, false).apply {
                setRefreshingText(getString(R.string.mapping_common_refreshing))
                setReleaseRefreshText(getString(R.string.mapping_common_release_refresh))
                setPullDownRefreshText(getString(R.string.mapping_common_pull_down_refresh))
            }
        //修改地图的高度
        aiTaskLandContentVg.postDelayed({
            val rootViewHeight = mapHomeDelegate.rootViewHeight
            val aiTaskLandContentVgHeight = aiTaskLandContentVg.height
            mapDelegate.setMapHeight(rootViewHeight - aiTaskLandContentVgHeight)
        }, 100)
    }

    override fun initListener(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {
        // Re-runs the query with the current taskName and recognitionType. This also clears both
        // selections once the new data arrives.
        refreshBtn.setOnClickListener {
            getAiTaskLand()
        }
        mergeBtn.setOnClickListener {
            val selector = aiTaskLandAdapter.selector
            // With nothing selected, a toast is shown and the merge screen is never opened.
            if (selector.getSelectedCount() <= 0) {
                kit.showToast(getString(R.string.mapping_ai_task_land_merge_error_none_land))
                return@setOnClickListener
            }

            val positions = selector.getSelectedPositions()
            val selectedAiLands = ArrayList<AiTaskLand>()
            // Positions whose item is null are skipped, so the list can be shorter than the
            // selected count.
            positions.forEach {
                aiTaskLandAdapter.getItem(it)?.apply {
                    selectedAiLands.add(this)
                }
            }
            //进入合并地块页面
            enterMergeLandMode(selectedAiLands)
        }

        // Clears every position in both the selector and the overlay, so the two stay matched. A
        // single notify then rebuilds the list, the title and area are recomputed, and the map is
        // redrawn.
        cancelSelectBtn.setOnClickListener {
            val selector = aiTaskLandAdapter.selector
            val dataSize = aiTaskLandAdapter.data.size
            for (i in 0 until dataSize) {
                selector.setSelected(i, false)
                aiTaskLandOverlay.removeSelectedLand(i)
            }
            aiTaskLandAdapter.notifyDataSetChanged()
            updateSelectLandInfo()
            map.invalidate()
        }
        // Mirror of the cancel handler: every position is marked in both the selector and the
        // overlay before one redraw.
        allLandBtn.setOnClickListener {
            val selector = aiTaskLandAdapter.selector
            val dataSize = aiTaskLandAdapter.data.size
            for (i in 0 until dataSize) {
                selector.setSelected(i, true)
                aiTaskLandOverlay.addSelectedLand(i)
            }
            aiTaskLandAdapter.notifyDataSetChanged()
            updateSelectLandInfo()
            map.invalidate()
        }

        aiTaskLandOverlay.onLandClickListener = object : AiTaskLandOverlay.OnLandClickListener {
            // The selector and the overlay are each flipped from their own state. They stay
            // matched only if they already agreed for this position, as every handler here keeps
            // them.
            override fun onLandClick(position: Int) {
                val selector = aiTaskLandAdapter.selector
                val isSelected = selector.isSelected(position)
                selector.setSelected(position, !isSelected)
                if (aiTaskLandOverlay.isSelectedLand(position)) {
                    aiTaskLandOverlay.removeSelectedLand(position)
                } else {
                    aiTaskLandOverlay.addSelectedLand(position)
                }

                aiTaskLandAdapter.notifyDataSetChanged()
                updateSelectLandInfo()
                map.invalidate()
            }
        }
        saveLandBtn.setOnClickListener {
            // Every branch first collects the selected items and shows a loading dialog. The
            // conversion and insert then run on the disk IO thread, because they write to the data
            // repository. All dialog and toast work is posted back to the main thread.
            when (recognitionType) {
                "tree" -> {
                    val selector = aiTaskLandAdapter.selector
                    if (selector.getSelectedCount() <= 0) {
                        kit.showToast(getString(R.string.mapping_ai_task_land_save_error_none_land))
                        return@setOnClickListener
                    }

                    val positions = selector.getSelectedPositions()
                    val selectedAiLands = ArrayList<AiTaskLand>()
                    positions.forEach {
                        aiTaskLandAdapter.getItem(it)?.apply {
                            selectedAiLands.add(this)
                        }
                    }

                    // The dialog is kept so that the main-thread callbacks can dismiss it later.
                    val loadingDialog =
                        Dialogs.loading(R.string.mapping_ai_task_land_saving_land)
                            .show(fragmentManager)

                    val appExecutors = ServerRegistry.getInstance().appExecutors
                    appExecutors.diskIO().execute {
                        try {
                            // Tree results become a single SPOT land, with one record per selected
                            // result.
                            createSpotLand(selectedAiLands)
                            appExecutors.mainThread().execute {
                                // The check skips dismissing when the dialog is no longer
                                // attached, for example after the fragment manager has dropped it.
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                kit.showToast(getString(R.string.mapping_ai_task_land_save_success))
                                //直接退出页面
                                fragmentKit.removeFragment(this)
                            }
                        } catch (ex: Exception) {
                            appExecutors.mainThread().execute {
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                kit.showToast(getString(R.string.mapping_ai_task_land_save_fail))
                                //退出页面
                                fragmentKit.removeFragment(this)
                            }
                        }


                    }


                }
                "land" -> {
                    val selector = aiTaskLandAdapter.selector
                    if (selector.getSelectedCount() <= 0) {
                        kit.showToast(getString(R.string.mapping_ai_task_land_save_error_none_land))
                        return@setOnClickListener
                    }

                    val positions = selector.getSelectedPositions()
                    val selectedAiLands = ArrayList<AiTaskLand>()
                    positions.forEach {
                        aiTaskLandAdapter.getItem(it)?.apply {
                            selectedAiLands.add(this)
                        }
                    }

                    val loadingDialog =
                        Dialogs.loading(R.string.mapping_ai_task_land_saving_land)
                            .show(fragmentManager)
                    val appExecutors = ServerRegistry.getInstance().appExecutors
                    appExecutors.diskIO().execute {
                        try {
                            // Land results become one STANDER land per selected result. Results
                            // with fewer than three points are dropped inside createStanderLand.
                            createStanderLand(selectedAiLands)
                            appExecutors.mainThread().execute {
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                kit.showToast(getString(R.string.mapping_ai_task_land_save_success))
                                //直接退出页面
                                fragmentKit.removeFragment(this)
                            }
                        } catch (ex: Exception) {
                            appExecutors.mainThread().execute {
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                kit.showToast(getString(R.string.mapping_ai_task_land_save_fail))
                                //退出页面
                                fragmentKit.removeFragment(this)
                            }
                        }
                    }
                }
                "teaGarden" -> {
                    val selector = aiTaskLandAdapter.selector
                    if (selector.getSelectedCount() <= 0) {
                        kit.showToast(getString(R.string.mapping_ai_task_land_save_error_none_land))
                        return@setOnClickListener
                    }

                    val positions = selector.getSelectedPositions()
                    val selectedAiLands = ArrayList<AiTaskLand>()
                    positions.forEach {
                        aiTaskLandAdapter.getItem(it)?.apply {
                            selectedAiLands.add(this)
                        }
                    }

                    val loadingDialog =
                        Dialogs.loading(R.string.mapping_ai_task_land_saving_land)
                            .show(fragmentManager)

                    val appExecutors = ServerRegistry.getInstance().appExecutors
                    appExecutors.diskIO().execute {
                        try {
                            // Tea-garden results become a single CUSTOM land built from center
                            // lines.
                            createCustomLand(selectedAiLands)
                            appExecutors.mainThread().execute {
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                kit.showToast(getString(R.string.mapping_ai_task_land_save_success))
                                //直接退出页面
                                fragmentKit.removeFragment(this)
                            }
                        } catch (ex: Exception) {
                            appExecutors.mainThread().execute {
                                if (loadingDialog.isAdded) {
                                    loadingDialog.dismiss()
                                }
                                kit.showToast(getString(R.string.mapping_ai_task_land_save_fail))
                                //退出页面
                                fragmentKit.removeFragment(this)
                            }
                        }

                    }

                }
            }
        }

        aiTaskLandAdapter.apply {
            setOnItemTouchEventListener(object : OnItemTouchEventListener {
                override fun onItemClick(view: View, position: Int) {
                    // A null item makes the click do nothing, so selection and overlay stay
                    // unchanged.
                    val aiTaskLand = getItem(position)
                    if (aiTaskLand != null) {
                        val selector = selector
                        val isSelect = selector.isSelected(position)
                        // The selector is flipped first. The overlay is then set from the
                        // selector's new value, which keeps the two in step even if they had
                        // drifted apart.
                        selector.setSelected(position, !isSelect)
                        notifyDataSetChanged()
                        if (selector.isSelected(position)) {
                            //添加
                            aiTaskLandOverlay.addSelectedLand(position)
                        } else {
                            aiTaskLandOverlay.removeSelectedLand(position)
                        }
                        val taskBound = aiTaskLand.taskBound
                        // Zooms to the clicked item's taskBound with 50 dp of padding on each
                        // side.
                        map.camera.zoomToBounds(taskBound, getUiHelper().dp2px(50f))
                        updateSelectLandInfo()
                    }
                }

                override fun onItemChildClick(view: View, position: Int) {
                    if (view.id == R.id.mapping_btn_ai_task_land_more) {
                        kit.showToast("更多菜单")
                    }
                }

                override fun onItemLongClick(view: View, position: Int): Boolean {
                    return false
                }
            })
        }
    }

    /**
     * Sums getAreaSize over the selected positions, with null items counting as 0.0. The title
     * shows the selected count, and the total is formatted from the standard unit into the default
     * area unit. Example: two selected items of 100.0 and 250.5 give the title "2" and a formatted
     * total of 350.5.
     */
    private fun updateSelectLandInfo() {
        var areaSize = 0.0
        val selector = aiTaskLandAdapter.selector
        val positions = selector.getSelectedPositions()

        positions.forEach {
            val aiTaskLand = aiTaskLandAdapter.getItem(it)
            areaSize += aiTaskLand?.getAreaSize() ?: 0.0
        }

        titleTv.text = selector.getSelectedPositions().size.toString()
        areaSizeTv.text = AreaUnits.getDefault().formatFromStandard(areaSize)
    }


    /**
     * The merge fragment is pushed onto the back stack inside this page's content container, so
     * returning pops back here with the list intact.
     */
    private fun enterMergeLandMode(selectedAiLands: ArrayList<AiTaskLand>) {
        val mergeFragment = LandMergeFragment()
        mergeFragment.setLands(selectedAiLands)
        fragmentKit.addFragmentToStack(R.id.mapping_vg_ai_task_land_content, mergeFragment,
            R.anim.base_anim_push_bottom_in, R.anim.base_anim_push_buttom_out)
    }

    /**
     * 创建成功要显示Toast
     * 创建之后要退出去
     */
    fun createCustomLand(aiTaskLands: ArrayList<AiTaskLand>) {
        val irLogin = AccountManager.getInstance().user
        if (aiTaskLands.isEmpty()) return

        val firstAiLand = aiTaskLands[0]
        val land = SurveyLand.newInstance("${firstAiLand.taskName}_${firstAiLand.id}",
            irLogin.guid, LandEnum.CUSTOM, LandSourceEnum.AI)

        aiTaskLands.forEach { aiLand ->
            val records: MutableList<RecordPoint> = mutableListOf()
            aiLand.centerPoints.forEach { aiPoint ->
                val point = RecordPoint().apply {
                    base = null
                    createAt = System.currentTimeMillis()
                    createBy = irLogin.guid
                    source = LandSourceEnum.AI.type
                    latitude = aiPoint.latitude
                    longitude = aiPoint.longitude
                    altitude = aiPoint.altitude
                    alt_type = AltTypeEnum.REALITY.type
                    alt_valid = aiPoint.altitude > 0.001
                    alt_offset = SurveyStick.NoneStick.height
                }
                records.add(point)
            }
            val record = SurveyLand.Record().apply {
                // Record ids are 1-based in list order: the third item gets id 3.
                id = (aiTaskLands.indexOf(aiLand) + 1).toLong()
                points.addAll(records)
                // The area is 1.5 times the segment length; for example, a segmentLength of 40.0
                // gives an areaSize of 60.0 and a length of 40.0.
                extends.areaSize = 1.5 * aiLand.segmentLength
                extends.length = aiLand.segmentLength
            }

            land.records.add(record)
        }

        //设置边界
        val bound = SurveyLand.Bound().apply {
            val bounds: MutableList<RecordPoint> = mutableListOf()
            // The boundary points are stored at altitude 0.0 but marked valid, and the area is
            // computed from these points rather than taken from the item.
            firstAiLand.taskBound.forEach { aiPoint ->
                val point = RecordPoint().apply {
                    base = null
                    createAt = System.currentTimeMillis()
                    createBy = irLogin.guid
                    source = LandSourceEnum.AI.type
                    altitude = 0.0
                    latitude = aiPoint.latitude
                    longitude = aiPoint.longitude
                    alt_type = AltTypeEnum.REALITY.type
                    alt_valid = true
                    alt_offset = SurveyStick.NoneStick.height
                }
                bounds.add(point)
            }
            extends.areaSize = MapUtils.getBoundaryAreaSize(bounds)
            id = 0
            name = ""
            type = BoundEnum.RECORD.type
            points.addAll(bounds)
        }
        land.bounds.add(bound)

        //设置禁飞区
        val obstacle = firstAiLand.obstacle
        // Obstacles get 0-based ids from their position in the first item's obstacle list.
        if (obstacle.isNotEmpty()) {
            obstacle.forEach { aiObstacle ->
                val landObstacle = SurveyLand.Obstacle().apply {
                    extends.areaSize = aiObstacle.getAreaSize()
                    id = obstacle.indexOf(aiObstacle).toLong()
                    name = ""
                    type = 0

                    val points: MutableList<RecordPoint> = mutableListOf()
                    aiObstacle.points.forEach { aiPoint ->
                        val point = RecordPoint().apply {
                            base = null
                            createAt = System.currentTimeMillis()
                            createBy = irLogin.guid
                            source = LandSourceEnum.AI.type
                            altitude = 0.0
                            latitude = aiPoint.latitude
                            longitude = aiPoint.longitude
                            alt_type = AltTypeEnum.REALITY.type
                            alt_valid = true
                            alt_offset = SurveyStick.NoneStick.height
                        }
                        points.add(point)
                    }
                    this.points.addAll(points)
                }
                land.obstacles.add(landObstacle)
            }
        }

        // Conversion to the V5 form and the insert both happen on the caller's thread, which is
        // the disk IO executor. Any exception propagates to the caller's catch.
        val landV5Data = LandFactory.createLandV5Data(land)
        landV5Data.status = LandStatusEnum.INIT.type

        ServerRegistry.getInstance().dataRepo.insertLandV5(landV5Data)
    }

    /**
     * 创建成功要显示Toast
     * 创建之后要退出去
     */
    fun createSpotLand(aiTaskLands: ArrayList<AiTaskLand>) {
        val irLogin = AccountManager.getInstance().user
        if (aiTaskLands.isEmpty()) {
            return
        }

        val firstAiLand = aiTaskLands[0]
        val mSurveyLand = SurveyLand.newInstance("${firstAiLand.taskName}_${firstAiLand.id}",
            irLogin.guid, LandEnum.SPOT, LandSourceEnum.AI)

        aiTaskLands.forEach { aiLand ->

            val averageAlt = aiLand.elevation

            val records: MutableList<RecordPoint> = mutableListOf()
            aiLand.points.forEach { aiPoint ->
                val point = RecordPoint().apply {
                    base = null
                    createAt = System.currentTimeMillis()
                    createBy = irLogin.guid
                    source = LandSourceEnum.AI.type
                    latitude = aiPoint.latitude
                    longitude = aiPoint.longitude
                    altitude = averageAlt
                    alt_type = AltTypeEnum.REALITY.type
                    alt_valid = averageAlt > 0.001
                    alt_offset = SurveyStick.NoneStick.height
                }
                records.add(point)
            }
            val record = SurveyLand.Record().apply {
                id = (aiTaskLands.indexOf(aiLand) + 1).toLong()
                points.addAll(records)
                // The area is computed from the outline points, unlike createCustomLand, which
                // derives it from segment length.
                extends.areaSize = MapUtils.getBoundaryAreaSize(records)

                // The center is the middle of the points' bounding box. For example, latitudes
                // spanning 30.0 to 30.2 give a center latitude of 30.1.
                val latLngBounds = LatLngBounds.fromPoints(records)
                this.extends.center.lat = latLngBounds.center.latitude
                this.extends.center.lng = latLngBounds.center.longitude
                this.extends.center.alt = averageAlt

                //根据计算计算出来的片区半径
                val minBoundCircle = MapUtils.getMinBoundCircle(records)
                this.extends.radius = minBoundCircle.radius
            }
            mSurveyLand.records.add(record)

        }

        //设置地块边界
        val bound = SurveyLand.Bound().apply {
            val bounds: MutableList<RecordPoint> = mutableListOf()
            firstAiLand.taskBound.forEach { aiPoint ->
                val point = RecordPoint().apply {
                    base = null
                    createAt = System.currentTimeMillis()
                    createBy = irLogin.guid
                    source = LandSourceEnum.AI.type
                    altitude = 0.0
                    latitude = aiPoint.latitude
                    longitude = aiPoint.longitude
                    alt_type = AltTypeEnum.REALITY.type
                    alt_valid = true
                    alt_offset = SurveyStick.NoneStick.height
                }
                bounds.add(point)
            }

            // The land boundary is the first item's taskBound at altitude 0.0, and its area is
            // computed from those points.
            val boundaryAreaSize = MapUtils.getBoundaryAreaSize(bounds)

            extends.areaSize = boundaryAreaSize
            id = 0
            name = ""
            type = BoundEnum.RECORD.type
            points.addAll(bounds)
        }
        mSurveyLand.bounds.add(bound)

        //设置禁飞区
        val obstacle = firstAiLand.obstacle
        // Obstacle ids are 0-based, as in createCustomLand.
        if (obstacle.isNotEmpty()) {
            obstacle.forEach { aiObstacle ->
                val mObstacle = SurveyLand.Obstacle().apply {
                    extends.areaSize = aiObstacle.getAreaSize()
                    id = obstacle.indexOf(aiObstacle).toLong()
                    name = ""
                    type = 0

                    val points: MutableList<RecordPoint> = mutableListOf()
                    aiObstacle.points.forEach { aiPoint ->
                        val point = RecordPoint().apply {
                            base = null
                            createAt = System.currentTimeMillis()
                            createBy = irLogin.guid
                            source = LandSourceEnum.AI.type
                            altitude = 0.0
                            latitude = aiPoint.latitude
                            longitude = aiPoint.longitude
                            alt_type = AltTypeEnum.REALITY.type
                            alt_valid = true
                            alt_offset = SurveyStick.NoneStick.height
                        }
                        points.add(point)
                    }
                    this.points.addAll(points)
                }
                mSurveyLand.obstacles.add(mObstacle)
            }
        }

        val landV5Data = LandFactory.createLandV5Data(mSurveyLand)
        landV5Data.status = LandStatusEnum.INIT.type
        // The insert runs on the caller's thread; a failure propagates to the save handler, which
        // shows the failure toast.
        ServerRegistry.getInstance().dataRepo.insertLandV5(landV5Data)
    }

    /**
     * 创建成功要显示Toast
     * 创建之后要退出去
     */
    fun createStanderLand(aiTaskLands: ArrayList<AiTaskLand>) {
        val irLogin = AccountManager.getInstance().user
        val mSurveyLands = arrayListOf<SurveyLand>()
        aiTaskLands.forEach { aiTaskLand ->
            if (aiTaskLand.points.size < 3) return@forEach

            val mSurveyLand =
                SurveyLand.newInstance("${aiTaskLand.taskName}_${aiTaskLand.id}",
                    irLogin.guid,
                    LandEnum.STANDER,
                    LandSourceEnum.AI)

            val averageAlt = aiTaskLand.elevation

            val records: MutableList<RecordPoint> = mutableListOf()
            aiTaskLand.points.forEach { aiPoint ->
                val point = RecordPoint().apply {
                    base = null
                    createAt = System.currentTimeMillis()
                    createBy = irLogin.guid
                    source = LandSourceEnum.AI.type
                    altitude = averageAlt
                    latitude = aiPoint.latitude
                    longitude = aiPoint.longitude
                    alt_type = AltTypeEnum.REALITY.type
                    alt_valid = averageAlt > 0.001
                    alt_offset = SurveyStick.NoneStick.height
                }
                records.add(point)
            }

            //设置边界
            val bound = SurveyLand.Bound().apply {

                // The land's total boundary area and the bound's own area both take the item's
                // getAreaSize. No area is recomputed from the points.
                mSurveyLand.boundsAreaSize = aiTaskLand.getAreaSize()
                extends.areaSize = aiTaskLand.getAreaSize()
                id = 0
                name = ""
                type = BoundEnum.RECORD.type
                points.addAll(records)

                extends.areaSize = aiTaskLand.getAreaSize()
            }

            mSurveyLand.bounds.add(bound)

            //设置禁飞区
            val obstacle = aiTaskLand.obstacle
            // Obstacle points are stored at altitude 0.0 and marked valid, with 0-based ids taken
            // from the list order.
            if (obstacle.isNotEmpty()) {
                obstacle.forEach { aiObstacle ->
                    val mObstacle = SurveyLand.Obstacle().apply {
                        extends.areaSize = aiObstacle.getAreaSize()
                        id = obstacle.indexOf(aiObstacle).toLong()
                        name = ""

                        type = 0

                        val obstaclePoints: MutableList<RecordPoint> = mutableListOf()
                        aiObstacle.points.forEach { aiPoint ->
                            val point = RecordPoint().apply {
                                base = null
                                createAt = System.currentTimeMillis()
                                createBy = irLogin.guid
                                source = LandSourceEnum.AI.type
                                altitude = 0.0
                                latitude = aiPoint.latitude
                                longitude = aiPoint.longitude
                                alt_type = AltTypeEnum.REALITY.type
                                alt_valid = true
                                alt_offset = SurveyStick.NoneStick.height
                            }
                            obstaclePoints.add(point)
                        }

                        this.points.addAll(obstaclePoints)
                    }
                    mSurveyLand.obstacles.add(mObstacle)
                }
            }

            mSurveyLands.add(mSurveyLand)
        }

        // Each land is converted and inserted separately, with status INIT.
        mSurveyLands.forEach {
            val landV5Data = LandFactory.createLandV5Data(it)
            landV5Data.status = LandStatusEnum.INIT.type
            ServerRegistry.getInstance().dataRepo.insertLandV5(landV5Data)
        }
    }

    override fun initData(
        inflater: LayoutInflater,
        container: View,
        savedInstanceState: Bundle?
    ) {
        // The ViewModel is scoped to this fragment, so it is kept across configuration changes for
        // this fragment only.
        aiTaskViewModel = ViewModelProviders.of(this).get(AiTaskViewModel::class.java)
        // With either value missing, no request is made and the user only sees the no-result
        // dialog.
        if (taskName.isNullOrEmpty() || recognitionType.isNullOrEmpty()) {
            noResultWarming()
        } else {
            getAiTaskLand()
        }
    }

    /**
     * Closes this fragment when the user confirms the dialog. this@AITaskLandFragment is needed
     * because a plain `this` inside the object is the callback itself.
     */
    fun noResultWarming() {
        val alertDialogFragment = AlertDialogFragment().apply {
            setIcon(R.drawable.xdk_ic_warning)
            setMessage(getString(R.string.mapping_ai_task_land_none_result))
        }
        alertDialogFragment.show(fragmentManager)
        alertDialogFragment.callback = object : DialogActionCallback {
            override fun onYes(dialogFragment: XDialogFragment) {
                fragmentKit.removeFragment(this@AITaskLandFragment)
            }
        }
    }

    /**
     * Shows a loading dialog, then observes the ViewModel's result for this task under the
     * fragment's lifecycle. Missing values are sent as empty strings. Each call adds a new
     * observer on whatever the ViewModel returns.
     */
    private fun getAiTaskLand() {
        //加载进度条
        val loadingDialog = Dialogs.loading(R.string.mapping_ai_task_land_loading_lands)
            .show(fragmentManager)
        aiTaskViewModel.getAiTaskLand(
            taskName ?: "",
            recognitionType ?: "")
            .observe(this, Observer<RequestResult<List<AiTaskLand>>> { origin ->
                when (origin?.state) {
                    RequestState.SUCCESS -> {
                        //关闭进度条
                        if (loadingDialog.isAdded) {
                            loadingDialog.dismiss()
                        }
                        val lands = origin.data
                        if (lands != null) {
                            // Old selections are cleared in both places before new data is set, so
                            // stale positions do not mark items in the new list.
                            aiTaskLandAdapter.selector.clearSelections()
                            aiTaskLandOverlay.clearSelectedLand()

                            aiTaskLandAdapter.setData(lands)
                            // The camera fits the first result's taskBound, which the overlay also
                            // draws as the task boundary. An empty list shows the no-result dialog
                            // instead.
                            if (lands.size > 0) {
                                val taskBound = lands[0].taskBound
                                map.camera.zoomToBounds(taskBound, getUiHelper().dp2px(50f))
                                aiTaskLandOverlay.setTaskBound(taskBound)
                                map.invalidate()
                            } else {
                                noResultWarming()
                            }
                            // The overlay receives the same list as the adapter, which keeps
                            // overlay indices equal to adapter positions.
                            aiTaskLandOverlay.setData(lands)
                        }
                    }
                    RequestState.FAIL -> {
                        safeUI {
                            //关闭进度条
                            if (loadingDialog.isAdded) {
                                loadingDialog.dismiss()
                            }
                            val exceptionMessage =
                                ExceptionMessage.getMessage(origin.throwable!!)
                            kit.showToast(exceptionMessage)
                        }
                    }
                    else -> {
                    }
                }
            })
    }

    /**
     * While this page is visible, the task overlay is hidden and this page's overlay is registered
     * under its class's simple name. After 200 ms, the map height is set to -1 and the main board
     * is hidden.
     */
    override fun onStart() {
        super.onStart()
        LogUtil.d("DEBUG", "onStart2")
        val overlayManager = map.overlayManager
        val taskOverlayName = AiTaskOverlay::class.java.simpleName

        val aiTaskOverlay = overlayManager.getOverlay(taskOverlayName) as AiTaskOverlay?
        aiTaskOverlay?.apply {
            setVisible(false)
        }

        overlayManager.add(aiTaskLandOverlay,
            AiTaskLandOverlay::class.java.simpleName)
        kit.runDelay({
            //设置地图高度
            mapDelegate.setMapHeight(-1)
            //隐藏main_board
            mapHomeDelegate.hideMainBoard()
        }, 200)
        map.invalidate()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d("DEBUG", "onResume2")
    }

    override fun onPause() {
        super.onPause()
        LogUtil.d("DEBUG", "onPause2")
    }

    /**
     * Reverses onStart: this overlay is removed, the task overlay is shown again and the main
     * board returns. After 500 ms, the map is resized to the root height minus the dimension for
     * the land content height. super.onStop runs last, after the map and board are restored.
     */
    override fun onStop() {
        LogUtil.d("DEBUG", "onStop2")

        val overlayManager = map.overlayManager
        overlayManager.remove(aiTaskLandOverlay)

        val taskOverlayName = AiTaskOverlay::class.java.simpleName
        val aiTaskOverlay = overlayManager.getOverlay(taskOverlayName) as AiTaskOverlay?

        aiTaskOverlay?.apply {
            setVisible(true)
        }

        mapHomeDelegate.showMainBoard()

        //更新页面
        kit.runDelay({
            //设置地图高度
            val aiTaskLandContentVgHeight = getUiHelper().getDimens(R.dimen.mapping_main_ai_land_content_height).toInt()
            mapDelegate.setMapHeight(mapHomeDelegate.rootViewHeight - aiTaskLandContentVgHeight)
        }, 500)

        map.invalidate()
        super.onStop()
    }
}
