/*
 * A bottom sheet that lists the obstacles of the activity's MappingManager in a three-column grid,
 * lets the user select one to highlight it on the map and centre the camera, and deletes the
 * selected one after confirmation. It also drives AI obstacle recognition: the entry button checks
 * a usage-notice acknowledgement, then branches on the manager's aiObstacleTaskState to start a
 * task, show progress or show results. onStart registers for bus UiEvents and land updates,
 * reloads the list and restores the selection from the manager; onStop undoes both registrations.
 * onCreate must run before the view callbacks, because they use the map and mappingManager fields
 * it fills.
 */
package com.ralranix.agri.mapping.ui.dialog

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.common.Res
import com.xa.xdk.util.GuideCheckList
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.decoration.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseSheetFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.exception.message.ExceptionMessage
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.SharedPreHelper
import com.ralranix.agri.map.core.IMap
import com.ralranix.agri.mapping.R
import com.ralranix.agri.mapping.delegae.IMappingDelegate
import com.ralranix.agri.mapping.manager.MappingManager
import com.ralranix.agri.mapping.map.osm.overlay.SurveyLandOverlay
import com.ralranix.agri.mapping.map.util.MapUtils
import com.ralranix.agri.mapping.mapping.CreateObstacleRecognitionTask
import com.ralranix.agri.mapping.mapping.model.AIObstacleTaskStatus
import com.ralranix.agri.mapping.model.RecordPoint
import com.ralranix.agri.mapping.model.SimpleMenuItem
import com.ralranix.agri.mapping.model.SurveyLand
import com.ralranix.agri.mapping.rover.model.UiEvent
import com.ralranix.agri.mapping.ui.adapter.ObstacleAdapter
import com.ralranix.agri.mapping.ui.fragment.AIObstacleDescriptionDialog
import com.ralranix.agri.mapping.utils.GeoUtils
import com.ralranix.agri.mapping.utils.RecognitionObstacleUtils
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnLandUpdateListener so that onUpdate reloads the grid when the land changes; the
 * listener is registered only between onStart and onStop.
 */
class ObstacleDetailsDialogFragment : BaseSheetFragment(), MappingManager.OnLandUpdateListener {
    private lateinit var obstaclesRcv: RecyclerView
    private lateinit var menuVg: ViewGroup
    private lateinit var currentObstacleTv: TextView
    private lateinit var deleteBtn: Button
    /**
     * The adapter's selector holds the single selection state that updateMap, updateMenu and the
     * delete button all read.
     */
    internal lateinit var obstacleAdapter: ObstacleAdapter
    private lateinit var mappingDelegate: IMappingDelegate
    /**
     * Nullable, so every use goes through ?. or a null check; createAIObstacleTask shows an error
     * toast when it is null.
     */
    private var mappingManager: MappingManager? = null
    private lateinit var map: IMap
    private lateinit var noDataIv: ImageView
    /**
     * Called with the tapped position at the end of each handled item click, after the map has
     * been refreshed.
     */
    private var onObstacleAction: ((position: Int) -> Unit)? = null
    /**
     * The task state seen by the previous onUiChange call, starting at 0; comparing against it
     * limits the automatic result dialog to the moment the state turns into STATE_COMPLETED.
     */
    private var lastAiTaskStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The sheet cannot be dragged shut, so only the close button dismisses it.
        isDragCloseEnable = false
        dimAmount = 0.25f
        // The cast throws if the hosting activity does not implement IMappingDelegate.
        mappingDelegate = activity as IMappingDelegate
        mappingManager = mappingDelegate.getMappingManager()
        map = mappingDelegate.getMap()
    }

    override fun getLayoutId() = R.layout.mapping_dialog_obstacle_details

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        obstaclesRcv = container.findViewById(R.id.mapping_rv_obstacle_details_obstacles)
        menuVg = container.findViewById(R.id.mapping_vg_obstacle_details_menu)
        currentObstacleTv = container.findViewById(R.id.mapping_tv_obstacle_details_current)
        deleteBtn = container.findViewById(R.id.mapping_btn_obstacle_details_delete)
        noDataIv = container.findViewById(R.id.mapping_iv_obstacle_details_no_data)

        obstaclesRcv.layoutManager = GridLayoutManager(context, 3)

        obstacleAdapter = ObstacleAdapter()
        obstaclesRcv.adapter = obstacleAdapter

        val spaceSize = resources.getDimensionPixelSize(R.dimen.mapping_item_divider_3x)
        obstaclesRcv.addItemDecoration(ItemSpaceDecoration(spaceSize))

        // The menu starts pushed down by one button height, which hides it; updateMenu animates
        // between this offset and 0.
        menuVg.translationY = uiHelper.getDimens(R.dimen.mapping_button_height)
        noDataIv.visibility = View.GONE

        val contentLayout = requireView().findViewById<FrameLayout>(R.id.fl_ai_obstacle_task_content)
        contentLayout.visibility = View.VISIBLE
        val loadingLayout = requireView().findViewById<FrameLayout>(R.id.fl_ai_obstacle_recognition_loading)
        loadingLayout.visibility = View.GONE
        val moreButton = requireView().findViewById<ImageButton>(R.id.btn_ai_obstacle_details_more)
        // The more-actions button stays hidden until onUiChange sees a completed task.
        moreButton.visibility = View.GONE

        // A direct call, before any bus event arrives, so the AI status text is filled in
        // immediately; the event's content is not read.
        onUiChange(UiEvent())

        val userGuid = AccountManager.getInstance().user.guid
        // AI 识别入口按用户配置显示
        val mappingFeatures = SharedPreHelper(requireContext(), "${userGuid} _mapping_config")
        // The preference store is named per user from the user's guid, and the flag defaults to
        // false, so the AI entry stays hidden unless it has been enabled.
        val enableAiObstacle = mappingFeatures.getBoolean("mapping_ai_obstacle", false)
        val aiObstacleRecognition = requireView().findViewById<FrameLayout>(R.id.fl_ai_obstacle_task_content)
        // This looks up the same layout that was made visible above, so this preference has the
        // final say over its visibility.
        aiObstacleRecognition.visibility = if (enableAiObstacle) View.VISIBLE else View.GONE
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        container.findViewById<ImageButton>(R.id.mapping_btn_obstacle_details_close)
                .setOnClickListener { dismiss() }


        requireView().findViewById<ImageButton>(R.id.btn_ai_obstacle_description).setOnClickListener {
            val dialog = AIObstacleDescriptionDialog()
            dialog.show(parentFragmentManager, "")
        }
        //识别结果的更多操作
        requireView().findViewById<ImageButton>(R.id.btn_ai_obstacle_details_more).setOnClickListener {
            val menuDialogFragment = MenuDialogFragment()
            menuDialogFragment.addMenuItem(SimpleMenuItem(R.drawable.mapping_ic_blank, true, getString(R.string.mapping_ai_obstacle_reidentification)))
            menuDialogFragment.addMenuItem(SimpleMenuItem(R.drawable.mapping_ic_blank, true, getString(R.string.mapping_common_cancel)))
            menuDialogFragment.show(parentFragmentManager, "")
            menuDialogFragment.onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                    when (menuItem.title) {
                        getString(R.string.mapping_ai_obstacle_reidentification) -> {
                            createAIObstacleTask()
                            menuDialogFragment.dismiss()
                        }

                        getString(R.string.mapping_common_cancel) -> {
                            // 取消操作
                            menuDialogFragment.dismiss()
                        }
                    }
                }
            }
        }

        //AI智能识别
        requireView().findViewById<FrameLayout>(R.id.fl_ai_obstacle_recognition).setOnClickListener {
            // The usage notice is shown until the user accepts it once; the acknowledgement is
            // stored only in the yes handler, so declining brings the notice back on the next tap.
            val guideCheckList = GuideCheckList.instance
            //使用须知
            if (guideCheckList.isChecked("ai_obstacle_notice_for_use")) {
                startObstacleRecognition()
            } else {
                // The notice text is read from a raw resource, and the reader is closed by use.
                val message = it.context.resources.openRawResource(R.raw.mapping_ai_obstacle_notice_for_use).bufferedReader()
                        .use { reader -> reader.readText() }
                YesNoDialog()
                        .setCountDown(10)
                        .setMessageTextAlign(3)
                        .setTitle(R.string.mapping_mapping_ai_obstacle_notice_for_use_title)
                        .setMessage(message)
                        .setYesText(R.string.mapping_mapping_ai_obstacle_notice_for_use_yes)
                        .setNoText(R.string.mapping_mapping_ai_obstacle_notice_for_use_no)
                        .setOnYesClick {
                            startObstacleRecognition()
                            guideCheckList.setChecked("ai_obstacle_notice_for_use")
                        }
                        .show(parentFragmentManager)
            }
        }
    }

    /**
     * STATE_NULL and STATE_ERROR start a fresh task, and STATE_COMPLETED shows the result; any
     * other state opens the running-state dialog with the current status and field guid. Nothing
     * happens when there is no manager.
     */
    private fun startObstacleRecognition() {
        mappingManager?.apply {
            val aiObstacleTaskStatus = aiObstacleTaskState
            when (aiObstacleTaskStatus.state) {
                AIObstacleTaskStatus.STATE_NULL -> {
                    createAIObstacleTask()
                }

                AIObstacleTaskStatus.STATE_ERROR -> {
                    createAIObstacleTask()
                }

                AIObstacleTaskStatus.STATE_COMPLETED -> {
                    showAiObstacleResult(aiObstacleTaskStatus)
                }

                else -> {
                    val dialog = RecognitionObstacleTaskRunningStateDialog()
                    dialog.aiObstacleTaskStatus = aiObstacleTaskStatus
                    dialog.fieldGuid = surveyLand.fieldGuid
                    dialog.show(parentFragmentManager, "")
                }
            }
        }
    }

    /**
     * Runs the conversion through Task.singleTask: each recognised outline becomes LatLngs, is
     * buffered by 1.5 through GeoUtils.bufferGeometry, and is copied into RecordPoints. Obstacles
     * whose buffered outline comes back empty are dropped.
     */
    private fun checkAiObstacleResult(aiObstacleTaskState: AIObstacleTaskStatus) {
        Task.singleTask {
            val obstacleList = arrayListOf<SurveyLand.Obstacle>()
            for (obstacle in aiObstacleTaskState.result) {
                val simpleObstacle = SurveyLand.Obstacle()
                val points = mutableListOf<ILatLng>()
                for (point in obstacle.points) {
                    points.add(LatLng(point.latitude, point.longitude))
                }
                val simplifiedPoints = GeoUtils.bufferGeometry(points, 1.5)
                for (simplifiedPoint in simplifiedPoints) {
                    val recordPoint = RecordPoint().apply {
                        latitude = simplifiedPoint.latitude
                        longitude = simplifiedPoint.longitude
                    }
                    simpleObstacle.points.add(recordPoint)
                }
                if (simpleObstacle.points.isNotEmpty()) {
                    obstacleList.add(simpleObstacle)
                }
            }
            return@singleTask obstacleList
        }
                .success {
                    val dialog = RecognitionObstacleDetailsDialog()
                    dialog.setObstacles(it)
                    dialog.mappingManager = mappingManager
                    dialog.show(parentFragmentManager)
                    dismiss()
                }.start()
    }

    internal fun createAIObstacleTask() {
        // Copied into a local val so that it can be smart-cast after the null check; the mutable
        // property cannot be.
        val mappingManager = this.mappingManager
        if (mappingManager == null) {
            kit.showToast("识别出错，错误码:001")
            return
        }
        val bound = mappingManager.mappingBound

        // A boundary needs at least 3 points to enclose an area; with, say, 2 points or no
        // boundary the user only gets the no-boundary warning.
        if (bound != null && bound.points.size >= 3) {
            val points = bound.points.map {
                LatLng(it.latitude, it.longitude)
            }.toMutableList()
            val loadingLayout = requireView().findViewById<FrameLayout>(R.id.fl_ai_obstacle_recognition_loading)
            // The loading layout covers the request and is hidden again in both the success and
            // the error branch.
            loadingLayout.visibility = View.VISIBLE
            CreateObstacleRecognitionTask(points)
                    .success {
                        mappingManager.apply {
                            // The task's status, progress and name are copied into the manager's
                            // shared state; the status text changes only when onUiChange next
                            // runs.
                            aiObstacleTaskState.state = it.status
                            aiObstacleTaskState.progress = it.progress.toDouble()
                            aiObstacleTaskState.name = it.taskName

                            // Saves the task name against the field guid through
                            // RecognitionObstacleUtils.
                            RecognitionObstacleUtils.saveTask(loadingLayout.context, surveyLand.fieldGuid, it.taskName)
                            loadingLayout.visibility = View.GONE
                        }
                    }
                    .error {
                        kit.showToast(ExceptionMessage.getMessage(it))
                        loadingLayout.visibility = View.GONE
                    }
                    .start()
        } else {
            aiObstacleNoBoundAlert()
        }
    }

    private fun aiObstacleNoBoundAlert() {
        Dialogs.warningOK(getString(R.string.mapping_ai_obstacle_no_bound_warming))
                .setOkText(R.string.mapping_common_got_it).show(parentFragmentManager)
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

        // Only plain clicks are handled; long clicks return false, so they are not consumed.
        obstacleAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                onObstacleItemClick(position)
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {
            }
        })

        deleteBtn.setOnClickListener {
            // Does nothing when no grid item is selected.
            val selectedPosition = obstacleAdapter.selector.getSingleSelectedPosition()
            if (selectedPosition < 0) {
                return@setOnClickListener
            }
            // Position -1 is never selected, so the menu slides out and the label shows "--"
            // before the 200 ms delayed step shows the confirmation. That step also clears the
            // grid selection right away, before the user answers.
            updateMenu(-1)
            kit.runDelay({
                deleteCurrentObstacle()
                obstacleAdapter.selector.clearSelections()
                updateMap()
            }, 200)
        }

    }

    /**
     * Toggles the tapped item and announces it by voice only when it becomes selected. The
     * resulting single selection is then pushed to the manager through setSelectedObstacle, so the
     * manager's current obstacle follows the grid. Example: tapping an unselected item selects it,
     * the menu slides up showing its id and the camera centres on it; tapping it again deselects
     * it and the menu slides away.
     */
    private fun onObstacleItemClick(position: Int) {
        val mappingManager = this.mappingManager
        mappingManager?.apply {
            val selector = obstacleAdapter.selector
            selector.setSelected(position, !selector.isSelected(position))
            val item = obstacleAdapter.data[position]

            if (selector.isSelected(position)) {
                kit.speak(getString(R.string.mapping_common_obstacle) + item.id + getString(R.string.mapping_is_selected))
            }

            val selectedPosition = selector.getSingleSelectedPosition()
            setSelectedObstacle(selectedPosition)
            updateMenu(position)
            zoomToCurrentObstacle()
            updateMap()
            onObstacleAction?.invoke(position)
        }
    }

    /**
     * Finds the overlay registered under SurveyLandOverlay's simple class name and passes it the
     * selected position, which is negative when nothing is selected. The map is invalidated even
     * when no such overlay exists.
     */
    internal fun updateMap() {

        val overlayManager = map.overlayManager
        val key = SurveyLandOverlay::class.java.simpleName

        val surveyLandOverlay = overlayManager.getOverlay(key)
        if (surveyLandOverlay is SurveyLandOverlay) {
            val selectedPosition = obstacleAdapter.selector.getSingleSelectedPosition()
            surveyLandOverlay.selectObstaclePosition = selectedPosition
        }
        map.invalidate()
    }

    /**
     * The slide direction follows whether the position is selected: selected animates from the
     * button height to 0 and shows the item's id, otherwise it animates back down and shows "--".
     * No animation runs when the menu already sits at the target offset.
     */
    internal fun updateMenu(position: Int) {
        val selector = obstacleAdapter.selector
        val item = obstacleAdapter.getItem(position)

        val start: Float
        val end: Float

        if (selector.isSelected(position)) {
            start = uiHelper.getDimens(R.dimen.mapping_button_height)
            end = 0f
            currentObstacleTv.text = uiHelper.getString(R.string.mapping_survey_current_obstacle, item?.id.toString())

        } else {
            start = 0f
            end = uiHelper.getDimens(R.dimen.mapping_button_height)
            currentObstacleTv.text = uiHelper.getString(R.string.mapping_survey_current_obstacle, "--")
        }

        if (menuVg.translationY == end) {
            return
        }

        // The animator has no target object, so the update listener applies each animated value to
        // the menu's translationY.
        val animator = ObjectAnimator.ofFloat(start, end)
        animator.start()
        animator.addUpdateListener {
            menuVg.translationY = it.animatedValue as Float
        }
    }

    /**
     * Only the camera centre is moved, to the centre of the smallest circle enclosing the
     * manager's current obstacle. The zoom level is left unchanged, and nothing happens when there
     * is no current obstacle.
     */
    private fun zoomToCurrentObstacle() {

        mappingManager?.apply {
            val currentObstacle = mappingObstacle ?: return
            // 移动到障碍物中心
            val minBoundCircle = MapUtils.getMinBoundCircle(currentObstacle.points)

            // The camera is not moved when either centre coordinate is exactly 0.0.
            if (minBoundCircle.centerLat != 0.0 && minBoundCircle.centerLng != 0.0) {
                map.camera.center = LatLng(minBoundCircle.centerLat, minBoundCircle.centerLng)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        Bus.register(this)
        mappingManager?.addLandUpdateListener(this)
        updateObstacleList()
        // Falls back to -1 when there is no manager or no current obstacle, so setSelected gets
        // false and updateMenu hides the menu.
        val index = mappingManager?.mappingObstacleIndex ?: -1
        obstacleAdapter.selector.setSelected(index, index >= 0)
        updateMenu(index)
    }

    override fun onStop() {
        // Unregisters in the reverse order of onStart.
        mappingManager?.removeLandUpdateListener(this)
        Bus.unregister(this)
        super.onStop()

    }

    /**
     * Called on the main thread for bus UiEvents, and once directly from initView. The result
     * dialog appears only on a transition into STATE_COMPLETED, and only once per task name,
     * because a GuideCheckList key containing the name is recorded. Example: events RUNNING then
     * COMPLETED for one task show the dialog once; later COMPLETED events or a reopened sheet find
     * the key already set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUiChange(event: UiEvent) {
        mappingManager?.apply {
            val aiObstacleTaskStatus = aiObstacleTaskState
            //应该显示实时的任务识别状态
            val textViewByTaskStatus = requireView().findViewById<TextView>(R.id.tv_obstacle_ai)
            textViewByTaskStatus.text = getAiTaskStatus(aiObstacleTaskStatus.state)
            if (aiObstacleTaskStatus.state != AIObstacleTaskStatus.STATE_COMPLETED) {
                val moreButton = requireView().findViewById<ImageButton>(R.id.btn_ai_obstacle_details_more)
                moreButton.visibility = View.GONE
            } else {
                val moreButton = requireView().findViewById<ImageButton>(R.id.btn_ai_obstacle_details_more)
                moreButton.visibility = View.VISIBLE
                val guideCheckList = GuideCheckList.instance
                val enableResultDialog = !guideCheckList.isChecked("ai_obstacle_check_result_${aiObstacleTaskStatus.name}")
                if (lastAiTaskStatus != AIObstacleTaskStatus.STATE_COMPLETED) {
                    if (enableResultDialog) {
                        showAiObstacleResult(aiObstacleTaskStatus)
                        guideCheckList.setChecked("ai_obstacle_check_result_${aiObstacleTaskStatus.name}")
                    }
                }
            }
            lastAiTaskStatus = aiObstacleTaskStatus.state
        }
    }

    /**
     * An empty result gets an informational OK dialog; otherwise the count is shown, and choosing
     * to view the result converts it through checkAiObstacleResult.
     */
    private fun showAiObstacleResult(aiObstacleTaskState: AIObstacleTaskStatus) {
        val result = aiObstacleTaskState.result
        if (result.isEmpty()) {
            Dialogs.warningOK(getString(R.string.mapping_ai_obstacle_no_recognition_obstacle))
                    .setTitle(getString(R.string.mapping_ai_obstacle_finish_recognition))
                    .setOkText(R.string.mapping_common_got_it)
                    .show(parentFragmentManager)
        } else {
            Dialogs.warningYesNo(
                    Res.getString(R.string.mapping_ai_obstacle_recognition_num, result.size.toString())
            )
                    .setTitle(getString(R.string.mapping_ai_obstacle_finish_recognition))
                    .setNoText(R.string.mapping_common_ok)
                    .setYesText(getString(R.string.mapping_ai_obstacle_check))
                    .setOnYesClick {
                        checkAiObstacleResult(aiObstacleTaskState)
                    }
                    .show(parentFragmentManager)
        }
    }

    /**
     * Maps the task state to the entry label; STATE_NULL and any state not listed here fall
     * through to the generic recognition label.
     */
    private fun getAiTaskStatus(state: Int): String {
        return when (state) {
            AIObstacleTaskStatus.STATE_ERROR -> getString(R.string.mapping_ai_obstacle_error_recognition)
            AIObstacleTaskStatus.STATE_WAITING -> Res.getString(R.string.mapping_ai_task_status_waiting)
            AIObstacleTaskStatus.STATE_RUNNING -> Res.getString(R.string.mapping_ai_task_status_recognizing)
            AIObstacleTaskStatus.STATE_PROCESSING -> Res.getString(R.string.mapping_ai_task_status_processing)
            AIObstacleTaskStatus.STATE_COMPLETED -> getString(R.string.mapping_ai_obstacle_check_result)
            else -> getString(R.string.mapping_ai_obstacle_recognition)
        }
    }

    /**
     * The land argument is not used; the list is re-read from the manager.
     */
    override fun onUpdate(land: SurveyLand) {
        updateObstacleList()
    }

    /**
     * Does nothing without a manager; an empty list clears the adapter and shows the no-data
     * image.
     */
    private fun updateObstacleList() {
        val obstacles = mappingManager?.obstacles ?: return
        if (obstacles.isEmpty()) {
            noDataIv.visibility = View.VISIBLE
            obstacleAdapter.clear()
        } else {
            noDataIv.visibility = View.GONE
            obstacleAdapter.setData(obstacles)
        }
    }

    /**
     * On confirmation this removes the manager's current obstacle, not the grid selection, and
     * announces it. If the manager has no current obstacle, the handler returns without dismissing
     * the dialog.
     */
    internal fun deleteCurrentObstacle() {

        val confirmFragment = ConfirmDialogFragment()
        confirmFragment.setIcon(R.drawable.xdk_ic_warning)
        confirmFragment.setMessage(getString(R.string.mapping_survey_remove_current_obstacle))
        confirmFragment.setCallback(object : DialogActionCallback {
            override fun onYes(dialogFragment: XDialogFragment?) {
                mappingManager?.apply {
                    val mappingObstacle = mappingObstacle ?: return
                    mappingManager?.removeObstacle(mappingObstacle)
                    kit.speak(getString(R.string.mapping_common_obstacle) + mappingObstacle.id + getString(R.string.mapping_is_deleted))
                    dialogFragment?.dismiss()
                }
            }
        })
        confirmFragment.show(parentFragmentManager, "")
    }

    /**
     * Replaces any earlier action; only one callback is kept.
     */
    fun setOnObstacleAction(action: (position: Int) -> Unit) {
        this.onObstacleAction = action
    }
}
